/*
 * Event carrying the leave push message, posted after the leave-list event.
 */
package com.lantabex.android.xiyou

import com.lantabex.android.xiyou.student.TaskMessage

class StudentMyLeaveListActivityStartDetail(val message: TaskMessage)
