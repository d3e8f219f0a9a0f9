/*
 * Holds a questionnaire submission: its id, optional refId, type and a list of answered questions.
 */
package com.lantabex.android.xiyou.teacher

import java.util.ArrayList

class QuestionnaireRequest(
        val id: Long,
        val refId: String?,
        val type: String,
        val surveyItems: ArrayList<Question>
) {
    class Question(
            val id: Long,
            val type: Int,
            val answerContent: String
    )
}
