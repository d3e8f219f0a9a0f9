package com.tencent.qcloud.ui

/**
 * Request codes for editing a category (100) and a remark (200); they are kept distinct so results
 * can be told apart.
 */
const val CHANGE_CATEGORY_CODE = 100
const val CHANGE_REMARK_CODE = 200
