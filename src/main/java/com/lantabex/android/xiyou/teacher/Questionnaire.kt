/*
 * Models a survey and its questions, and turns the chosen answers into a QuestionnaireRequest with
 * one entry per question, in question order.
 */
package com.lantabex.android.xiyou.teacher

import com.jalsatix.android.isTrimEmpty

internal class Questionnaire(val title: String, val description: String, val id: Long, val surveyItems: ArrayList<Question>) {

    /**
     * Sends id both as a Long and as its string form; refId is passed on unchanged.
     */
    fun toRequest(refId: String?): QuestionnaireRequest {
        val items = ArrayList<QuestionnaireRequest.Question>()
        for (question in surveyItems) {
            items.add(QuestionnaireRequest.Question(question.id, question.type, question.findAnswerId()))
        }
        return QuestionnaireRequest(id, refId, id.toString(), items)
    }

    class Question(
        val id: Long,
        val type: Int,
        val name: String,
        val requireAnswer: Int?,
        var surveyAnswerList: ArrayList<Item>,
        var comment: String?
    ) {

        fun findAnswerId(): String {
            if (type == Question.Type.COMMENT.value) {
                // A comment question answers with its text; a null comment becomes the empty
                // string.
                return comment ?: ""
            }
            // Each checked option adds its id and a comma, so checking ids 3 and 7 gives "3,7,".
            var answerId = ""
            for (item in surveyAnswerList) {
                // A null checked value counts as unchecked.
                if (item.checked == true) {
                    answerId += item.id.toString() + ","
                }
            }
            // Unless isTrimEmpty holds, the last character is cut, so "3,7," becomes "3,7".
            return if (isTrimEmpty(answerId)) answerId else answerId.substring(0, answerId.length - 1)
        }

        /**
         * Declared order differs from code order, so compare value, not ordinal.
         */
        enum class Type(val value: Int) {
            SINGLE(1), MULTI(2), SCORE(6), COMMENT(5)
        }

        class Item(val id: Long, val title: String, var checked: Boolean?)
    }
}
