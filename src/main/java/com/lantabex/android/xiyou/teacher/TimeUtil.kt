package com.lantabex.android.xiyou.teacher

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {
    private val PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    /**
     * A server time (milliseconds, or a "yyyy-MM-dd HH:mm:ss" text) as shown in lists: "N秒前",
     * "N分钟前" or "N小时前" within the last day (callers re-run it every second while the text
     * contains "前"), then "MM-dd HH:mm" this year and "yyyy-MM-dd HH:mm" before. Text that is
     * not a time is returned unchanged, null as "".
     */
    @JvmStatic
    fun getTimeString(time: String?): String {
        if (time.isNullOrBlank()) return ""
        val date = parse(time.trim()) ?: return time
        val diff = System.currentTimeMillis() - date.time
        val second = 1000L
        val minute = 60 * second
        val hour = 60 * minute
        return when {
            diff < 0 -> format("yyyy-MM-dd HH:mm", date)
            diff < minute -> "${diff / second}秒前"
            diff < hour -> "${diff / minute}分钟前"
            diff < 24 * hour -> "${diff / hour}小时前"
            isThisYear(date) -> format("MM-dd HH:mm", date)
            else -> format("yyyy-MM-dd HH:mm", date)
        }
    }

    private fun parse(time: String): Date? {
        if (time.all { it.isDigit() }) return time.toLongOrNull()?.let { Date(it) }
        for (pattern in PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.CHINA)
                format.isLenient = false
                return format.parse(time) ?: continue
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun format(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(date)

    private fun isThisYear(date: Date): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance()
        then.time = date
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
    }
}
