/*
 * Binds each Video to a list row, colouring the title blue when the item is selected and showing
 * either a playing marker or a label taken from its status code. Tapping a row that is not playing
 * clears the selected and playing flags on every item in data and marks the tapped item selected.
 * It then redraws the whole list and posts a PlayVideoEvent carrying that item on the default
 * EventBus. The adapter only ever clears isPlayering; it never sets it to true.
 */
package com.elvavio.android.student.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.event.PlayVideoEvent
import com.elvavio.android.student.model.Video
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.layout_watch_video_list_item.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor

class WatchVideoAdapter : BaseAdapter<Video>(R.layout.layout_watch_video_list_item) {
    override fun bind(helper: BaseViewHolder, item: Video) {
        with(helper.itemView) {
            // The title colour is set in both branches so a recycled row never keeps the blue of a
            // previously selected video.
            if (item.selected) {
                titleTxt.textColor=Color.parseColor("#3e8bff")
            }else{
                titleTxt.textColor=Color.parseColor("#ff333333")
            }
            titleTxt.text = item.title

            // A playing item's click listener is cleared, so tapping the video already playing
            // does nothing, even on a row recycled from another video.
            if (item.isPlayering) {
                setOnClickListener(null)
                statusTxt.text = "正在播放"
                playingImg.visibility = View.VISIBLE
                statusTxt.textColor= Color.parseColor("#3e8bff")
            }else{
                // The codes 0 and 1 share the same grey, and only 2 uses the blue that the playing
                // label also uses.
                when(item.status){
                    0->{
                        statusTxt.text = "未开始"
                        statusTxt.textColor=Color.parseColor("#999999")
                    }
                    1->{
                        statusTxt.text = "进行中"
                        statusTxt.textColor=Color.parseColor("#999999")
                    }
                    2->{
                        statusTxt.text = "已完成"
                        statusTxt.textColor=Color.parseColor("#3e8bff")
                    }
                }
                // The marker must be hidden here because a recycled row may have shown it for a
                // different, playing video.
                playingImg.visibility = View.GONE

                onClick {
                    //接下来就是播放视频，设置正在播放
                    //取消所有已经选中的状态
                    for (video in data) {
                        video.selected = false
                        video.isPlayering = false
                    }
                    item.selected = true
                    // A full refresh is needed because the previously selected or playing row can
                    // be at any position in the list.
                    notifyDataSetChanged()
                    EventBus.getDefault().post(PlayVideoEvent(item))
                }
            }
        }
    }
}
