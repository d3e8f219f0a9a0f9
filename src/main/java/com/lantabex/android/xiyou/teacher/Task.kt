package com.lantabex.android.xiyou.teacher

import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable

/**
 * A practice task as the teacher screens list, create and edit it. Times are in milliseconds;
 * arrangeType 1 is a planned (grouped) task, 2 a sign-up task.
 */
class Task : IPickerViewData, Serializable {
    var id: Long = 0
    var title: String? = null
    var arrangeType: Int = 0
    var status: Int? = null
    var description: String? = null
    var typeId: Int = 0
    var typeName: String? = null
    var taskStartTime: Long? = null
    var taskFinishTime: Long? = null
    var enrollStartTime: String? = null
    var enrollEndTime: String? = null
    var taskStudentList: ArrayList<Student> = ArrayList()
    var taskGroupVOList: ArrayList<TaskGroupInfo> = ArrayList()

    /**
     * The task pickers show the title.
     */
    override fun getPickerViewText(): String? = title
}
