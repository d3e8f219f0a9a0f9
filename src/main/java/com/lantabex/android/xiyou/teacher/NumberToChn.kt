/*
 * Cuts an Int into four-digit sections from the low end, writes each with sectionToChn plus its 万
 * or 亿 unit, and inserts 零 where a gap falls between sections. Negatives get a leading 负 and
 * recurse on the positive value.
 */
package com.lantabex.android.xiyou.teacher

/**
 * Writes a number in Chinese numerals, e.g. 1 -> "一", 10 -> "十", 12 -> "十二", 105 -> "一百零五".
 */
object NumberToChn {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val units = arrayOf("", "十", "百", "千")
    private val sections = arrayOf("", "万", "亿")

    @JvmStatic
    fun numberToChn(number: Int): String {
        if (number == 0) return digits[0]
        if (number < 0) return "负" + numberToChn(-number)
        val sb = StringBuilder()
        var n = number
        var section = 0
        var needZero = false
        // Tracing 10005: the first section, 5, gives "五" and sets needZero. The next section, 1,
        // first inserts 零 and then "一万", which yields "一万零五".
        while (n > 0) {
            val part = n % 10000
            val partText = sectionToChn(part)
            if (needZero) sb.insert(0, digits[0])
            if (part != 0) {
                sb.insert(0, partText + sections[section])
            }
            // A section below 1000 that follows a higher one needs a 零, e.g. 10005 -> 一万零五.
            needZero = part in 1..999
            n /= 10000
            section++
        }
        var text = sb.toString()
        if (text.startsWith(digits[0])) text = text.substring(1)
        // 10..19 read as 十, 十一 ... rather than 一十, 一十一.
        if (text.startsWith("一十")) text = text.substring(1)
        return text
    }

    /**
     * Reads the digits from the lowest up. zero starts true, so trailing zeros add nothing, and a
     * run of inner zeros adds a single 零. For 105: 5 gives "五", 0 gives "零五", 1 gives "一百零五"; 1000
     * gives only "一千".
     */
    private fun sectionToChn(section: Int): String {
        val sb = StringBuilder()
        var n = section
        var unit = 0
        var zero = true
        while (n > 0) {
            val d = n % 10
            if (d == 0) {
                if (!zero) {
                    zero = true
                    sb.insert(0, digits[0])
                }
            } else {
                zero = false
                sb.insert(0, digits[d] + units[unit])
            }
            unit++
            n /= 10
        }
        return sb.toString()
    }
}
