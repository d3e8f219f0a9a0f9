/*
 * One audit log entry: the auditor's name, a Long timestamp, a comment and an option type.
 */
package com.elvavio.android.student.model

class ScoreAudit(
    val auditName: String,
    val auditTime: Long,
    val comment: String,
    val optionType: String,
)
