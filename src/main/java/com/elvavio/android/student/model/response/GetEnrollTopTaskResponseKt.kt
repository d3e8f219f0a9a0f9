/*
 * Top-level status codes, exposed to Java as class GetEnrollTopTaskResponseKt.
 */
@file:JvmName("GetEnrollTopTaskResponseKt")

package com.elvavio.android.student.model.response

const val STATUS_APPLY = 0
const val STATUS_APROVING = 1
