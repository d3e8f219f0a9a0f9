package com.lantabex.android.xiyou.student

/**
 * 草稿保存成功事件
 */
class LogAndSummarySaveDraftSuccess
