/*
 * Plays one video from a serializable list handed over by start(), lists every video in a
 * RecyclerView, and reports watch progress to the server. bindVideo points the title, player and
 * finish button at one video; it runs in onCreate for the index extra and again for each
 * PlayVideoEvent delivered on the main thread. When playback starts, startTime is recorded, only
 * the current row is flagged as playing, and a not-started video is reported through
 * startVideoStatus. After playback ends, the finish button sends the elapsed milliseconds to
 * finishVideoStatus, and each successful change is stored on the shared Video and posted as
 * VideoStatusChangeEvent.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.WatchVideoAdapter
import com.elvavio.android.student.event.PlayVideoEvent
import com.elvavio.android.student.event.VideoStatusChangeEvent
import com.elvavio.android.student.model.Video
import com.elvavio.android.student.widget.VideoPlayer

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class StudentWatchVideoActivity : BaseActivity() {
    val adapter = WatchVideoAdapter()
    override fun onGetContentView(): Int {
        return R.layout.activity_student_watch_video
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "")

        // Defaults to 0 without the extra; KEY_DATA must hold a List<Video> for the cast to
        // succeed, and index must lie inside it or videos[index] throws.
        val index = intent.getIntExtra("KEY_INDEX", 0)
        val videos = intent.getSerializableExtra("KEY_DATA") as List<Video>
        bindVideo(videos[index])


        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        adapter.setNewData(videos)
    }

    /**
     * Finish duration is now minus this value: playing at 1000 ms and tapping finish at 61000 ms
     * sends 60000.
     */
    var startTime: Long = 0

    private fun bindVideo(video:Video) {
        // Stops any earlier playback before the player is set up for the new video.
        JZVideoPlayer.releaseAllVideos()
        startTime = 0L
        findViewById<TextView>(R.id.titleTxt).text = video.title
        video.selected = true

        // Hidden on every bind, so the button shows only after this video's own playback finishes.
        findViewById<TextView>(R.id.watchFinishBtn).visibility = View.GONE

        //0,未开始；1,进行中；2,已完成
        if(video.status==2){
            findViewById<TextView>(R.id.finishStatusTxt).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.finishStatusTxt).visibility = View.GONE
        }
        findViewById<VideoPlayer>(R.id.player).setUp(video.url, 0, "")
        // These listeners are reassigned on each bind, so they always act on the most recently
        // bound video.
        findViewById<VideoPlayer>(R.id.player).onPlayFinishedListener = {
            if (video.status!=2) {
                findViewById<TextView>(R.id.watchFinishBtn).visibility = View.VISIBLE
            }
            video.isPlayering=false
            adapter.notifyDataSetChanged()
        }
        findViewById<VideoPlayer>(R.id.player).onPlayingListener = {
            startTime = System.currentTimeMillis()
            adapter.data.forEach{
                it.isPlayering=false
            }
            video.isPlayering=true
            adapter.notifyDataSetChanged()

            if(video.status==0){
                // Only status 0 reaches here; if the request fails, status stays 0 and the next
                // playing callback tries again.
                Si.service.startVideoStatus(video.attachId,video.applyId).enqueue(object :ResultCallback<Any>(){
                    override fun onResponse(result: Result<Any>) {
                        video.status = 1
                        EventBus.getDefault().post(VideoStatusChangeEvent(video))
                    }

                    override fun onFailure(code: Int, msg: String) {
                    }
                })
            }
        }
        // Replaces the previous click listener, so a tap finishes the currently bound video.
        findViewById<TextView>(R.id.watchFinishBtn).setOnClickListener{
            ProgressBarHelper.show(mThis)
            Si.service.finishVideoStatus(video.attachId,video.applyId, System.currentTimeMillis()-startTime).enqueue(object :ResultCallback<Any>(){
                override fun onResponse(result: Result<Any>) {
                    findViewById<TextView>(R.id.finishStatusTxt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.watchFinishBtn).visibility = View.GONE
                    ProgressBarHelper.dismiss(mThis)
                    video.status = 2
                    EventBus.getDefault().post(VideoStatusChangeEvent(video))
                }

                // Status and button are left as they were, so the user can tap again.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showLong(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayVideoEvent(event: PlayVideoEvent){
        bindVideo(event.video)
    }

    override fun onBackPressed() {
        // When the player reports that it handled the back press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    override fun onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos()
    }


    companion object {
        /**
         * videos must be a List<Video> at runtime, because onCreate casts KEY_DATA to that type.
         */
        fun start(videos:Serializable,index:Int){
            ActivityUtils.startActivity( bundleOf("KEY_DATA" to videos,"KEY_INDEX" to index),StudentWatchVideoActivity::class.java)
        }
    }
}
