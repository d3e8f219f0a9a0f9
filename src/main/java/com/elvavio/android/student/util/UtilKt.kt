/*
 * Small shared helpers: running code with exceptions printed, replacing a character's last
 * occurrence, styling option pickers and debouncing clicks. Each click helper's listener keeps its
 * own last click time, so every view or adapter is throttled separately.
 */
package com.elvavio.android.student.util

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Any Exception from runnable is printed and swallowed, and the caller gets no sign of failure.
 */
fun tryCatchRun(runnable: () -> Unit) {
    try {
        runnable()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

val appNameWithVersion = "习柚V" + AppUtils.getAppVersionName()

/**
 * Example: "a.b.c".replaceLast('.', "-") gives "a.b-c"; a string without the character comes back
 * unchanged.
 */
fun String.replaceLast(oldValue: Char, newValue: String): String {
    val index = this.indexOfLast {
        it == oldValue
    }
    return if (index == -1) {
        this
    } else {
        this.replaceRange(index, index + 1, newValue)
    }

}

/**
 * Returns the same builder, so callers can keep chaining setTitleText and build.
 */
fun OptionsPickerView.Builder.setXiYouStyle(): OptionsPickerView.Builder
        = this.setTextColorCenter(Color.parseColor("#333333"))
    .setSubmitColor(Color.parseColor("#FFbc00"))
    .setCancelColor(Color.parseColor("#FFbc00"))
    .setDividerColor(android.R.color.transparent)
    .setTextColorCenter(Color.parseColor("#333333"))
    .setTextColorOut(Color.parseColor("#999999"))
    .setTitleSize(16)
    .setSubCalSize(15)


// 在 debounceTime 毫秒内的重复点击会被忽略
inline fun View.onClick(debounceTime: Long = 800L, crossinline action: (View) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            // The time is stored after action runs, so the window counts from the previous handled
            // click; with 800 ms, a tap 500 ms later is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            action(v)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
inline fun BaseQuickAdapter<*, *>.setOnSingleItemClickListener(debounceTime:Long=800L, crossinline action:(BaseQuickAdapter<*, *>, view:View, position:Int)->Unit)
    = this.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
        private var lastClickTime: Long = 0
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            action(adapter, view, position)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })

/**
 * Same debounce for a plain listener; with a null listener, clicks are still timed but do nothing.
 */
inline fun View.onClick(debounceTime: Long = 800L, listener: View.OnClickListener?) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            listener?.onClick(v)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
