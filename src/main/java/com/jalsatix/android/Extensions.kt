/*
 * Helpers for measuring and binding TextView text, checking strings for blankness, and telling
 * from a file name whether it points to an image.
 */
package com.jalsatix.android

import android.widget.TextView

import com.blankj.utilcode.util.StringUtils

import java.io.File
import java.util.Locale

/**
 * 返回 str 首字符的宽度
 */
fun TextView.getTextWidth(str: String?): Int {
    if (str == null || str.isEmpty()) {
        return 0
    }
    // Every character is measured, but only index 0 is returned, cut toward zero, so "Ab" gives
    // the width of "A" alone.
    val widths = FloatArray(str.length)
    paint.getTextWidths(str, widths)
    return widths[0].toInt()
}


/**
 * Null or empty input leaves the view's current text as it was instead of clearing it.
 */
fun String?.bindTextView(textView: TextView) {
    if (!this.isNullOrEmpty()) {
        textView.text = this
    }
}

fun TextView.bindTextView(text: String?) = text.bindTextView(this)

@JvmName("bindTextViewOf")
fun bindTextView(text: String?, textView: TextView) = text.bindTextView(textView)

fun String?.isTrimEmpty(): Boolean = StringUtils.isTrimEmpty(this)

@JvmName("isTrimEmptyOf")
fun isTrimEmpty(text: String?): Boolean = text.isTrimEmpty()


fun String?.isImageByFileName(): Boolean {
    if (this == null) {
        return false
    }
    // Upper-casing makes the suffix test ignore case, so "a.Jpeg" matches ".JPEG". Only the end of
    // the whole path is tested.
    val extension = this.toUpperCase(Locale.ROOT)
    return extension.endsWith(".PNG")
            || extension.endsWith(".JPG")
            || extension.endsWith(".JPEG")
            || extension.endsWith(".BMP")
            || extension.endsWith(".GIF")
            || extension.endsWith(".WEBP")
}

fun File?.isImageByFileName(): Boolean {
    return (this?.path).isImageByFileName()
}
