/*
 * One application's detail, with group info, per-department audits and config details left as a
 * raw Gson JsonArray.
 */
package com.elvavio.android.student.model.response

import com.google.gson.JsonArray

class ApplyInfoStudentResponse (
    val title : String ,
    val typeName : String ,
    val groupVO : GroupVO ,
    val applyDepartmentAudits :List<AuditDeptsData> ,
    val conﬁgDetails:JsonArray ,
    val id : Long
)
