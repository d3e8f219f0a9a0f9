/*
 * Response holding one flag for whether a school recruitment job exists.
 */
package com.elvavio.android.student.model

class HaveSchoolRecruitmentJobResponse(
    val schoolRecruitmentJob: Boolean,
)
