/*
 * Models one task group, both as a row for TaskGroupAdapter and as a Serializable object that can
 * travel in a Bundle. Plain fields hold names and ids. The attaches and taskTimeRange getters
 * build display text on every read, from attachesArr and from a stored JSON string, and reading
 * taskTimeRange also refills taskTimeRanges. Equality and hashing depend only on groupId.
 */
package com.lantabex.android.xiyou.teacher

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvavio.android.student.model.UploadResource
import java.io.Serializable

/**
 * 分组信息
 */
class TaskGroupInfo
    () : MultiItemEntity, Serializable {
    /**
     * 时间限制
     */
    var taskTimeRanges: ArrayList<ArrayList<String>>? = ArrayList()

    /**
     * 分组ID
     */
    var groupId: Int? = null

    open var modeId: Int = 0

    open var tutorId: String? = null
    open var contactName: String? = null
    open var contactTel: String? = null
    open var baseId: Int? = null

    //附件
    var attachesArr: ArrayList<Attach> = ArrayList()
    var selectStudents: ArrayList<Student> = ArrayList()

    // 读取时总是由 attachesArr 的值拼接而成
    var attaches: String? = null
        get() {
            val attaches = StringBuilder()
            // Values are joined with commas and no trailing separator: values x and y give "x,y",
            // and an empty attachesArr gives "".
            for (i in attachesArr.indices) {
                val attach = attachesArr[i]
                attaches.append(attach.value)
                if (i != attachesArr.size - 1) {
                    attaches.append(",")
                }
            }
            return attaches.toString()
        }

    /**
     * 分组名称
     */
    open var groupName: String? = null

    /**
     * 指导老师名称
     */
    open var tutorName: String? = null

    /**
     * 学习方式
     */
    open var modeName: String? = null

    /**
     * 基地名称
     */
    open var baseName: String? = null

    /**
     * 任务学生名单
     */
    open var taskStudentList: ArrayList<Student> = ArrayList()

    /**
     * 上传资源
     */
    open var uploadResources: ArrayList<UploadResource> = ArrayList()

    /**
     * 学生操作类型：1 手动选择，2，自动安排
     */
    open var arrangeType: Int? = null

    /**
     * 唯一标识
     */
    override fun hashCode(): Int {
        // groupId must be set before the object is hashed, for example before it goes into a
        // HashSet, or the !! throws NullPointerException.
        return groupId!!.hashCode()
    }

    // Two instances with the same groupId are equal even when every other field differs.
    override fun equals(obj: Any?): Boolean {
        if (obj is TaskGroupInfo) {
            return obj.groupId == groupId
        }
        return false
    }

    var taskTimeRange: String? = null
        get() {
            // A null or empty stored string returns "" and leaves taskTimeRanges untouched.
            if (field == null || field!!.isEmpty()) {
                return ""
            }
            if (taskTimeRanges == null || taskTimeRanges!!.isEmpty()) {
                taskTimeRanges = ArrayList()
            } else {
                taskTimeRanges!!.clear()
            }

            val listType = object : TypeToken<ArrayList<ArrayList<String>>>() {
            }.type

            // The stored field is expected to be a JSON array of string arrays, and each read
            // rebuilds taskTimeRanges from it.
            val list = Gson().fromJson<ArrayList<ArrayList<String>>>(field, listType)
            taskTimeRanges!!.addAll(list)

            if (StringUtils.isTrimEmpty(field) && taskTimeRanges == null) {
                return ""
            }

            val timeStringBuilder = StringBuilder()
            // For a field holding [["08:00","12:00"],["14:00","18:00"]] this builds
            // "08:00至12:00\n14:00至18:00". Each inner list needs at least two entries, or reading
            // index 1 throws.
            for (i in taskTimeRanges!!.indices) {
                val taskTimeRange = taskTimeRanges!![i]
                timeStringBuilder.append(taskTimeRange[0])
                timeStringBuilder.append("至")
                timeStringBuilder.append(taskTimeRange[1])
                if (i != taskTimeRanges!!.size - 1) {
                    timeStringBuilder.append("\n")
                }
            }
            return timeStringBuilder.toString()
        }

    constructor(groupId: Int) : this() {
        this.groupId = groupId
    }

    constructor(groupName: String,
                taskTimeRange: String,
                tutorName: String,
                baseName: String,
                modeName: String,
                groupId: Int,
                taskStudentList: ArrayList<Student>,
                uploadResources: ArrayList<UploadResource>,
                arrangeType: Int
    ) : this() {
        this.groupName = groupName
        // This stores the raw JSON in the backing field; the string is only formatted when the
        // property is read.
        this.taskTimeRange = taskTimeRange
        this.tutorName = tutorName
        this.baseName = baseName
        this.modeName = modeName
        this.groupId = groupId
        this.taskStudentList = taskStudentList
        this.uploadResources = uploadResources
        this.arrangeType = arrangeType
    }

    // Labels are joined with newlines, so labels A and B give "A\nB", and an empty list gives "".
    fun getAttachesArr_2(): String {
        val attachString = StringBuilder()
        for (i in attachesArr.indices) {
            val attach = attachesArr[i]
            attachString.append(attach.label)
            if (i != attachesArr.size - 1) {
                attachString.append("\n")
            }
        }
        return attachString.toString()
    }

    // This value sends the item to the TYPE_TASK branch of TaskGroupAdapter.convert.
    override fun getItemType(): Int {
        return TaskGroupAdapter.TYPE_TASK
    }
}
