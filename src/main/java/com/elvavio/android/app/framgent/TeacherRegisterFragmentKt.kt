package com.elvavio.android.app.framgent

/**
 * 验证码数据 key
 */
const val KEY_CODE = "KEY_CODE"
