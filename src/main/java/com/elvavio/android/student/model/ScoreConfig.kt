/*
 * Pairs a scoring way string with an optional list of role scores from the task response model.
 */
package com.elvavio.android.student.model

import com.lantabex.android.xiyou.student.StudentTaskResponse

class ScoreConfig(
    val way: String,
    val roleScores: ArrayList<StudentTaskResponse.TaskStudentConfigDetail.TaskStudentConfigDetailValue.RoleScore>?,
)
