/*
 * Evaluates animated Float values along an easeOutBack curve. setDuration must be given a non-zero
 * value before evaluate, because calculate divides by it. With fraction 0 the result is
 * startValue, and with fraction 1 it is endValue.
 */
package com.lantabex.android.xiyou.student

import android.animation.TypeEvaluator

class KickBackAnimator : TypeEvaluator<Float> {

    // Overshoot factor of the kickback curve.
    private var mDuration = 0f
    private val s = 1.70158.toFloat()
    fun setDuration(duration: Float) {
        mDuration = duration
    }

    override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float? {
        return calculate(fraction * mDuration, startValue!!, endValue!! - startValue, mDuration)
    }

    // This function implements easeOutBack.
    private fun calculate(t: Float, b: Float, c: Float, d: Float): Float {
        val i = t / d - 1
        return c * (i * i * ((s + 1) * i + s) + 1) + b
    }
}
