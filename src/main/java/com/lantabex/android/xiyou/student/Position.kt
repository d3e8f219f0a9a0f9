/*
 * Holds the integer codes used for salary unit, conversion to regular staff, education requirement
 * and application status, and the Position model that carries one job listing together with the
 * applicant's progress on it. getEducation turns an education code into a display label, while the
 * job list adapter matches the salary-unit and regular-staff codes by their literal values. A
 * Position's identity in equals and hashCode is its applyId alone, and its progress history is
 * stored as a JSON string that the applyProgresses getter parses on read.
 */
package com.lantabex.android.xiyou.student

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantabex.android.xiyou.teacher.Company
import java.io.Serializable

/**
 * Salary unit codes; Filter.salaryUnit in PositionFragment yields the same 1, 2 and 3.
 */
const val JOB_SALARY_UNIT_HOUR =  1 //时薪
const val JOB_SALARY_UNIT_DAY =   2 //日薪
const val JOB_SALARY_UNIT_MONTH = 3 //月薪

const val JOB_REGULAR_CHOOSE_TRUE  = 1 // 可转正
const val JOB_REGULAR_CHOOSE_FALSE = 2 // 不可转正

/**
 * Codes begin at 2; getEducation labels any other value, such as 0 or 1, as no requirement (不限).
 */
const val EDUCATION_CLAIM_SECONDARY   = 2 // 中专
const val EDUCATION_CLAIM_JUNIOR       = 3 // 大专
const val EDUCATION_CLAIM_REGULAR      = 4 // 本科
const val EDUCATION_CLAIM_MASTER       = 5 // 硕士
const val EDUCATION_CLAIM_DOCTOR       = 6 // 博士

/**
 * Both 2 and 5 mark a rejection; 5 is the one given after an interview.
 */
const val POSITION_STATUS_APPLIED          = 1 // 已投递
const val POSITION_STATUS_NO_PASS          = 2 // 未通过
const val POSITION_STATUS_INTERVIEW        = 3 // 待面试
const val POSITION_STATUS_PASS             = 4 // 已通过
const val POSITION_STATUS_INTERVIEW_NO_PASS= 5 // 未通过面试

fun getEducation(educationClaim:Int): CharSequence? = when(educationClaim){
    EDUCATION_CLAIM_SECONDARY -> "中专"
    EDUCATION_CLAIM_JUNIOR -> "大专"
    EDUCATION_CLAIM_MASTER -> "硕士"
    EDUCATION_CLAIM_DOCTOR -> "博士及以上"
    EDUCATION_CLAIM_REGULAR -> "本科"
    else -> "不限"
}

open class Position(
        val jobName: String,
        val jobSalaryUnit: Int,
        val jobMaxSalary: Double,
        val jobMinSalary: Double,
        val jobRegularChoose: Int,
        val educationClaim: Int,
        val jobWelfare: String,
        val jobMarks: String,
        val createTime:Long,
        val internshipStartTime: Long,
        val internshipEndTime: Long,
        val bizName: String,
        var icon: String?,
        val creatorName: String,
        val creatorJobName: String?,
        val jobId: Long,
        var jobRequirement: String,
        val creatorId: String?,
        var monthCount:Int,
        val businessInfo: Company,
        val internshipWeekDay: Int,
        var majorClaim: String,
        var jobAddress: String,
        var status: Int,
        val description: String,
        val userCompanyAuthStatus: Boolean,
        val enableStatus: Int,
        val examineStatus: Int,
        val applyId: Long?,
        val bizShortname: String,
        val inviteTime: Long?,
        val inviteLinkName: String?,
        val inviteLinkTel: String?,
        val inviteLinkAddress: String?,
        private val applyProgress: String = "",
        val comment: String?,
        val recruitEndTime: Long?,
        val schoolId: Int
) : Serializable {

    // Filled by deserialization; only the last "/"-separated segment is exposed
    val distName: String? = null
        get() = field?.split("/")?.last()

    /**
     * The getter never stores what it parses, so every read parses applyProgress again unless a
     * list was assigned to this property.
     */
    var applyProgresses: ArrayList<ApplyProgress>? = null
        get() =  field ?: Gson().fromJson<ArrayList<ApplyProgress>>(applyProgress, object : TypeToken<ArrayList<ApplyProgress>>() {}.type)

    class ApplyProgress(val time: Long, val event: String)

    /**
     * Only applyId is compared, so two Positions whose applyId are both null count as equal
     * whatever their jobId.
     */
    override fun equals(other: Any?): Boolean = when(other){
        is Position -> {
            other.applyId == applyId
        }
        else -> {
            false
        }
    }

    /**
     * The returned hash depends only on applyId, matching equals.
     */
    override fun hashCode(): Int = applyId?.hashCode() ?: 0

}
