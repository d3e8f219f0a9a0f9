/*
 * Reverses the close slide: it moves the view from 600 pixels down back into place over 300 ms
 * with a KickBackAnimator evaluator, and fades it to full opacity.
 */
package com.lantabex.android.xiyou.student

import android.animation.ObjectAnimator
import android.view.View

class ShowAnimationRunnable(private val child: View) : Runnable {
    override fun run() {
        val animator = ObjectAnimator.ofFloat(child, "translationY", 600f, 0f)
        animator.duration = 300
        val kickBack = KickBackAnimator()
        kickBack.setDuration(150f)
        animator.setEvaluator(kickBack)
        animator.start()
        child.animate().alpha(1f).start()
    }

}
