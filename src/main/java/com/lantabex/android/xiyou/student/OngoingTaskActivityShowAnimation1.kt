/*
 * Runnable that slides the child up from 600 px below into place over 300 ms with
 * KickBackAnimator. At the same time it fades the child to full opacity.
 */
package com.lantabex.android.xiyou.student

import android.animation.ObjectAnimator
import android.view.View

class OngoingTaskActivityShowAnimation1(private val child: View):Runnable{

    override fun run() {
        // 使布局向上移动
        val showAnimator = ObjectAnimator.ofFloat(
                child, "translationY", 600f,
                0.0f)
        showAnimator.duration = 300
        val showInterpolator = KickBackAnimator()
        showInterpolator.setDuration(150f)
        showAnimator.setEvaluator(showInterpolator)
        showAnimator.start()
        // 顺便来个 渐显
        child.animate().alpha(1f).start()
    }

}
