/*
 * Builds the request body for editing a task by copying the caller's Student and TaskGroupInfo
 * lists into nested request classes that hold only the fields to be sent. The constructor takes
 * the source lists as plain parameters, and the init block fills the same-named private properties
 * from them. The request therefore owns its own lists, and each group's selected students are
 * converted into a fresh list the same way.
 */
package com.lantabex.android.xiyou.teacher

class EditTaskRequest(private val arrangeType: Int, private val enrollStartTime: String?, private val enrollEndTime: String?, private val title: String?, private val typeId: Int, private val description: String?, taskStudentList: ArrayList<Student>, taskGroupVOList: ArrayList<TaskGroupInfo>, private val noticeWay: String) {

    /**
     * This shares its name with the constructor parameter, so inside init the bare name reads the
     * incoming Student list and this.taskStudentList writes this converted list.
     */
    private val taskStudentList: ArrayList<RequestStudent> = ArrayList()
    private val taskGroupVOList: ArrayList<RequestTaskGroupInfo> = ArrayList()

    init {

        for (student in taskStudentList) {
            this.taskStudentList.add(RequestStudent(student.studentId, student.studentName, student.studentNum))
        }

        for (taskGroupVO in taskGroupVOList) {

            // Each group gets its own list, so groups never share student entries.
            val groupStudents = ArrayList<RequestStudent>()

            for (student in taskGroupVO.selectStudents) {
                groupStudents.add(RequestStudent(student.studentId, student.studentName, student.studentNum))
            }
            this.taskGroupVOList.add(RequestTaskGroupInfo(taskGroupVO.groupName, groupStudents, taskGroupVO.taskTimeRanges, taskGroupVO.tutorId, taskGroupVO.tutorName, taskGroupVO.baseId, taskGroupVO.baseName, taskGroupVO.modeId, taskGroupVO.modeName, taskGroupVO.attaches, taskGroupVO.contactName, taskGroupVO.contactTel))
        }
    }

    /**
     * Being inner, a RequestStudent can only be created through an EditTaskRequest instance, as
     * the init block does.
     */
    inner class RequestStudent(private val studentId: String?, private val studentName: String?, private val studentNum: String?)

    inner class RequestTaskGroupInfo(private val groupName: String?, private val taskStudentList: ArrayList<RequestStudent>?, private val taskTimeRanges: ArrayList<ArrayList<String>>?, private val tutorId: String?, private val tutorName: String?, private val baseId: Int?, private val baseName: String?, private val modeId: Int?, private val modeName: String?, private val attaches: String?, private val contactName: String?, private val contactTel: String?)

}
