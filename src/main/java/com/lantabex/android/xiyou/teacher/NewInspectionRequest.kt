package com.lantabex.android.xiyou.teacher

/**
 * Body of a new inspection: the task, its title, how students answer, the time limit, the
 * students checked and how they are told (e.g. "APP_,WECHAT_").
 */
class NewInspectionRequest(
    val taskId: Long,
    val title: String?,
    val way: Int,
    val timeout: Int,
    val students: List<Student>,
    val notifyWays: String
)
