/*
 * Intention job; isSelect is declared in the body, so equals and copy ignore it.
 */
package com.elvavio.android.student.model

import java.io.Serializable

/**
 * 报名的志愿（意向）job
 */
data class JobVO(
    val id: Long,
    val name: String,
    val index: Int = 0,
) : Serializable {
    var isSelect: Boolean = false
}
