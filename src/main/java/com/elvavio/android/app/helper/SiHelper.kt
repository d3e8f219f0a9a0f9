package com.elvavio.android.app.helper

/**
 * Type keys for the student and teacher modules; the trailing comments give each key's meaning.
 */
const val WEEKLY = "WEEKLY" //周日志
const val JOURNAL = "JOURNAL" //日志管理(学生)
const val SCORE = "SCORE" //成绩
const val SUMMARY = "SUMMARY" //学期评语
const val MONTHLYSUMMARY = "MONTHLYSUMMARY" //月总结
const val SIGN = "SIGN" //签到
const val SIGNSECUREPROTOCOL = "SIGNSECUREPROTOCOL" //安全公约签订

private const val KEY_STUDENT_MANAGER = "studentManager"
