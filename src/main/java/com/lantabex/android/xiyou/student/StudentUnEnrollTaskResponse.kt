/*
 * Response body that is itself a list of tasks, each with a title, an optional description and a
 * type name.
 */
package com.lantabex.android.xiyou.student

import java.util.ArrayList

class StudentUnEnrollTaskResponse : ArrayList<StudentUnEnrollTaskResponse.StudentUnEnrollTask>() {

    class StudentUnEnrollTask(
            val title: String,
            val description: String?,
            val typeName: String
    )
}
