package com.elvavio.android.student.model

import com.lantabex.android.xiyou.R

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

/**
 * Pattern shared by startTime and endTime strings; TaskVo.isStarted and isOver parse with it, so
 * stored times must match it exactly.
 */
const val timeFormat = "yyyy-MM-dd HH:mm"

/**
 * Keyed by the TASK_STATUS_* codes; a status with no entry makes a lookup return null, so callers
 * must handle a missing style.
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
 * Returns the shared mutable map itself, so any change by a caller is seen by every later caller.
 */
fun getTaskStatusStyle(): HashMap<Int, TaskListItemVO.Style> {
    return taskStatusStyle;
}
