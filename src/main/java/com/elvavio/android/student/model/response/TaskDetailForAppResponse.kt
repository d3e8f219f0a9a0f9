/*
 * Extends a list Task with a volunteer count and optional Base entries, each listing its jobs.
 */
package com.elvavio.android.student.model.response

import java.util.ArrayList

/**
 * The first six parameters only feed the Task superclass; volunteerNum and baseList, which may be
 * null, are the new properties.
 */
class TaskDetailForAppResponse(
        enrollTaskId:Long,
        title:String,
        taskStudentStatus:Int,
        enrollStartTime:Long,
        enrollEndTime:Long,
        editable:Boolean,
        val volunteerNum: Int,

        val baseList:ArrayList<TaskDetailForAppResponse.Base>?
): TaskListForAppResponse.Task(enrollTaskId,title,taskStudentStatus,enrollStartTime,enrollEndTime,editable) {

    /**
     * jobList is required but filledJobList may be null; each Job pairs a jobId with a
     * volunteerIndex.
     */
    class Base(
            val name: String,
            val contactName: String?,
            val contactTel: String?,
            //平均奖励金额
            val aveSalary: String?,
            //合作起始时间
            val cooperationStartTime: Long?,

            val description: String?,
            val addr: String?,

            val id: Long,
            val jobList: ArrayList<Job>,
            val filledJobList: ArrayList<Job>?,
            val remark: String?,
    )

    /* {"jobId":0,"jobName":"string","volunteerIndex":0} */
    class Job(
            val jobId: Long,
            val jobName: String,
            val volunteerIndex: Int
    )
}
