package com.elvavio.android.student.event

/**
 * 简历编辑完成
 */
class OnlineResumeEditFinishEvent
