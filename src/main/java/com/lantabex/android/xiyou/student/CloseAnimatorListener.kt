/*
 * Acts only when the close slide from CloseAnimationRunnable ends, finding the control container
 * through that runnable's activity.
 */
package com.lantabex.android.xiyou.student

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import com.lantabex.android.xiyou.R

class CloseAnimatorListener(private val runnable: CloseAnimationRunnable) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        val controlContainer = runnable.activity.findViewById<FrameLayout>(R.id.control_container)
        // GONE, unlike INVISIBLE, also frees the container's layout space.
        controlContainer.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
