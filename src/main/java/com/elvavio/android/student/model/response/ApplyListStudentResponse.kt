/*
 * Application list entry that doubles as a multi-item adapter row.
 */
package com.elvavio.android.student.model.response

import com.chad.library.adapter.base.entity.MultiItemEntity

class ApplyListStudentResponse (
    val id : Long ,
    val title : String ,
    val status : Int ,
    val internshipStartTime:Long,
    val internshipFinishTime : Long
):MultiItemEntity{
    /**
     * Every instance reports view type 2.
     */
    override fun getItemType(): Int = 2
}
