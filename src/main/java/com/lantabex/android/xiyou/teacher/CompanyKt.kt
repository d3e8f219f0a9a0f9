@file:JvmName("CompanyKt")

package com.lantabex.android.xiyou.teacher

/**
 * 禁用
 */
const val COMPANY_STATUS_DISABLE = 0

/**
 * 移除
 */
const val COMPANY_STATUS_REMOVE = -1
