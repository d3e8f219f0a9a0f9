package com.elvavio.android.student.model.response

import com.google.gson.JsonArray
import com.lantabex.android.xiyou.student.StudentTaskResponse

import java.util.ArrayList

/*{
    "studentAttaches": [],
    "taskStudentConfigDetail": [
{}
],
"taskVOS": [
{
"otherTask": true,
"address": "string",
"locationEnd": false,
"locationStart": false,
"taskId": 0,
"taskRemark": "string",
"taskName": "string",
"attendType": 0
}
]
}
*/

class TaskDetailResponse(
        val taskStudentConfigDetail: JsonArray,
        val taskVOS: List<StudentTaskResponse.TaskDetail>,
        val studentAttaches: ArrayList<StudentTaskResponse.StudentAttach>?,
)
