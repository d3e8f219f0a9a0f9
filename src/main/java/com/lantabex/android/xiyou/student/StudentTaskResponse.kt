/*
 * Models a student's task data as read by Gson from JSON. The response holds task details, raw
 * config objects and attachments. Each detail holds its groups, and each group keeps its time
 * ranges as a JSON string. Getters turn stored codes and strings into display text, such as
 * weekday lists, sign-in mode and yes/no labels. Several getters take the first element of a list,
 * so callers depend on at least one task and one group being present.
 */
package com.lantabex.android.xiyou.student

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.jalsatix.android.Spinner
import com.elvavio.android.student.model.Teacher
import com.elvavio.android.student.model.UploadResource

import java.io.Serializable
import java.util.ArrayList

/**
 * The details list is read from the JSON key "taskVOS".
 */
class StudentTaskResponse(
    @SerializedName("taskVOS")
    val details: ArrayList<TaskDetail>,
    var taskStudentConfigDetail: ArrayList<JsonObject>?,
    val studentAttaches:ArrayList<StudentAttach>,
) {
    /**
     * Returns the first task, so an empty details list makes this throw IndexOutOfBoundsException.
     */
    val detail: TaskDetail
        get() = details[0]

    //项目附件
    class StudentAttach(val name: String?,
                        val key: String?,
                        val value: ArrayList<UploadResource>
    )
    //项目详情
    class TaskDetail(
        val id: Long,
        val title: String,
        val description: String? = "无",
        val typeId: Int?,
        val typeName: String,
        val status: Int,
        var configDetails: String?,
        val taskStartTime: Long,
        val taskFinishTime: Long,
        val taskGroupVOList: ArrayList<TaskGroup>, //一个项目一个团队
        val toBeAddDateList: ArrayList<Long>?,
    ) : Spinner.ISpinnerItem, MultiItemEntity {
        override fun title(): String = title

        /**
         * Every detail reports view type 0, so a multi-type adapter shows all of them with one
         * layout.
         */
        override fun getItemType(): Int {
            return 0
        }

        /**
         * Follows the same first-element rule as detail: an empty group list throws when this is
         * read.
         */
        val taskGroup: TaskGroup
            get() = taskGroupVOList[0]

        /**
         * Equality and hash use only id. Two details with the same id but a different title or
         * status count as one in sets, maps and list lookups.
         */
        override fun equals(other: Any?): Boolean {
            return other is TaskDetail && this.id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    //团队
    class TaskGroup(
        val groupId: Long,
        val taskId: Long,
        val groupName: String,
        val tutorName: String?,//导师名
        var modeName: String?,//运行方式
        val baseName: String?,//所属基地
        val address: String?,//实施地点
        val contactName: String?,//老师姓名
        val contactTel: String?,//老师电话
        val uploadResources: ArrayList<UploadResource>?,
        var taskTimeRange: String?,//项目起止
        var isSelect: Boolean,
        var modeId: Int,
        val cooperationStartTime: Long?,//实习合作起始时间
        val aveSalary: String?,//平均月薪
        val description: String,//企业简介
        val commonPost: String,//常用岗位
    ) : Serializable {

        // 读取时总是从 taskTimeRange 的 JSON 重新解析
        var taskTimeRanges: ArrayList<TimeRange>? = null
            get() {
                // Parses taskTimeRange again on each read and returns a new list. For a value like
                // [["08:00","17:00"]] it yields one TimeRange whose startTime is "08:00" and
                // endTime is "17:00".
                val type = object : TypeToken<ArrayList<TimeRange>>() {}.type
                return Gson().fromJson(taskTimeRange, type)
            }
        var taskTeacherList: ArrayList<Teacher>? = null
    }

    /**
     * Each inner JSON array of strings becomes one TimeRange, with the start at index 0 and the
     * end at index 1.
     */
    class TimeRange : ArrayList<String>() {
        override val size: Int
            get() = super.size

        /**
         * The getter returns element 0 only when the list has two or more entries, so a
         * one-element range reads as "". endTime follows the same rule with element 1.
         */
        var startTime: String = ""
            set(value) {
                field = value
            }
            get() = if (this.size > 1) {
                this[0]
            } else ""

        var endTime: String = ""
            set(value) {
                field = value
            }
            get() = if (this.size > 1) {
                this[1]
            } else ""
    }

    class TaskStudentConfigDetail(
        val key: String?,
        val value: TaskStudentConfigDetailValue? = null
    ) {
        class TaskStudentConfigDetailValue(
            private val signRate: ArrayList<String>?,
            val studentManager: String?,
            private val signWay: Int,
            private val reportRate: ArrayList<String>?,
            private val isAllowChange: Int,
            val way: Int?,
            val peopleToScores: ArrayList<RoleScore>,
            val isNeedDoc: Int?,
            val isNeedSecureProtocol: Int?,//是否需要安全协议
            val isNeedResult: Int?//是否需要毕业论文
        ) {
            //签到率
            val signRateString: String get() = rateToString(signRate)

            //周报率
            val reportRateString: String get() = rateToString(reportRate)

            /**
             * Builds a slash-separated weekday list from codes, where "1" is Sunday through "7"
             * Saturday. Unknown codes add nothing, and null or empty input gives "".
             */
            private fun rateToString(rates: ArrayList<String>?): String {
                var viewText = ""
                rates?.forEach {
                    viewText += when (it) {
                        "1" -> "/周日"
                        "2" -> "/周一"
                        "3" -> "/周二"
                        "4" -> "/周三"
                        "5" -> "/周四"
                        "6" -> "/周五"
                        "7" -> "/周六"
                        else -> ""
                    }
                }
                // Drops only the leading slash, so ["2","4"] goes from "/周一/周三" to "周一/周三".
                return viewText.replaceFirst("/", "")
            }

            //签到方式
            val signWayString: String
                get() = when (signWay) {
                    // Codes outside 1 to 3 map to an empty label.
                    1 -> "定位"
                    2 -> "拍照"
                    3 -> "定位+签到"
                    else -> ""
                }

            //是否允许更改
            val isAllowChangeString: String
                get() = when (isAllowChange) {
                    // Any value other than 0 or 1 shows as an empty string.
                    0 -> "否"
                    1 -> "是"
                    else -> ""
                }

            class RoleScore(
                val role: String?,
                val weight: String?
            )
        }
    }

    /**
     * Has the same key/value shape as TaskStudentConfigDetail, but its value is a list of warning
     * rules.
     */
    class TaskStudentConfigDetail2(
        val key: String?,
        val value: ArrayList<Warning>
    ) {
        //预警
        class Warning(
            val alarmName: String?,
            val alarmRule: ArrayList<String>?,
            val reportTo: ArrayList<String>?,
            val alarmEvent: ArrayList<WarningEvent>?
        ) {
            class WarningEvent(
                val plugIn: String?,
                val plugOut: WarningEventCount?,
            ) {
                /**
                 * All counts are nullable, so any left out of the JSON read as null.
                 */
                class WarningEventCount(
                    val month_count: Int?,
                    val sum_count: Int?,
                    val continuity_count: Int?,
                    val month_day: Int?,
                    val sum_day: Int?,
                    val continuity_day: Int?
                )
            }
        }
    }
}
