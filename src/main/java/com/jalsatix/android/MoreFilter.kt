package com.jalsatix.android

/**
 * 常规可用
 */
const val REGULAR_ENABLE = 1

/**
 * Counterpart of REGULAR_ENABLE, marking the regular option as not available.
 */
const val REGULAR_DISABLE = 2
