/*
 * Immutable value pair of an old mobile string and a result string.
 */
package com.elvavio.android.app.model

data class SchoolRollR(val oldMobile: String, val result: String)
