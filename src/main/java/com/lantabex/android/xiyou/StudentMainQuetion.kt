package com.lantabex.android.xiyou

import com.lantabex.android.xiyou.student.TaskMessage

/**
 * 调研问卷消息
 */
class StudentMainQuetion(val message: TaskMessage)
