/*
 * Converts server responses, many of them loose Gson JsonArray config lists, into the view objects
 * the student screens show, and holds base classes for login and register callbacks. The
 * converters share a few helpers: getTaskStyle picks a label and drawables from an enrollment
 * status, and the one-argument convertConfigs turns a comma-joined key list into integer codes.
 * convertResponseToTaskDetailVO first rebuilds that key list from the config JSON, then uses codes
 * 5 and 6 to decide whether to build score and result attachments. The nested abstract callbacks
 * narrow Result to simpler onResponse methods and reset a login button on failure.
 */
package com.elvavio.android.app.helper

import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.Address
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.lantabex.android.xiyou.student.StudentTaskResponse.StudentAttach
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskDetail
import com.lantabex.android.xiyou.teacher.ShowPracticeResponse
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.model.User
import com.elvavio.android.student.model.Aqjy
import com.elvavio.android.student.model.ChangeConfig
import com.elvavio.android.student.model.CompanyVO
import com.elvavio.android.student.model.Document
import com.elvavio.android.student.model.JobVO
import com.elvavio.android.student.model.JournalConfig
import com.elvavio.android.student.model.ManualConfig
import com.elvavio.android.student.model.PracticeManual
import com.elvavio.android.student.model.PracticeRequest
import com.elvavio.android.student.model.Protocol
import com.elvavio.android.student.model.ProtocolConfig
import com.elvavio.android.student.model.ScoreConfig
import com.elvavio.android.student.model.SecurityProtocolConfig
import com.elvavio.android.student.model.ShiJuan
import com.elvavio.android.student.model.SignInConfig
import com.elvavio.android.student.model.TaskApplyVO
import com.elvavio.android.student.model.TaskDetailVO
import com.elvavio.android.student.model.TaskListItemVO
import com.elvavio.android.student.model.TaskStyle
import com.elvavio.android.student.model.TaskVo
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.model.Video
import com.elvavio.android.student.model.response.EducationStudentMyListResponse
import com.elvavio.android.student.model.response.GetEnrollTopTaskResponse
import com.elvavio.android.student.model.response.SecureEducationStudentDetailResponse
import com.elvavio.android.student.model.response.TaskDetailForAppResponse
import com.elvavio.android.student.model.response.TaskDetailResponse
import com.elvavio.android.student.model.response.TaskListForAppResponse
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shared key strings. SIGNSECUREPROTOCOL has the same value as the templateName that
 * convertResponseToPracticeRequest and convertConfigs check for.
 */
const val WEEKLY = "WEEKLY" //周日志
const val JOURNAL = "JOURNAL" //日志管理(学生)
const val SCORE = "SCORE" //成绩
const val SUMMARY = "SUMMARY" //学期评语
const val MONTHLYSUMMARY = "MONTHLYSUMMARY" //月总结
const val SIGN = "SIGN" //签到
const val SIGNSECUREPROTOCOL = "SIGNSECUREPROTOCOL" //安全公约签订

private const val KEY_STUDENT_MANAGER = "studentManager"

class SiHelper {
    companion object {
        /**
         * Pattern for every enrollment start and finish time below. Each use builds a new
         * SimpleDateFormat with the device's default locale, so times come out in the device's
         * time zone.
         */
        const val timeFormat = "yyyy-MM-dd HH:mm"

        /**
         * Statuses 0 and 1 each have their own label and drawables. Every other value, negatives
         * included, gets the third style.
         */
        private fun getTaskStyle(status: Int): TaskStyle {
            when (status) {
                0 -> {
                    return TaskStyle("未报名", R.drawable.sp_bg_f2, R.drawable.ic_dqw2)
                }
                1 -> {
                    return TaskStyle("待审定", R.drawable.sp_bg_f3, R.drawable.ic_dqw1)
                }
                else -> {
                    return TaskStyle("未开始", R.drawable.sp_bg_sxb, R.drawable.ic_dqw3)
                }
            }
        }

        /**
         * Returns null when the response or its enroll part is missing. Otherwise it copies the
         * enrollment with both times formatted by timeFormat and style fields taken from
         * taskStudentStatus.
         */
        fun convertResponseToVO(response: GetEnrollTopTaskResponse?): TaskVo? {
            if (response == null) {
                return null
            }
            if (response.enroll == null) {
                return null
            }
            val taskStyle = getTaskStyle(response.enroll.taskStudentStatus)
            return TaskVo(
                id=         response.enroll.enrollTaskId,
                stautsBackground= taskStyle.stautsBackground,
                startTime=  TimeUtils.millis2String(response.enroll.enrollStartTime,
                    SimpleDateFormat(timeFormat, Locale.getDefault())),
                finishTime= TimeUtils.millis2String(response.enroll.enrollEndTime,
                    SimpleDateFormat(timeFormat, Locale.getDefault())),
                status=     taskStyle.statusStr,
                title=      response.enroll.title,
                editable=   response.enroll.editable,
                headerBackground= taskStyle.headerBackground
            )
        }

        /**
         * Maps each entry in order with the same rules as the single-enrollment overload. A null
         * response gives an empty list, not null.
         */
        fun convertResponseToVO(response: TaskListForAppResponse?): ArrayList<TaskVo> {
            val result = ArrayList<TaskVo>()
            if (response == null) return result
            response.forEach {
                val taskStyle = getTaskStyle(it.taskStudentStatus)
                val taskVo = TaskVo(
                    id=         it.enrollTaskId,
                    stautsBackground= taskStyle.stautsBackground,
                    startTime=  TimeUtils.millis2String(it.enrollStartTime,
                        SimpleDateFormat(timeFormat, Locale.getDefault())),
                    finishTime= TimeUtils.millis2String(it.enrollEndTime,
                        SimpleDateFormat(timeFormat, Locale.getDefault())),
                    status=     taskStyle.statusStr,
                    title=      it.title,
                    editable=   it.editable,
                    headerBackground= taskStyle.headerBackground
                )
                result.add(taskVo)
            }
            return result
        }

        /**
         * Encodes the two flags as bits: showPractice adds 1 and showPracticeScore adds 2. Both
         * give 3, only the score flag gives 2, and neither or a null response gives 0.
         */
        fun convertResponseToVO(response: ShowPracticeResponse?): Int {
            if(response!=null && response.showPractice && response.showPracticeScore)
                return 3
            if(response!=null && response.showPractice)
                return 1
            if(response!=null && response.showPracticeScore)
                return 2
            return 0
        }

        fun convertResponseToVO(response: TaskDetailForAppResponse?): TaskApplyVO? {
            // Builds a string of one asterisk per character, so an 11-digit phone number becomes
            // 11 asterisks. Null stays null and an empty string stays empty.
            fun maskString(input: String?): String? = input?.fold("") { acc, _ -> acc + "*" }

            if (response == null) return null
            val taskStyle = getTaskStyle(response.taskStudentStatus)
            return TaskApplyVO(
                id=         response.enrollTaskId,
                color=      taskStyle.stautsBackground,
                startTime=  TimeUtils.millis2String(
                    response.enrollStartTime, SimpleDateFormat(timeFormat, Locale.getDefault())
                ),
                finishTime= TimeUtils.millis2String(
                    response.enrollEndTime, SimpleDateFormat(timeFormat, Locale.getDefault())
                ),
                status=     taskStyle.statusStr,
                title=      response.title,
                editable=   response.editable,
                headerBackground= taskStyle.headerBackground,
                 companies=  response.baseList?.map {
                    // Each base becomes a company with masked contact name and phone, and jobName
                    // left null. Offered jobs come from jobList; already chosen ones, with their
                    // volunteer order, come from filledJobList. The cooperation date is formatted
                    // as year and month only when present. A null baseList leaves companies null.
                    CompanyVO(
                         address=   it.addr,
                         salary= it.aveSalary,
                         jobName= null,
                         contact= maskString(it.contactName),
                         tel= maskString(it.contactTel),
                         cooperateDate= it.cooperationStartTime?.let { it1 ->
                             TimeUtils.millis2String(
                                 it1, SimpleDateFormat("yyyy年MM月", Locale.getDefault())
                             )
                         },
                         info= it.description,
                         jobs= it.jobList.map { job->
                             JobVO(job.jobId, job.jobName)
                         },
                         selectedJobs= it.filledJobList?.map { job->
                             JobVO(job.jobId, job.jobName, job.volunteerIndex)
                         },
                         name= it.name,
                         ps= it.remark
                    )
                },
                maximumChoice= response.volunteerNum,
        )
        }

        /**
         * Null in gives null out. The address joins province, city, district and street with no
         * separator, and a missing signName becomes an empty string.
         */
        fun convertResponseToVO(data: List<Address>?) : List<com.elvavio.android.student.model.Address>? {
            if(data==null) return null
            return data.map { com.elvavio.android.student.model.Address(
                name=it.signName ?: "",
                address=it.province+it.city+it.district+it.street,
            ) }
        }
        /**
         * Even a null response returns a PracticeRequest, not null, because the delegate only
         * skips the loop when its array is null.
         */
        fun convertResponseToVO(response: TaskDetailResponse?): PracticeRequest? {
            return convertResponseToPracticeRequest(
                response?.taskStudentConfigDetail
            )
        }
        /**
         * taskDetail->TaskStudentConfigDetail
         * 实习协议管理 电子协议签约
         * 实习手册
         * 签到
         * 状态修改
         * 评分管理
         * 实习日志
         */
        fun convertResponseToPracticeRequest(response: JsonArray?): PracticeRequest? {
            // Turns the array under key into weekday labels joined by '/'. Values "1" to "7" map
            // to the seven labels starting from Sunday, and any other value gives the placeholder
            // label. For ["2","4"] the result is the labels for Monday and Wednesday with '/'
            // between them. A missing or JSON-null array gives the placeholder alone.
            fun getSelectedWeekDays(valueJson: JsonObject?, key: String): String {
                val selectedDays = valueJson?.get(key)?.takeIf { !it.isJsonNull }?.asJsonArray
                return selectedDays.takeIf { it != null }?.joinToString("/") { weekType ->
                    when (weekType.asString) {
                        "1" -> "周日"
                        "2" -> "周一"
                        "3" -> "周二"
                        "4" -> "周三"
                        "5" -> "周四"
                        "6" -> "周五"
                        "7" -> "周六"
                        else -> "无"
                    }
                } ?: "无"
            }

            // Any request field whose key never appears stays null. manuals and protocols start
            // null and are created on first need, so they stay null when nothing adds to them. The
            // one exception is a PROTOCOL entry, which creates protocols even when its array is
            // empty.
            val request = PracticeRequest()
            var manuals :ArrayList<ManualConfig>?= null
            var protocols :ArrayList<ProtocolConfig>?= null

            // Each entry is an object with key, value, materialName and maybe type. It goes
            // through the key switch, then the manual check, then the document checks, so one
            // entry can feed several outputs. For example, a manual-typed SIGN entry sets
            // signInConfig and also adds a manual row.
            response?.forEach {
                val jsonObject = it.asJsonObject
                when(jsonObject?.get("key")?.asString){
                    "NEED_SECURE_PROTOCOL" ->{
                        val valueJson = jsonObject.get("value")?.asJsonObject
                        // Only a flag of exactly 1 adds a protocol row. 0 or a missing field adds
                        // nothing.
                        if(valueJson?.get("isNeedSecureProtocol")?.asInt == 1) {
                            if (protocols==null) protocols = ArrayList<ProtocolConfig>()
                            // The row's name comes from the entry's top-level materialName, not
                            // from value.
                            protocols!!.add(ProtocolConfig(
                                jsonObject?.get("materialName")?.asString ?: "无",
                                "是"
                            ))
                        }
                    }
                    "EARLY_WARNING" ->{
                        // Parses the whole entry, not just value, into the typed class and keeps
                        // that class's value as the warnings.
                        val taskStudentConfigDetail2 = Gson().fromJson(it, StudentTaskResponse.TaskStudentConfigDetail2::class.java)
                        request.warnings=taskStudentConfigDetail2.value
                    }
                    "JOURNAL" ->{
                        val valueJson = jsonObject.get("value")?.asJsonObject
                        // A missing or JSON-null studentManager falls back to the placeholder
                        // string. The manual branch below repeats the same rule.
                        val studentManager =
                            if (valueJson != null
                                && valueJson.has("studentManager")
                                && !valueJson.get("studentManager").isJsonNull) {
                                valueJson.get("studentManager").asString
                            } else {
                                "无"
                            }
                        request.journalConfig=
                            JournalConfig(
                                name = jsonObject.get("materialName")?.asString?: "无",
                                manager = studentManager,
                                days = getSelectedWeekDays(valueJson, "reportRate")
                            )
                    }
                    "SIGN" ->{
                        val valueJson = jsonObject.get("value")?.asJsonObject
                        val studentManager =
                            if (valueJson != null
                                && valueJson.has("studentManager")
                                && !valueJson.get("studentManager").isJsonNull) {
                                valueJson.get("studentManager").asString
                            } else {
                                "无"
                            }

                        // signWay values 1, 2 and 3 each have a label. A missing value or any
                        // other number gets the placeholder.
                        request.signInConfig= SignInConfig(
                            manager=studentManager,
                            way=when(valueJson?.get("signWay")?.asInt) {
                                1 -> "定位"
                                2 -> "拍照"
                                3 -> "定位+拍照"
                                else -> "无"
                            },
                            days = getSelectedWeekDays(valueJson, "signRate")
                        )
                    }
                    "ALLOW_CHANGE" ->{
                        val valueJson = jsonObject.get("value")?.asJsonObject
                        // Only exactly 1 counts as allowed. A missing value is treated as not
                        // allowed.
                        val rslt= valueJson?.get("isAllowChange")?.asInt == 1
                        request.changeConfig= ChangeConfig(if(rslt)"是" else "否")
                    }
                    "SCORE" ->{
                        val valueJson = jsonObject.get("value")?.asJsonObject
                        // way values 0, 1 and 2 pick the scoring-scheme label. peopleToScores is
                        // parsed as a list of role scores, and Gson returns null when the field is
                        // missing.
                        request.scoreConfig= ScoreConfig(
                            when(valueJson?.get("way")?.asInt){
                                0->"五星制"
                                1->"百分制"
                                2->"优良中差制"
                                else -> "无"
                            },
                            Gson().fromJson(
                                valueJson?.get("peopleToScores"),
                                object : TypeToken<ArrayList<StudentTaskResponse.TaskStudentConfigDetail.TaskStudentConfigDetailValue.RoleScore>>() {}.type
                            )
                        )
                    }
                }
                // Every entry whose type is "manual" becomes a manual row, except JOURNAL, which
                // already has its own config above. The JsonNull test stops asString from being
                // called on a JSON-null type. return@forEach then skips the document checks for
                // that entry.
                if(jsonObject?.get("type") !is JsonNull && jsonObject?.get("type")?.asString=="manual"
                    &&jsonObject.get("key")?.asString!="JOURNAL"){
                    val valueJson = jsonObject.get("value")?.asJsonObject
                    val studentManager =
                        if (valueJson != null
                            && valueJson.has("studentManager")
                            && !valueJson.get("studentManager").isJsonNull) {
                            valueJson.get("studentManager").asString
                        } else {
                            "无"
                        }
                    if(manuals==null) manuals = ArrayList<ManualConfig>()
                    manuals!!.add(ManualConfig(
                        name=jsonObject.get("materialName")?.asString ?: "无",
                        manager=studentManager
                    ))
                    return@forEach
                }
                // INTERNSHIP_DOC adds a protocol row the same way NEED_SECURE_PROTOCOL does, and
                // again only when its flag is 1.
                if(jsonObject.get("key")?.asString=="INTERNSHIP_DOC"){
                    val value=jsonObject.get("value")?.asJsonObject
                    if(value?.get("isNeedDoc")?.asInt == 1) {
                        if (protocols==null) protocols = ArrayList<ProtocolConfig>()
                        protocols!!.add(ProtocolConfig(
                            jsonObject.get("materialName")?.asString ?: "无",
                            "是"
                        ))
                    }
                }else if(jsonObject?.get("key")?.asString=="PROTOCOL"){
                    // Each template in the value array becomes a protocol row named by resName.
                    // The SIGNSECUREPROTOCOL template is the exception: it only sets
                    // securityProtocolConfig.
                    if(protocols==null) protocols = ArrayList<ProtocolConfig>()
                    jsonObject.get("value")?.asJsonArray?.forEach {
                        if(it.asJsonObject.get("templateName").asString=="SIGNSECUREPROTOCOL"){
                            request.securityProtocolConfig= SecurityProtocolConfig("是")
                        }else {
                            protocols!!.add(
                                ProtocolConfig(
                                    it.asJsonObject?.get("resName")?.asString ?: "无",
                                    "是"
                                )
                            )

                        }
                    }
                }
            }
            request.manualConfigs=manuals
            request.protocolConfigs=protocols
            return request
        }

        /**
         * Builds one list item per task, with status and config codes from the helpers below. Null
         * data gives an empty list.
         */
        fun convertResponseToTaskListItemVO(data: List<TaskDetail>?)
        : List<TaskListItemVO> {
            val result = ArrayList<TaskListItemVO>()
            data?.forEach {
                result.add(
                    TaskListItemVO(
                        it.id,
                        it.title,
                        convertTaskStatus(it),
                        convertConfigs(it),
                        it.taskStartTime,
                        it.taskFinishTime
                    )
                )
            }
            return result
        }

        /**
         * configName
         * SIGN("签到管理"),
         * ALLOW_CHANGE("申请过程修改"),
         * PROTOCOL("签订协议"),
         * INTERNSHIP_DOC("实习无责任书"),
         * MANUAL("实习手册"),
         * EARLY_WARNING("异常预警"),
         * JOURNAL("实习日志"),
         * SUMMARY("实习总结"),
         * SCORE("实习评分"),
         */
        private fun convertConfigs(taskDetail: TaskDetail): ArrayList<Int> {
            // Code 4 always comes first, including when configDetails is null. Each known key adds
            // its own code or nothing, an empty segment adds nothing, and any other key adds 2. So
            // "SIGN,FOO" gives [4, 1, 2], and several unknown keys add 2 more than once.
            val result=ArrayList<Int>()
            result.add(4)
            taskDetail.configDetails?.split(",")?.forEach {
                when(it){
                    "ALLOW_CHANGE" ->result.add(3)
                    "SIGN" ->result.add(1)
                    "SCORE" ->result.add(5)
                    "NEED_SECURE_PROTOCOL" ->{}//安全承诺
                    "SIGNSECUREPROTOCOL" ->{}//安全协议
                    "PROTOCOL" ->{}//电子协议
                    "EARLY_WARNING" ->{}//异常预警
                    "INTERNSHIP_DOC" ->{}//实习无标准责任书
                    "INTERNSHIP_RESULT" ->result.add(6)
                    "" ->{}
                    else -> result.add(2)
                }
            }
            return result
        }

        /**
         * Maps the server status to a list code. 0 and 3 both give 2, 1 gives 3, -1 gives 6, -2
         * gives 1 and 9 gives 4. Any other value, such as 2, gives 5.
         */
        private fun convertTaskStatus(taskDetail: TaskDetail): Int {
            when(taskDetail.status){
                0 -> return 2//未开始
                1 -> return 3//进行中
                -1 -> return 6//已过期
                -2 -> return 1//待审定
                3  -> return 2//待班级
                9  -> return 4//待录用
                else -> return 5 //未通过
            }
        }

        /**
         * Requires taskVOS to have at least one element, and reads only the first. convertConfigs
         * overwrites that task's configDetails from the config array. The resulting codes then
         * decide whether scoreInfo (code 5) and resultInfo (code 6) are built.
         */
        fun convertResponseToTaskDetailVO(response: TaskDetailResponse): TaskDetailVO {
            val taskVO = response.taskVOS[0]
            //第一步先把配置项目抽出来，
            // 补充到configTypeList里面
            // 保存详细在document，判空
            val docList =convertDoc(response)//实习协议和材料
            val configList =convertConfigs(taskVO,response.taskStudentConfigDetail)
            return TaskDetailVO(
                id=taskVO.id,
                title=taskVO.title,
                status=convertTaskStatus(taskVO),
                startTime=taskVO.taskStartTime,
                finishTime=taskVO.taskFinishTime,
                configs=configList,
                taskType=taskVO.typeName,
                taskWay=taskVO.taskGroup.modeName,
                groupName=taskVO.taskGroup.groupName,
                teachers=taskVO.taskGroup.taskTeacherList,
                companyVO=CompanyVO(
                    address=taskVO.taskGroup.address,
                    salary=taskVO.taskGroup.aveSalary,
                    jobName=taskVO.taskGroup.commonPost,
                    contact=taskVO.taskGroup.contactName,
                    tel=taskVO.taskGroup.contactTel,
                    cooperateDate=taskVO.taskGroup.cooperationStartTime?.let {
                        // The cooperation date is formatted as year and month only when present;
                        // otherwise it stays null.
                        TimeUtils.millis2String(it,
                            SimpleDateFormat("yyyy年MM月", Locale.getDefault()))
                    },
                    info=taskVO.taskGroup.description,
                    jobs=ArrayList<JobVO>(),//固定为空
                    selectedJobs=null,
                    name=taskVO.taskGroup.baseName ?:"无",
                    ps=null,
                ),
                docs =docList,
                taskGroupId =taskVO.taskGroup.groupId,
                scoreInfo = convertScoreInfo(configList,response.studentAttaches),
                resultInfo = convertResultInfo(configList,response.studentAttaches)
                )

        }

        /**
         * Built only when the codes contain 6, which means INTERNSHIP_RESULT was a config key. The
         * first attachment group with that key supplies read-only server files, each with path set
         * to lisitPath followed by resPath and a missing id replaced by an empty string. With no
         * matching group the info has no files.
         */
        private fun convertResultInfo(
            configList: ArrayList<Int>,
            studentAttaches: ArrayList<StudentAttach>?
        ): TaskDetailVO.ResultInfo? {
            if(!configList.contains(6)) return null

            val info = TaskDetailVO.ResultInfo()
            val allFiles = studentAttaches?.find {
                it.key == "INTERNSHIP_RESULT"
            }?.value?.map {
                val fileData = UploadFile(true)
                fileData.isEditAble=false
                fileData.uploadResource= UploadResource(it.resPath, it.id ?: "")
                fileData.uploadResource!!.resName = it.resName
                fileData.uploadResource!!.lisitPath = it.lisitPath
                fileData.path=it.lisitPath + it.resPath
                fileData
            }?: emptyList()
            info.uploadFiles.addAll(allFiles)

            return info
        }

        /**
         * Built only when the codes contain 5, meaning SCORE survived the role-6 filter. It copies
         * the first SCORE attachment group like the result info, but leaves each file's path
         * unset.
         */
        private fun convertScoreInfo(
            configList: ArrayList<Int>,
            studentAttaches: ArrayList<StudentAttach>?
        ): TaskDetailVO.ScoreInfo? {
            if(!configList.contains(5)) return null

            val info = TaskDetailVO.ScoreInfo()
            val allFiles = studentAttaches?.find {
                it.key == "SCORE"
            }?.value?.map {
                val fileData = UploadFile(true)
                fileData.isEditAble=false
                fileData.uploadResource= UploadResource(it.resPath, it.id ?: "")
                fileData.uploadResource!!.resName = it.resName
                fileData.uploadResource!!.lisitPath = it.lisitPath
                fileData
            }?: emptyList()
            info.uploadFiles.addAll(allFiles)

            return info
        }

        /**
         * Overwrites taskVO.configDetails with every config entry's key joined by commas, so the
         * caller's TaskDetail changes before codes are derived from it.
         */
        private fun convertConfigs(
            taskVO: TaskDetail,
            taskStudentConfigDetail: JsonArray
        ): ArrayList<Int> {
            // SCORE 只有在评分角色包含 roleId 为 6 时才计入
            taskVO.configDetails =taskStudentConfigDetail.joinToString(",") { jsonElement ->
                val key=jsonElement.asJsonObject["key"].asString
                // Roles [2, 6] give a count of 1 and keep SCORE. Roles [2], or no list, give 0 and
                // turn the key into an empty segment. Keys SIGN and SCORE with no role 6 therefore
                // join to "SIGN," and yield codes [4, 1].
                if(key=="SCORE") {
                    val count =
                        jsonElement.asJsonObject["value"]?.asJsonObject
                            ?.get("peopleToScores")?.asJsonArray
                            ?.count { it.asJsonObject["roleId"]?.asInt == 6 } ?: 0
                    return@joinToString if (count<=0) "" else key

                }
                return@joinToString key
            }
            // The one-argument overload splits configDetails again and skips an empty segment.
            return convertConfigs(taskVO)
        }

        /**
         * Builds the document list in two passes. The first pass creates documents from the config
         * entries. The second attaches the student's uploaded files to the document whose
         * pluginKey equals the attachment group's key.
         */
        private fun convertDoc(response: TaskDetailResponse): ArrayList<Document> {
            val documents = ArrayList<Document>()
            response.taskStudentConfigDetail.forEach {
                val jsonObject = it.asJsonObject
                if(jsonObject["key"]?.asString=="INTERNSHIP_DOC"){
                    val value = jsonObject["value"]?.asJsonObject
                    if(value?.get("isNeedDoc")?.asInt == 1) {
                        documents.add(
                            Document(
                                name = jsonObject["materialName"]?.asString ?: "无",
                                template=null,
                                pluginKey ="INTERNSHIP_DOC"
                            )
                        )
                    }
                }
                // The INTERNSHIP_DOC and NEED_SECURE_PROTOCOL checks differ only in their flag
                // name. Each adds a document with no template, only when its flag is exactly 1.
                if(jsonObject["key"]?.asString=="NEED_SECURE_PROTOCOL"){
                    val value = jsonObject["value"]?.asJsonObject
                    if(value?.get("isNeedSecureProtocol")?.asInt == 1) {
                        documents.add(
                            Document(
                                name = jsonObject["materialName"]?.asString ?: "无",
                                template=null,
                                pluginKey ="NEED_SECURE_PROTOCOL"
                            )
                        )
                    }
                }
                else if(jsonObject["key"]?.asString=="PROTOCOL"){
                    jsonObject["value"]?.asJsonArray?.forEach {
                        val valueObject = it.asJsonObject
                        // A template whose templateName matches a pluginKey already in the list
                        // updates that document's name and template instead of adding a second
                        // one. Because the search covers only documents added so far, this depends
                        // on the order of entries in the array.
                        val document = documents.find { document ->
                            document.pluginKey==valueObject["templateName"]?.asString
                        }
                        val parse = Document(
                            name = valueObject["resName"]?.asString ?: "无",
                            template = UploadResource(valueObject["id"]?.asString),
                            pluginKey = valueObject["templateName"].asString
                        )
                        if(document==null) documents.add(parse)
                        else{
                            document.template=parse.template
                            document.name=parse.name
                        }
                    }
                }
            }
            response.studentAttaches?.forEach {
                // Attachment groups whose key matches no document are dropped. Only the first
                // matching document gets the files, each read-only with path lisitPath followed by
                // resPath.
                val document = documents.find { document ->
                    it.key==document.pluginKey
                }
                if(document!=null) {
                    it.value.forEach { res->
                        val add = UploadFile(isFileFromSever = true)
                        add.isEditAble=false
                        add.uploadResource = UploadResource(resPath = res.resPath, id = res.id ?: "")
                        add.uploadResource!!.lisitPath=res.lisitPath
                        add.uploadResource!!.resName=res.resName
                        document.uploadFiles.add(add)
                        add.path=
                            add.uploadResource?.lisitPath + add.uploadResource?.resPath
                    }
                }
            }
            return documents
        }

        /**
         * Every manual-typed entry becomes a row, with its value's uploadId as the template.
         * JOURNAL and SUMMARY each add one row named from label, unless a row with that key
         * already exists. So a manual-typed JOURNAL keeps its materialName row. A null response
         * gives an empty list.
         */
        fun convertResponseToPracticeManualVO(response: TaskDetailResponse?): List<PracticeManual> {
            val result = ArrayList<PracticeManual>()
            if(response==null) return result

            response.taskStudentConfigDetail?.forEach {
                val jsonObject = it.asJsonObject
                // takeIf stops asString from being called on a JSON-null type.
                if(jsonObject["type"]?.takeIf { !it.isJsonNull }?.asString=="manual"){
                    val valueJson = jsonObject["value"]?.asJsonObject
                    result.add(
                        PracticeManual(
                        name= jsonObject["materialName"]?.asString ?: "",
                        template = UploadResource(valueJson?.get("uploadId")?.asString),
                        key=jsonObject["key"]?.asString ?:""
                    ))
                }
                if(jsonObject["key"]?.asString=="JOURNAL"){
                    if(result.find { it.key=="JOURNAL" }==null){
                        result.add(
                            PracticeManual(
                                name = jsonObject["label"]?.asString ?: "",
                                template = null,
                                key=jsonObject["key"]?.asString ?:""
                            ))
                    }
                }
                if(jsonObject["key"]?.asString=="SUMMARY"){
                    if(result.find { it.key=="SUMMARY" }==null){
                        result.add(
                            PracticeManual(
                                name = jsonObject["label"]?.asString ?: "",
                                template = null,
                                key=jsonObject["key"]?.asString ?:""
                            ))
                    }
                }
            }
            return result
        }

        /**
         * A null list gives an empty result rather than null. Each entry keeps its applyId and
         * both titles in order.
         */
        fun convertResponseToVO_2(response: List<EducationStudentMyListResponse>?)
        :ArrayList<Aqjy>? {
            val result = ArrayList<Aqjy>()
            response?.forEach{
                result.add(
                    Aqjy(it.applyId,it.educationTitle,it.applyTitle)
                )
            }
            return result
        }

        /**
         * Fills aqjy in place. Each part is set only when the response has it, so any earlier
         * value on aqjy stays otherwise, and a non-empty video list replaces the old one with a
         * new list.
         */
        fun convertResponseToVO(aqjy: Aqjy,response: SecureEducationStudentDetailResponse?)  {
            if(response==null) return
            if(response.examUrl?.isNotEmpty() == true){
                aqjy.shiJuan=ShiJuan(response.examUrl,response.examScore?.toString())
            }
            if(response.signSecureProtocol==1){
                // The first argument is true whenever sign-upload resources are present.
                aqjy.protocol=Protocol(response.secureProtocolSignUploadResources!=null,
                    response.applyId,response.signSecureProtocol,response.secureProtocolUploadResources,
                    response.secureProtocolSignUploadResources)
            }
            if(!response.secureEducationVideoStatusVOList.isNullOrEmpty()){
                aqjy.videos=ArrayList()
                response.secureEducationVideoStatusVOList?.forEach {
                    // The video URL is lisitPath followed by resPath, and the icon URL adds ".JPG"
                    // to it. The stored status is one less than the server's.
                    val path=it.videoUploadResources.lisitPath + it.videoUploadResources.resPath
                    aqjy.videos?.add(
                        Video(
                            applyId=    response.applyId,
                            attachId=   it.videoUploadResources.id,
                            url=        path,
                            status=     it.status -1 ,
                            title=      it.videoName,
                            duration=   getDuration(it.videoUploadResources.properties),
                            icon=       "$path.JPG",
                        )
                    )
                }
            }
        }

        /**
         * Reads VIDEO_DURATION as whole seconds and formats it as minutes and seconds. 125 gives 2
         * minutes 5 seconds, 120 gives only 2 minutes, and 45 gives 45 seconds. A missing list, a
         * missing key or an empty value gives "0".
         */
        private fun getDuration(properties: List<UploadResource.Property>?) :String{
            val duration= properties?.find {
                it.key == "VIDEO_DURATION"
            }?.value ?: ""
            if(properties.isNullOrEmpty() || duration=="") return "0"

            var str=""
            val time=BigDecimal(duration.toInt())
            val s:BigDecimal=time.remainder(BigDecimal(60))

            if(duration.toInt()>=60){
                    if(s.intValueExact()>0){
                        str = "${time.toInt() / 60}分${s.intValueExact()}秒"
                    }else {
                        str = "${time.toInt() / 60}分"
                    }
            }else {
                str="${s.intValueExact()}秒"
            }
            return str
        }
    }

    /**
     * Passes on only the token of a successful result. Failures use the parent's toast and button
     * reset.
     */
    abstract class LoginResultCallback(loginBtn: TextView) : AutoLoginErrorResultCallback(loginBtn){
        abstract fun onResponse(token: String)

        override fun onResponse(result: Result<Any>) {
            onResponse(result.token)
        }
    }

    /**
     * Copies userType, status and mobile into a new User and passes it on with the raw result.
     * result.user must be non-null, or the !! throws.
     */
    abstract class UserResultCallback(loginBtn: TextView?) : AutoLoginErrorResultCallback(loginBtn){
        override fun onResponse(result: Result<Any>) {
            val user = User()
            user.userType= result.user!!.userType
            user.status= result.user!!.status
            user.mobile= result.user!!.mobile
            onResponse(user,result)
        }

        abstract fun onResponse(user: User, rawResult: Result<Any>)
    }

    /**
     * On failure, shows the message and restores the button's text (btnContent, "登录" by default)
     * and enabled state. With a null button, only the toast appears.
     */
    abstract class AutoLoginErrorResultCallback(
            val btn: TextView? = null,
            private val btnContent: String="登录") : ResultCallback<Any>(){
        override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            resetLoginBtn()
        }

        private fun resetLoginBtn() {
            btn?.text= btnContent
            btn?.isEnabled=true
        }
    }
    /**
     * A null data counts as false, so only an explicit true is reported as a student.
     */
    abstract class RegisterValidate: ResultCallback<Boolean>() {
        abstract fun onResponse(isStudent: Boolean)

        override fun onResponse(result: Result<Boolean>) {
            onResponse(result.data == true)
        }
    }
}
