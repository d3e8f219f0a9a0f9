package com.elvavio.android.student.model

/**
 *
 * @Description 所属行业
 */
class Industry(
    val id: Int,
    val name: String,
    var selected: Boolean,
    val categoryLink: String?,
)
