/*
 * Holds a shared year/month/day date formatter using the device's default locale.
 */
@file:JvmName("StudentReportJobDetailActivityKt")

package com.elvavio.android.student.activity

import java.text.SimpleDateFormat
import java.util.Locale

internal val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
