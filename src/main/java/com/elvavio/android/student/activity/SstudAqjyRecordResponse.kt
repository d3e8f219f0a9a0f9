package com.elvavio.android.student.activity

import com.elvavio.android.student.model.response.EducationStudentMyListResponse

/**
 * An entry of the student's own safety-education list (secureEducationStudentMyList).
 */
typealias SstudAqjyRecordResponse = EducationStudentMyListResponse
