package com.elvavio.android.student.model

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Spinner

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * List item for a task; the numeric status drives both the enabled actions and the display style.
 */
open class TaskListItemVO(
    val id: Long,
    val title: String,
    val status: Int,
    val configs: List<Int>,
    // 任务开始时间
    val taskStartTime: Long,
    // 任务结束时间
    val taskFinishTime: Long,

    // 待补充的日期
    val toBeAddDateList: ArrayList<Long>?=null
) : MultiItemEntity, Serializable, Spinner.ISpinnerItem {

    override fun title() = title

    /**
     * Always 0, so every item uses the same adapter layout.
     */
    override fun getItemType(): Int {
        return 0
    }

    /**
     * Status 2 enables configs 3 and 4, status 3 enables all, status 4 only config 2; any other
     * status enables none.
     */
    fun isConfigEnable(configId: Int): Boolean {
        return when (status) {
            2 -> configId == 4 || configId == 3
            3 -> true
            4 -> configId == 2
            else -> false
        }
    }

    class Style(val statusTxt: String, val statusBackground: Int, val headerBackground: Int)

    val style: Style get() {
        /**
         * Statuses missing from the style map fall back to an "unknown" label with default
         * drawables instead of failing.
         */
        val style = getTaskStatusStyle()[status]
        return style
            ?: Style(
                "未知",
                R.drawable.sp_bg_b9,
                R.drawable.ic_dqw5
            )
    }

    /**
     * Formats with the device locale and default time zone, e.g. "2024-03-01 08:30"; a new
     * formatter is created on every call.
     */
    val startTimeTxt: String get() = TimeUtils.millis2String(
        taskStartTime,
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    )

    val finishTimeTxt: String get() = TimeUtils.millis2String(
        taskFinishTime,
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    )

}
