/*
 * Declares a compile-time string constant whose value equals its name.
 */
@file:JvmName("BaseActivityKt")

package com.elvavio.android.base

const val KEY_BASE_URL = "KEY_BASE_URL"
