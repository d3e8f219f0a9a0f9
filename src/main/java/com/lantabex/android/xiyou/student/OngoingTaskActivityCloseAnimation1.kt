/*
 * Runnable that slides the given child 600 px down over 200 ms, using KickBackAnimator as the
 * evaluator. Once the slide ends it hides the control container.
 */
package com.lantabex.android.xiyou.student

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import com.lantabex.android.xiyou.R
import org.jetbrains.anko.find

class OngoingTaskActivityCloseAnimation1(private val activity: OngoingTaskActivity, private val child: View):Runnable{

    override fun run() {
        val closeAnimator = ObjectAnimator.ofFloat(
                child, "translationY", 0.0f,
                600f)
        closeAnimator.duration = 200
        val closeInterpolator = KickBackAnimator()
        // The evaluator gets its own duration value, separate from the animator's 200 ms.
        closeInterpolator.setDuration(100f)
        closeAnimator.setEvaluator(closeInterpolator)

        //当关闭动画执行完毕的时候，记得把整个背景隐藏掉
        closeAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

            // Android also calls this after a cancel, so the container is hidden whether the slide
            // completes or is cancelled.
            override fun onAnimationEnd(animation: Animator) {
                activity.find<FrameLayout>(R.id.control_container)
                        .visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        closeAnimator.start()
    }

}
