/*
 * Filters money input so it accepts digits and one decimal point with no sign. It allows at most
 * `digits` places after the point, which is two unless setDigits changes it.
 */
package com.elvavio.android.student.helper

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

class MoneyValueFilter : DigitsKeyListener(false, true) {
    companion object {
        private const val TAG = "MoneyValueFilter"
    }

    private var digits = 2

    fun setDigits(d: Int): MoneyValueFilter {
        digits = d
        return this
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        var sourceSub = source
        var startSub = start
        var endSub = end
        val filtered = super.filter(source, start, end, dest, dstart, dend)

        if (filtered != null) { //使用父类过滤后的结果
            sourceSub = filtered
            startSub = 0
            endSub = filtered.length
        }

        val sl = endSub - startSub
        if (sl == 0)
            return sourceSub  //输入为空字符
        // A leading "." becomes "0.". When the field holds just "0", only a "." may follow.
        if (sourceSub.toString() == "." && dstart == 0) {
            return "0."
        } else if (sourceSub.toString() != "." && dest.toString() == "0") {
            return ""
        }

        val dl = dest.length
        //光标前已有小数点，限制小数位数
        for (i in 0 until dstart) {
            if (dest[i] == '.') {  //出现小数点
                // Counts every character after the existing point plus the insert. With digits=2,
                // "12.3" plus "4" gives 4-1-2+1=2 and passes, while "12.34" plus "5" gives 3 and
                // is rejected.
                if (dl - 1 - i + sl > digits)
                    return ""
                return SpannableStringBuilder(sourceSub, startSub, endSub) //不改变
            }
        }

        var dotPos = -1
        var len = 0
        //输入中含小数点，限制小数位数
        for (i in startSub until endSub) {
            if (sourceSub[i] == '.') {
                dotPos = i
                len = endSub - 1 - dotPos
                break
            }
        }
        if (dotPos > -1) {
            // Places after an inserted point are those the insert brings plus what follows dend:
            // "123" with "." inserted at 1 gives 3-1+0=2, which is allowed.
            if (dl - dend + len > digits)
                return ""
        }
        return SpannableStringBuilder(sourceSub, startSub, endSub)//不改变
    }
}
