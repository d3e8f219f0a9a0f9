/*
 * A department's audit entry with a display-formatted audit time.
 */
package com.elvavio.android.student.model.response

import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale

class AuditDeptsData(
    val title : String ,
    val auditTime : Long ,
    val status : Int
){
    fun timeToString():String{
        // Zero yields an empty string instead of the epoch date; other values format as yyyy-MM-dd
        // HH:mm in the default locale.
        if(auditTime != 0L)
            return TimeUtils.millis2String(auditTime ,  (SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())))
        return ""
    }
}
