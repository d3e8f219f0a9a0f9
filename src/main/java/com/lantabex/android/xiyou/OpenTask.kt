package com.lantabex.android.xiyou

import com.lantabex.android.xiyou.student.TaskMessage

/**
 * 消息打开的任务
 *
 */
class OpenTask(val message: TaskMessage)
