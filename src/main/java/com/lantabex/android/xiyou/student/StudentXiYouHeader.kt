/*
 * Drives a pull-to-refresh header for SmartRefresh that swaps a fixed image for a Lottie
 * animation. The constructor inflates the layout and starts the animation once. While the user
 * drags down, only the image shows. On release, only the animation shows. State changes control a
 * title that is visible only in ReleaseToRefresh. The remaining callbacks are empty, so the header
 * ignores the kernel, colours and horizontal drag.
 */
package com.lantabex.android.xiyou.student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.lantabex.android.xiyou.R

class StudentXiYouHeader: FrameLayout, RefreshHeader {

    /**
     * Inflating with this as the root attaches the layout's children to this FrameLayout. The
     * animation is started only here, and later callbacks only change its visibility, never
     * restart or stop it.
     */
    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.student_refresh_header, this)
        findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {

    }

    /**
     * Runs for each drag offset while pulling, but percent and offset are ignored, so the image
     * shows at any pull distance.
     */
    override fun onPullingDown(
        percent: Float,
        offset: Int,
        headerHeight: Int,
        extendHeight: Int
    ) {
        findViewById<ImageView>(R.id.fixed_view)
            .visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.animation_view)
            .visibility = View.GONE
    }

    /**
     * After the finger lifts, the animation replaces the image, and it stays that way until the
     * next pull calls onPullingDown.
     */
    override fun onReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
        findViewById<ImageView>(R.id.fixed_view)
            .visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.animation_view)
            .visibility = View.VISIBLE
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, extendHeight: Int) {

    }

    /**
     * Returning 0 asks the layout to retract the header with no extra delay after the refresh
     * ends, whether or not it succeeded.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    /**
     * Translate makes the header move along with the pulled content rather than staying fixed
     * behind it.
     */
    override fun getSpinnerStyle(): SpinnerStyle? {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // INVISIBLE rather than GONE keeps the title's space in the layout, so showing it in
        // ReleaseToRefresh does not shift the image or animation.
        when (newState) {
            RefreshState.None -> {
                findViewById<TextView>(R.id.title)
                    .visibility = View.INVISIBLE
            }
            RefreshState.PullDownToRefresh -> {
                findViewById<TextView>(R.id.title)
                    .visibility = View.INVISIBLE
            }
            RefreshState.Refreshing -> {
                findViewById<TextView>(R.id.title)
                    .visibility = View.INVISIBLE
            }
            RefreshState.ReleaseToRefresh -> {
                // show title
                findViewById<TextView>(R.id.title)
                    .visibility = View.VISIBLE
            }
            RefreshState.Loading -> {
                // hide title
                findViewById<TextView>(R.id.title)
                    .visibility = View.INVISIBLE
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * The header is itself the view the refresh layout places.
     */
    override fun getView(): View {
        return this
    }
}
