/*
 * Internship group details whose time ranges arrive as a JSON string, parsed on demand.
 */
package com.elvavio.android.student.model.response

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.elvavio.android.student.model.Teacher

class GroupVO (
    val modeName : String ,
    val groupName : String ,
    val teacherList : List<Teacher> ,
    val internshipTimeRange : String,
    val baseName : String
    ,val addr :String
    ,val contactName:String
    ,val contactTel:String
){
    fun getTaskTimeRanges():ArrayList<StudentTaskResponse.TimeRange>?{
        // The anonymous TypeToken keeps the element type so entries become TimeRange objects, not
        // maps; empty input gives null, malformed JSON throws.
        return Gson().fromJson(internshipTimeRange, object : TypeToken<java.util.ArrayList<StudentTaskResponse.TimeRange>>(){}.type)
    }

}
