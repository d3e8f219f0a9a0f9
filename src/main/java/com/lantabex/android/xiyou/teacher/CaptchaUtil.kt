/*
 * Runs a once-a-second countdown on the main looper and reports each value to at most one lambda
 * and one OnTimeChangeListener. The state lives in this singleton, so it outlives the screen that
 * registered. register replays the current value once ticking has begun.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Handler
import android.os.Looper

object CaptchaUtil {
    private var mInvokeListener: ((Int) -> Unit)? = null
    private var onTimeChangeListener: OnTimeChangeListener? = null
    private var duration = 0
    private var count = 0
    private val mHandler = Handler(Looper.getMainLooper())

    fun register(listener: (Int) -> Unit) {
        mInvokeListener = listener
        if (count != duration) {
            mInvokeListener!!.invoke(count)
        }
        onTimeChangeListenerInvoke()
    }

    fun register(listener: OnTimeChangeListener) {
        onTimeChangeListener = listener
        if (count != duration) {
            onTimeChangeListenerInvoke()
        }
    }

    private fun onTimeChangeListenerInvoke() {
        if (count < 0) {
            onTimeChangeListener?.onTimeUp()
        } else {
            onTimeChangeListener?.onTimeTick(count)
        }
    }

    fun unregister() {
        mInvokeListener = null
        onTimeChangeListener = null
    }

    fun start(duration: Int) {
        this.duration = duration
        count = duration
        mHandler.post {
            mInvokeListener?.invoke(count)
            onTimeChangeListenerInvoke()
        }
        innerStart()
    }

    // Ticks once a second; keeps going until the listeners have seen a negative count
    private fun innerStart() {
        // start(60) reports 60 immediately and again after one second, then 59 down to 0, then -1.
        // After the -1 report, count becomes -2 and no further tick is posted.
        mHandler.postDelayed({
            mInvokeListener?.invoke(count)
            onTimeChangeListenerInvoke()
            count--
            if (count > -2) {
                innerStart()
            }
        }, 1000)
    }

    val isCounting: Boolean
        get() = count > 0

    /**
     * Setting -1 makes the next tick report -1 and then stop the chain.
     */
    fun reset() {
        count = -1
    }

    interface OnTimeChangeListener {
        fun onTimeTick(time: Int)
        fun onTimeUp()
    }
}
