/*
 * Extends the standard JZ video player with two optional callbacks: one fires when playback runs
 * to its end and the other when playback enters the playing state. Going fullscreen builds a
 * second player view. The fullscreen override therefore builds that view as this same class and
 * copies both callbacks onto it, so callers keep getting events while the video plays fullscreen.
 */
package com.elvavio.android.student.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager
import cn.jzvd.JZVideoPlayerStandard

import com.lantabex.android.xiyou.R

class VideoPlayer : JZVideoPlayerStandard {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Called after the base class has done its own completion handling; while it is null, nothing
     * is told.
     */
    var onPlayFinishedListener: (() -> Unit)? = null
    var onPlayingListener: (() -> Unit)? = null

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        onPlayFinishedListener?.invoke()
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        onPlayingListener?.invoke()
    }

    // Creates the fullscreen player as a VideoPlayer so the listeners carry over
    override fun startWindowFullscreen() {
        Log.i(TAG, "startWindowFullscreen  [" + this.hashCode() + "] ")
        hideSupportActionBar(context)

        // The fullscreen player goes into the activity's content root, and any earlier view with
        // the fullscreen id is removed first so that only one is there.
        val vp = JZUtils.scanForActivity(context).findViewById(android.R.id.content) as ViewGroup
        val old = vp.findViewById(R.id.jz_fullscreen_id) as View?
        if (old != null) {
            vp.removeView(old)
        }
        // The shared texture view is detached here so that addTextureView can attach it to the new
        // player, because a view can have only one parent.
        textureViewContainer.removeView(JZMediaManager.textureView)
        try {
            val constructor = VideoPlayer::class.java.getConstructor(Context::class.java)
            val jzVideoPlayer = constructor.newInstance(context)
            jzVideoPlayer.onPlayFinishedListener = onPlayFinishedListener
            jzVideoPlayer.onPlayingListener = onPlayingListener
            jzVideoPlayer.id = R.id.jz_fullscreen_id
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            vp.addView(jzVideoPlayer, lp)
            jzVideoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // The new player takes this player's sources, URL index, extra objects and state, so
            // playback goes on where this one left off.
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex, JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, *objects)
            jzVideoPlayer.setState(currentState)
            jzVideoPlayer.addTextureView()
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer)
            JZUtils.setRequestedOrientation(context, FULLSCREEN_ORIENTATION)
            // This inline player then resets to its normal state, and the fullscreen player
            // registered above takes over.
            onStateNormal()
            jzVideoPlayer.progressBar.secondaryProgress = progressBar.secondaryProgress
            jzVideoPlayer.startProgressTimer()
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
