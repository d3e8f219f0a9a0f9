/*
 * Binds each item into an expandable list row where at most one row is open at a time. Tapping a
 * collapsed row's expand button first requests the item's detail when the row has no exam,
 * protocol or videos yet, or is marked for refresh. `SiHelper.convertResponseToVO` copies the
 * response into the item, and every row is then redrawn. An open row shows an exam entrance, a
 * protocol entrance and up to three video rows. A progress bar is shown before each request and
 * dismissed in both callbacks.
 */
package com.elvavio.android.student.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.student.WebViewActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.activity.StudentWatchVideoActivity
import com.elvavio.android.student.fragment.StudentSecurityProtocolFragment2
import com.elvavio.android.student.model.Aqjy
import com.elvavio.android.student.model.response.SecureEducationStudentDetailResponse
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.layout_aqjy_list_item.view.*
import kotlinx.android.synthetic.main.layout_video_list_item.view.durationTxt
import kotlinx.android.synthetic.main.layout_video_list_item.view.iconImg
import kotlinx.android.synthetic.main.layout_video_list_item.view.statusProcessingImg
import kotlinx.android.synthetic.main.layout_video_list_item.view.statusTxt
import kotlinx.android.synthetic.main.layout_video_list_item.view.statusfinishImg

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

import com.lantabex.android.xiyou.R

/**
 * The activity shows the progress bar, hosts the protocol fragment and launches the web page.
 */
class AqjyAdapter(val activity: BaseActivity) :
    BaseAdapter<Aqjy>(R.layout.layout_aqjy_list_item) {

    override fun bind(helper: BaseViewHolder, item: Aqjy) {
        if (item.expand) {
            helper.itemView.expandBtn.visibility = View.GONE
            helper.itemView.expandContainer.visibility = View.VISIBLE
            // An open row marked for refresh requests its detail again. The flag is cleared before
            // the request so that the rebind from `notifyDataSetChanged` in `onResponse` does not
            // start another one.
            if (item.needRefresh) {
                item.needRefresh = false
                ProgressBarHelper.show(activity)
                Si.service.secureEducationStudentDetail(item.id)
                    .enqueue(object : ResultCallback<SecureEducationStudentDetailResponse>() {
                        override fun onResponse(result: Result<SecureEducationStudentDetailResponse>) {
                            SiHelper.convertResponseToVO(item, result.data)
                            // Redraws every row so the newly copied content appears under the open
                            // row.
                            notifyDataSetChanged()
                            ProgressBarHelper.dismiss(activity)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showLong(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })
            }
        } else {
            helper.itemView.expandBtn.visibility = View.VISIBLE
            helper.itemView.expandContainer.visibility = View.GONE
        }
        helper.itemView.titleTxt.text = item.title
        helper.itemView.taskNameTxt.text = item.taskName
        helper.itemView.expandBtn.onClick {
            // Keeps the single-open rule: every item in `data` is closed, then only this one is
            // opened, and all rows are redrawn.
            val expand = {
                data.forEach {
                    it.expand = false
                }
                item.expand = true
                notifyDataSetChanged()
            }
            // Detail is fetched when all three contents are absent (a null or empty video list
            // counts as absent) or a refresh is pending. Otherwise the cached content is opened at
            // once.
            if ((item.protocol == null && (item.videos.isNullOrEmpty()) && item.shiJuan == null) || item.needRefresh) {
                // The flag is cleared before the request. If the request fails, the row stays
                // closed, and the next tap fetches again only if the item still has no content.
                item.needRefresh = false
                ProgressBarHelper.show(activity)
                Si.service.secureEducationStudentDetail(item.id)
                    .enqueue(object : ResultCallback<SecureEducationStudentDetailResponse>() {
                        override fun onResponse(result: Result<SecureEducationStudentDetailResponse>) {
                            SiHelper.convertResponseToVO(item, result.data)
                            // The row is opened only after the response has been copied into the
                            // item, so the first open row already shows its content.
                            expand()
                            ProgressBarHelper.dismiss(activity)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            // On failure the message is shown and the row stays closed.
                            ToastUtils.showLong(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })

            } else {
                expand()
            }
        }
        //试卷
        if (item.shiJuan != null) {
            helper.itemView.shitijuanEntrance.visibility = View.VISIBLE
            // A null or empty score shows the unanswered text in `#999999`. Any other score is
            // shown with a suffix in `#FF575B`.
            if (item.shiJuan?.score.isNullOrEmpty()) {
                helper.itemView.scoreTxt.text = "还未答完题"
                helper.itemView.scoreTxt.setTextColor(Color.parseColor("#999999"))
            } else {
                helper.itemView.scoreTxt.text = "${item.shiJuan?.score}分"
                helper.itemView.scoreTxt.setTextColor(Color.parseColor("#FF575B"))
            }
            // The exam page address is the base address followed by the exam's relative url,
            // opened with request code 666.
            helper.itemView.shitijuanEntrance.onClick {
                WebViewActivity.start(
                    "${Si.baseUrl}${item.shiJuan?.url}",
                    activity = activity,
                    requestCode = 666
                )
            }
        } else {
            helper.itemView.shitijuanEntrance.visibility = View.GONE
        }
        //安全承诺书
        if (item.protocol?.signSecureProtocol == 1) {
            helper.itemView.aqcnsEntrance.visibility = View.VISIBLE
            if (item.protocol?.signed == true) {
                helper.itemView.signTxt.text = "已签订"
                helper.itemView.signTxt.setTextColor(Color.parseColor("#FF575B"))
            } else {
                helper.itemView.signTxt.text = "未签订"
                helper.itemView.signTxt.setTextColor(Color.parseColor("#999999"))
            }
            helper.itemView.aqcnsEntrance.onClick {
                // The protocol object is handed to the fragment under the key
                // `KEY_SECURITY_PROTOCOL`. The fragment is added over `R.id.main_content` and put
                // on the back stack so Back removes it. `commitAllowingStateLoss` commits even
                // after the activity has saved its state.
                val fragment = StudentSecurityProtocolFragment2().apply {
                    arguments = bundleOf(Pair("KEY_SECURITY_PROTOCOL", item.protocol))
                }
                activity.supportFragmentManager.beginTransaction()
                    .add(R.id.main_content, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        } else {
            // Unlike the other hidden sections, `INVISIBLE` keeps the entrance's space in the
            // layout.
            helper.itemView.aqcnsEntrance.visibility = View.INVISIBLE
        }
        //视频
        if (item.videos != null) {
            helper.itemView.videoContainer.visibility = View.VISIBLE
            // Rows are reused across binds, so earlier video views are cleared first. Without
            // this, every bind would add more copies.
            helper.itemView.videoListContainer.removeAllViews()
            item.videos?.let {
                // Caps the shown videos at three. For example, five videos give an end index of 3
                // and show indices 0 to 2, and two videos show both. An empty list leaves the
                // section visible but empty.
                val endIndex = if ((item.videos?.size ?: 0) > 3) {
                    3
                } else {
                    item.videos?.size ?: 0
                }
                // A new view is inflated for each video, so status icons never carry over from a
                // previous bind.
                it.subList(0, endIndex).forEachIndexed { index, video ->
                    val videoView =
                        LayoutInflater.from(helper.itemView.context)
                            .inflate(R.layout.layout_video_list_item, null)
                    Glide.with(helper.itemView.context)
                        .load(video.icon)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.bg_ph)
                                .transforms(
                                    CenterCrop(),
                                    RoundedCorners(ConvertUtils.dp2px(5f))
                                )
                        )
                        .transition(
                            DrawableTransitionOptions()
                                .crossFade()
                        )
                        .into(videoView.iconImg)
                    videoView.titleTxt.text = video.title
                    videoView.durationTxt.text = "时长：${video.duration}"
                    // Status 1 and status 2 each set their label and show their icon. Any other
                    // value keeps the defaults from the inflated layout.
                    when (video.status) {
                        1 -> {
                            videoView.statusTxt.text = "进行中"
                            videoView.statusProcessingImg.visibility = View.VISIBLE
                        }
                        2 -> {
                            videoView.statusTxt.text = "已完成"
                            videoView.statusfinishImg.visibility = View.VISIBLE
                        }
                    }
                    // Passes a copy of the whole video list. Because only the first three are
                    // shown, `index` in the sublist matches the position in the full list.
                    videoView.onClick {
                        StudentWatchVideoActivity.start(ArrayList(item.videos), index)
                    }
                    helper.itemView.videoListContainer.addView(
                        videoView,
                        matchParent,
                        wrapContent
                    )
                }

            }
        } else {
            helper.itemView.videoContainer.visibility = View.GONE
        }
        // Starts playback at the first video with a copy of the full list, not only the three
        // shown.
        helper.itemView.allVideoBtn.onClick {
            StudentWatchVideoActivity.start(ArrayList(item.videos), 0)
        }
        // A list with a single closed row opens it by simulating a tap, loading detail if needed.
        // After the open, the rebind sees `expand` true, so the tap is not repeated.
        if (data.size == 1 && !item.expand) {
            helper.itemView.expandBtn.performClick()
        }
    }
}
