/*
 * Sign-up payload for an enroll task, listing each intention's volunteer index with its job ID.
 */
package com.elvavio.android.student.model

/**
 * @Description 报名招聘任务
 */

data class EnrollTaskSignUpParam(
    val enrollTaskId: Long,
    val intentionList: List<Intention>,
) {
    data class Intention(
        /**
         * 意向职位索引
         */
        val volunteerIndex: Int,
        /**
         * 职位ID
         */
        val jobId: Long,
    )
}
