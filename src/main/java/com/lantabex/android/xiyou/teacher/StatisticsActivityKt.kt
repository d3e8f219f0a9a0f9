/*
 * Integer type codes for the statistics kinds, numbered 1 to 7 with no repeats.
 */
@file:JvmName("StatisticsActivityKt")

package com.lantabex.android.xiyou.teacher

const val TYPE_SIGN_IN_RANK = 1

const val TYPE_LOG_STATISTICS = 2

const val TYPE_WARNING_STATISTICS = 3

const val TYPE_PROGRESS_STATISTICS_GROUP = 4

const val TYPE_TYPE_STATISTICS = 5

const val TYPE_SCORE_STATISTICS_GROUP = 6

const val TYPE_SCORE_STATISTICS = 7
