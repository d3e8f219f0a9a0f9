/*
 * Holds the shared intent key and the request codes that tell the four edit results apart.
 */
@file:JvmName("StudentSubmitMoreInfoActivityKt")

package com.elvavio.android.student.activity

const val KEY_ID = "id"

const val REQUEST_CODE_EDIT_RANKING = 1

const val REQUEST_CODE_EDIT_PETS = 2

const val REQUEST_CODE_EDIT_NCRE = 3

const val REQUEST_CODE_EDIT_PSC = 4
