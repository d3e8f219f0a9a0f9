/*
 * Extends the list item with detail data: type, way, group, teachers, company, documents and
 * optional score and result uploads.
 */
package com.elvavio.android.student.model

import java.io.Serializable
import java.util.ArrayList

class TaskDetailVO(
    id: Long,
    title: String,
    status: Int,
    startTime: Long,
    finishTime: Long,
    configs: ArrayList<Int>,
    val taskType: String,
    val taskWay: String?,
    val groupName: String,
    val teachers: ArrayList<Teacher>?,
    val companyVO: CompanyVO,
    val docs: ArrayList<Document>,
    val taskGroupId: Long,
    val scoreInfo: ScoreInfo?,
    val resultInfo: ResultInfo?,
) : TaskListItemVO(id, title, status, configs, startTime, finishTime) {

    /**
     * Not set by the constructor, so it stays null until assigned afterwards.
     */
    var signPoints: ArrayList<Address>? = null

    class ScoreInfo(
        val uploadFiles: ArrayList<UploadFile> = ArrayList()
    ) : Serializable {
        /**
         * id and score start null and are filled in after construction.
         */
        var id: Long? = null
        var score: Int? = null
    }

    class ResultInfo(
        val uploadFiles: ArrayList<UploadFile> = ArrayList()
    ) : Serializable

}
