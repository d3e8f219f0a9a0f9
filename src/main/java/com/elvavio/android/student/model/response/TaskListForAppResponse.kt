/*
 * TaskListForAppResponse is itself a mutable ArrayList of Task, so it works wherever a list is
 * expected.
 */
package com.elvavio.android.student.model.response

/* [
{
"editable": true,
"enrollTaskId": 0,
"taskStudentStatus": 0,
"enrollStartTime": 0,
"enrollEndTime": 0
}
] */
class TaskListForAppResponse : ArrayList<TaskListForAppResponse.Task>(){
    /**
     * Task is open so that TaskDetailForAppResponse can extend it with detail fields.
     */
    open class Task(
            val enrollTaskId:Long,
            val title:String,
            val taskStudentStatus:Int,
            val enrollStartTime:Long,
            val enrollEndTime:Long,

            val editable:Boolean
    )

}
