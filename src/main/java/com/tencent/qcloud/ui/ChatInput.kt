/*
 * Declares one top-level constant, REQUEST_CODE_ASK_PERMISSIONS, equal to 100.
 */
package com.tencent.qcloud.ui

const val REQUEST_CODE_ASK_PERMISSIONS = 100
