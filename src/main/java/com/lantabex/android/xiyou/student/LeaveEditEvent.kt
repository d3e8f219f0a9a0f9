package com.lantabex.android.xiyou.student

/**
 * 请假消息被编辑
 */
class LeaveEditEvent
