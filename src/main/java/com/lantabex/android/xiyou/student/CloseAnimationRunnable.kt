/*
 * Slides the view down 600 pixels over 200 ms using a KickBackAnimator evaluator; a
 * CloseAnimatorListener then hides the activity's control container when the slide ends.
 */
package com.lantabex.android.xiyou.student

import android.animation.ObjectAnimator
import android.view.View

class CloseAnimationRunnable(val activity: FinishedTaskActivity, private val child: View) : Runnable {
    override fun run() {
        val animator = ObjectAnimator.ofFloat(child, "translationY", 0f, 600f)
        animator.duration = 200
        val kickBack = KickBackAnimator()
        kickBack.setDuration(100f)
        animator.setEvaluator(kickBack)
        animator.start()
        animator.addListener(CloseAnimatorListener(this))
    }

}
