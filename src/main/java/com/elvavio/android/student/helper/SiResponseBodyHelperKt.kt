/*
 * Key prefix for every entry SiResponseBodyHelper stores and clears.
 */
package com.elvavio.android.student.helper

const val KEY = "SiResponseBodyHelper"
