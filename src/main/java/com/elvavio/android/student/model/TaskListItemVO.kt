/*
 * Defines task status and config codes, a shared table from status to style, and the base task
 * item shown in lists and spinners. Each item reads its label and drawables from that table by
 * numeric status, decides which config actions its status allows, and formats its start and finish
 * millis for display.
 */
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
 * Status codes 1 to 6 are the keys of the style table below; any other status uses the unknown
 * fallback style.
 */
const val TASK_STATUS_UNENROLL = 1 // 未报名

const val TASK_STATUS_UNSTART = 2 // 未开始

const val TASK_STATUS_ONGOING = 3 // 进行中

const val TASK_STATUS_FINISH = 4 // 已结束

const val TASK_STATUS_ABORT = 5 // 已终止

const val TASK_STATUS_FILL_FORM = 6 // 待填报资料

const val TASK_CONFIG_SIGN = 1 // 签到

const val TASK_CONFIG_MANUAL = 2 //手动完成

const val TASK_CONFIG_CHANGE = 3

const val TASK_CONFIG_LEAVE = 4 //请假

const val TASK_CONFIG_SCORE = 5 //打分

const val TASK_CONFIG_RESULT = 6 //成绩录入

const val timeFormat = "yyyy-MM-dd HH:mm"

/**
 * Built once; each status maps to a label, a badge background and a header drawable.
 */
private val taskStatusStyle = hashMapOf<Int, TaskListItemVO.Style>().apply {
    this[TASK_STATUS_UNENROLL] = TaskListItemVO.Style(
        statusTxt = "未报名",
        statusBackground = R.drawable.sp_bg_f2,
        headerBackground = R.drawable.ic_dqw2
    )
    this[TASK_STATUS_UNSTART] = TaskListItemVO.Style(
        statusTxt = "未开始",
        statusBackground = R.drawable.sp_bg_sxb,
        headerBackground = R.drawable.ic_dqw3
    )
    this[TASK_STATUS_ONGOING] = TaskListItemVO.Style(
        statusTxt = "进行中",
        statusBackground = R.drawable.sp_bg_f1,
        headerBackground = R.drawable.ic_dqw
    )
    this[TASK_STATUS_FINISH] = TaskListItemVO.Style(
        statusTxt = "已结束",
        statusBackground = R.drawable.sp_bg_b8,
        headerBackground = R.drawable.ic_dqw4
    )
    this[TASK_STATUS_ABORT] = TaskListItemVO.Style(
        statusTxt = "已终止",
        statusBackground = R.drawable.sp_bg_b9,
        headerBackground = R.drawable.ic_dqw5
    )
    this[TASK_STATUS_FILL_FORM] = TaskListItemVO.Style(
        statusTxt = "待填报资料",
        statusBackground = R.drawable.sp_bg_b6,
        headerBackground = R.drawable.ic_dqw1
    )
}

/**
 * Returns the shared map itself, so a change made through it alters the style of every item with
 * that status.
 */
fun getTaskStatusStyle(): HashMap<Int, TaskListItemVO.Style> {
    return taskStatusStyle;
}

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

    override fun getItemType(): Int {
        return 0
    }

    /**
     * Status 2 enables configs 4 and 3, status 3 enables all, status 4 only config 2; for example
     * status 2 with config 5 gives false, and statuses 1, 5 and 6 enable nothing.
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

    /**
     * Looked up on each read; a status such as 0 or 7 gets an unknown label with the terminated
     * status's drawables.
     */
    val style: Style get() {
        val style = getTaskStatusStyle()[status]
        return style
            ?: Style(
                "未知",
                R.drawable.sp_bg_b9,
                R.drawable.ic_dqw5
            )
    }

    /**
     * Builds a new formatter on each read using the default locale and time zone, so the same
     * millis can show differently per device.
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
