/*
 * Links one application id and title to an education title.
 */
package com.elvavio.android.student.model.response

class EducationStudentMyListResponse (
    val applyId : Long ,
    val applyTitle : String ,
    val educationTitle : String
)
