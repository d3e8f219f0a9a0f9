package com.tencent.qcloud.ui

/**
 * Request code for opening the friendship request screen.
 */
const val FRIENDSHIP_REQ = 100
