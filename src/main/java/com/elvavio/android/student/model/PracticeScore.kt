/*
 * Carries one score application for display: the claimed and actual scores, status code,
 * attachments, audit log and category nodes.
 */
package com.elvavio.android.student.model

import com.lantabex.android.xiyou.teacher.PracticeNode

class PracticeScore(
    val categoryName: String,
    val applyTimeLabel: String,
    val status: Int,
    val actualScore: Float,
    val applyScore: Float,
    val applyId: Long,
    val description: String,
    val uploadResourcesList: List<UploadResource>?,
    val logs: List<ScoreAudit>,
    val categoryList: List<PracticeNode>,
    val title: String?,
)
