/*
 * Declares the Retrofit endpoints for accounts, tasks, essays, scores, sign-in, approvals, mail,
 * jobs, uploads and statistics; SendBoxFragment obtains an implementation through Si.getService().
 * Each method returns an unstarted Call, which the caller executes or enqueues once. Retrofit
 * leaves a null @Field or @Header value out of the request, so a Kotlin default of null makes that
 * field optional. Several paths are declared twice, with different field sets or reply types, and
 * Kotlin overload resolution by argument count and type picks the method.
 */
package com.lantabex.android.xiyou.teacher

import com.elvavio.android.app.model.Major
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.WechatHasBindResponse
import com.elvavio.android.app.model.SchoolRollR
import com.elvavio.android.app.model.UpdatePersonalInfoRequest
import com.elvavio.android.app.model.WeiXinApi
import com.elvavio.android.student.activity.SstudAqjyRecordResponse
import com.elvavio.android.student.model.Career
import com.elvavio.android.student.model.EnrollTaskSignUpParam
import com.elvavio.android.student.model.GetJobTrackingCategoryResponse
import com.elvavio.android.student.model.GetManualTemplateRequest
import com.elvavio.android.student.model.GetResumeCompletionDegreeResponse
import com.elvavio.android.student.model.GetTaskMsgForJobTrackingResponse
import com.elvavio.android.student.model.HaveSchoolRecruitmentJobResponse
import com.elvavio.android.student.model.Industry
import com.elvavio.android.student.model.ManualData
import com.elvavio.android.student.model.PracticeScore
import com.elvavio.android.student.model.SecurityProtocol
import com.elvavio.android.student.model.SiCompany
import com.elvavio.android.student.model.SiJobReportInfo
import com.elvavio.android.student.model.SupplementStudentInfoParam
import com.elvavio.android.student.model.TaskListItemVO
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.model.request.SubmitDocRequest
import com.elvavio.android.student.model.request.TaskDetailRequest
import com.elvavio.android.student.model.request.TaskListRequest
import com.elvavio.android.student.model.response.ApplyInfoStudentResponse
import com.elvavio.android.student.model.response.ApplyListStudentResponse
import com.elvavio.android.student.model.response.GetEnrollTopTaskResponse
import com.elvavio.android.student.model.response.MyPracticeAndCreditsScoreResponse
import com.elvavio.android.student.model.response.SecureEducationStudentDetailResponse
import com.elvavio.android.student.model.response.TaskDetailForAppResponse
import com.elvavio.android.student.model.response.TaskDetailResponse
import com.elvavio.android.teacher.model.PracticeManualType
import com.elvavio.android.teacher.model.request.MarkReadAllRequest
import com.google.gson.JsonObject
import com.lantabex.android.xiyou.student.Address
import com.lantabex.android.xiyou.student.AdvPosition
import com.lantabex.android.xiyou.student.City
import com.lantabex.android.xiyou.student.CommentAndLike
import com.lantabex.android.xiyou.student.Position
import com.lantabex.android.xiyou.student.Province
import com.lantabex.android.xiyou.student.SignInWay
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.lantabex.android.xiyou.student.TaskMessage
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The school API under [com.jalsatix.android.Si.baseUrl]. A method's path is its own name; form
 * fields are named as the parameters. Replies come in the [Result] envelope unless said otherwise.
 * Internal, as some of its request and reply models are.
 */
internal interface SiService {

    // ---- login, account, registration, device ----

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("account") account: String?, @Field("password") password: String?,
              @Field("schoolId") schoolId: Long? = null, @Field("openId") openId: String? = null): Call<Result<Any>>

    /**
     * Sends only the phone as a form field; the data is untyped, so the caller reads it from the
     * envelope.
     */
    @FormUrlEncoded
    @POST("loginCode")
    fun loginCode(@Field("phone") phone: String?): Call<Result<Any>>

    @POST("sys/user/logout")
    fun logout(): Call<Result<Any>>

    /** The reply is not read; any body is accepted. */
    @POST("sys/token/device/clear")
    fun clearToken(): Call<Any>

    /**
     * Same path as the no-argument clearToken, but form-encoded with a type field and parsed into
     * the envelope; passing an Int selects this overload.
     */
    @FormUrlEncoded
    @POST("sys/token/device/clear")
    fun clearToken(@Field("type") type: Int): Call<Result<Any>>

    /**
     * A null deviceToken is left out of the form, so the request then has no deviceToken field at
     * all rather than an empty one.
     */
    @FormUrlEncoded
    @POST("saveToken")
    fun saveToken(@Field("deviceToken") deviceToken: String?): Call<Result<Any>>

    /** The user comes back in the envelope's `user`; right after login the token is passed in. */
    @GET("userInfoOld")
    fun userInfoOld(@Header("token") token: String? = null): Call<Result<Any>>

    /**
     * The data is typed as User, and there is no token header parameter here, unlike userInfoOld
     * and getPersonalInfo.
     */
    @GET("userInfo")
    fun userInfo(): Call<Result<User>>

    /**
     * When token is null, the default, this parameter adds no token header; a value is sent as the
     * token header for this call only.
     */
    @GET("getPersonalInfo")
    fun getPersonalInfo(@Header("token") token: String? = null): Call<Result<User>>

    @GET("systemUserInfo")
    fun systemUserInfo(): Call<Result<User>>

    /**
     * Every field defaults to null, and null fields are omitted, so only the arguments given are
     * sent: updateUser(nickName = "a") posts just nickName=a. sex goes as its decimal text.
     */
    @FormUrlEncoded
    @POST("updateUser")
    fun updateUser(@Field("name") name: String? = null, @Field("sex") sex: Int? = null,
                   @Field("employeeId") employeeId: String? = null, @Field("email") email: String? = null,
                   @Field("nickName") nickName: String? = null): Call<Result<Any>>

    /**
     * The request object is serialized whole as the body by the configured Retrofit converter, not
     * as form fields.
     */
    @POST("updatePersonalInfo")
    fun updatePersonalInfo(@Body request: UpdatePersonalInfoRequest): Call<Result<Any>>

    /**
     * A null password is dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("changePassword")
    fun changePassword(@Field("oldPassword") oldPassword: String?, @Field("newPassword") newPassword: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("forgetPasswordRequestCode")
    fun forgetPasswordRequestCode(@Field("phone") phone: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("forgetPasswordCodeEquals")
    fun forgetPasswordCodeEquals(@Field("phone") phone: String?, @Field("code") code: String?): Call<Result<Any>>

    /**
     * Shares its path with the token overload below, which names the field mobile instead of
     * phone. A two-argument call such as forgetPassword(p, pw) can only match this one, because
     * the other needs password after its defaulted token; reaching the other takes three arguments
     * or named ones.
     */
    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgetPassword(@Field("phone") phone: String?, @Field("password") password: String?): Call<Result<Any>>

    /** After a code login: the token of that login and the new password. */
    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgetPassword(@Header("token") token: String? = null, @Field("mobile") mobile: String?,
                       @Field("password") password: String?): Call<Result<Any>>

    /**
     * Eleven fields, of which only wxUid and wxOpenId have defaults, so every other argument must
     * be given, even if null; null ones are left out of the form.
     */
    @FormUrlEncoded
    @POST("register")
    fun register(@Field("phone") phone: String?, @Field("password") password: String?, @Field("no") no: String?,
                 @Field("name") name: String?, @Field("inviteCode") inviteCode: String?, @Field("clazz") clazz: String?,
                 @Field("sex") sex: Int?, @Field("nickName") nickName: String?, @Field("schoolId") schoolId: Long?,
                 @Field("wxUid") wxUid: String? = null, @Field("wxOpenId") wxOpenId: String? = null): Call<Result<Any>>

    @FormUrlEncoded
    @POST("registerCode")
    fun registerCode(@Field("phone") phone: String?): Call<Result<Any>>

    /**
     * The data is a Boolean. schoolId goes as a Long here, as in login, whereas appTeacherValidate
     * takes it as a String.
     */
    @FormUrlEncoded
    @POST("registerValidate")
    fun registerValidate(@Field("inviteCode") inviteCode: String?, @Field("code") code: String?,
                         @Field("phone") phone: String?, @Field("schoolId") schoolId: Long?): Call<Result<Boolean>>

    /**
     * [captcha] carries the captcha key of the captcha image reply, under the name that reply gave
     * (empty before any image was asked for).
     */
    @FormUrlEncoded
    @POST("registeredByPhone")
    fun registeredByPhone(@Field("mobile") mobile: String?, @Field("code") code: String?,
                          @Field("password") password: String?, @Field("captchaText") captchaText: String?,
                          @FieldMap captcha: Map<String, String>): Call<Result<Any?>>

    /**
     * Replies with an Int in the envelope, unlike registerCode and appTeacherSendCode, which reply
     * untyped.
     */
    @FormUrlEncoded
    @POST("sendCodeByRegister")
    fun sendCodeByRegister(@Field("mobile") mobile: String?): Call<Result<Int>>

    @FormUrlEncoded
    @POST("appTeacherSendCode")
    fun appTeacherSendCode(@Field("mobile") mobile: String?): Call<Result<Any>>

    /**
     * schoolId is typed String here, so the caller converts it before the call; a Long 12 and the
     * String "12" produce the same form value.
     */
    @FormUrlEncoded
    @POST("appTeacherValidate")
    fun appTeacherValidate(@Field("schoolId") schoolId: String?, @Field("jobNumber") jobNumber: String?,
                           @Field("mobile") mobile: String?, @Field("captcha") captcha: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("appTeacherSavePass")
    fun appTeacherSavePass(@Field("id") id: String?, @Field("data") data: String?, @Field("mobile") mobile: String?,
                           @Field("password") password: String?, @Field("code") code: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("requestCode")
    fun requestCode(@Field("phone") phone: String?): Call<Result<Any>>

    /**
     * The token header is optional; with the default null, only the phone and code fields go out.
     */
    @FormUrlEncoded
    @POST("updateMobile")
    fun updateMobile(@Field("phone") phone: String?, @Field("code") code: String?,
                     @Header("token") token: String? = null): Call<Result<Any>>

    /**
     * Like updateMobile, takes an optional token header that is omitted when null.
     */
    @FormUrlEncoded
    @POST("requestCodeToNew")
    fun requestCodeToNew(@Field("phone") phone: String?, @Header("token") token: String? = null): Call<Result<Any>>

    @FormUrlEncoded
    @POST("changePhoneCode")
    fun changePhoneCode(@Field("phone") phone: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("verifyOldMobile")
    fun verifyOldMobile(@Field("phone") phone: String?, @Field("code") code: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("sendVerificationCode")
    fun sendVerificationCode(@Field("oldMobile") oldMobile: String?): Call<Result<Any>>

    /**
     * Four form fields; oldMobile and captchaText may be null and are then absent from the form.
     */
    @FormUrlEncoded
    @POST("bindMobile")
    fun bindMobile(@Field("mobile") mobile: String?, @Field("code") code: String?,
                   @Field("oldMobile") oldMobile: String?, @Field("captchaText") captchaText: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("wechatGetCode")
    fun wechatGetCode(@Field("mobile") mobile: String?): Call<Result<Any>>

    /**
     * Takes the openIdKey that wechatHasBind returns, together with the phone and its code; the
     * data comes back as a String.
     */
    @FormUrlEncoded
    @POST("wechatDoBind")
    fun wechatDoBind(@Field("mobile") mobile: String?, @Field("code") code: String?,
                     @Field("openIdKey") openIdKey: String?): Call<Result<String>>

    /** Whether a WeChat user has an account; its openIdKey stands for the user in later calls. */
    @FormUrlEncoded
    @POST("wechatHasBind")
    fun wechatHasBind(@Field("openId") openId: String?): Call<Result<WechatHasBindResponse>>

    /** A WeChat address; the reply has no envelope. */
    @GET
    fun requestWeixinApi(@Url url: String): Call<WeiXinApi>

    /** Any address (the captcha image); the raw reply. */
    @GET
    fun getResponseBody(@Url url: String): Call<ResponseBody>

    /**
     * The data parses into SchoolRollR; schoolId is a Long, while sid is a String.
     */
    @FormUrlEncoded
    @POST("checkSchoolRoll")
    fun checkSchoolRoll(@Field("schoolId") schoolId: Long?, @Field("schoolName") schoolName: String?,
                        @Field("mobile") mobile: String?, @Field("name") name: String?,
                        @Field("sid") sid: String?): Call<Result<SchoolRollR>>

    /**
     * force is a String field, not a Boolean. phone and code default to null and are then not
     * sent, so a plain bind posts only the five device fields.
     */
    @FormUrlEncoded
    @POST("bindDevice")
    fun bindDevice(@Field("uuid") uuid: String?, @Field("model") model: String?, @Field("os") os: String?,
                   @Field("osVersion") osVersion: String?, @Field("force") force: String?,
                   @Field("phone") phone: String? = null, @Field("code") code: String? = null): Call<Result<Any>>

    /**
     * The data is an Int rather than a Boolean, so the caller interprets its values.
     */
    @FormUrlEncoded
    @POST("isBindDevice")
    fun isBindDevice(@Field("uuid") uuid: String?): Call<Result<Int>>

    @FormUrlEncoded
    @POST("rebindDeviceCode")
    fun rebindDeviceCode(@Field("phone") phone: String?): Call<Result<Any>>

    /**
     * Result<Void>: Void has no instances, so the envelope's data can only come back null.
     */
    @FormUrlEncoded
    @POST("uploadAvatar")
    fun uploadAvatar(@Field("resPath") resPath: String?): Call<Result<Void>>

    /**
     * A GET with no arguments; the data is a single String.
     */
    @GET("getUserSig")
    fun getUserSig(): Call<Result<String>>

    // ---- schools, dictionaries, misc ----

    @GET("school/available")
    fun listSchool(): Call<Result<List<School>>>

    /** The central school list, at a fixed address. */
    @GET
    fun listSchool(@Url url: String): Call<Result<List<School>>>

    @GET("getMajorList")
    fun getMajorList(): Call<Result<List<Major>>>

    /**
     * The data is untyped, unlike the typed list from getMajorList.
     */
    @GET("getEducationList")
    fun getEducationList(): Call<Result<Any>>

    @GET("listProvince")
    fun listProvince(): Call<Result<List<Province>>>

    @GET("listHotCity")
    fun listHotCity(): Call<Result<List<City>>>

    /**
     * A null provinceId drops the only field, which leaves an empty form body.
     */
    @FormUrlEncoded
    @POST("listCity")
    fun listCity(@Field("provinceId") provinceId: Int?): Call<Result<List<City>>>

    @GET("listAdvPosition")
    fun listAdvPosition(): Call<Result<List<AdvPosition>>>

    /** Banner statistics; the reply is not read. */
    @FormUrlEncoded
    @POST("reportEvent")
    fun reportEvent(@Field("userId") userId: String, @Field("id") id: Long?, @Field("name") name: String,
                    @Field("dateTime") dateTime: String, @Field("number") number: Long): Call<Any?>

    /**
     * way is a non-null Int and always sent; the other three fields drop out when null.
     */
    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String?, @Field("type") type: String?,
                 @Field("contact") contact: String?, @Field("way") way: Int): Call<Result<Void>>

    @GET("feedbackInfo")
    fun feedbackInfo(): Call<Result<Feedback>>

    /** The newest app version; no envelope. */
    @GET("version")
    fun version(): Call<Version>

    @GET("getUrlByCode")
    fun getUrlByCode(): Call<Result<String>>

    /** A client error report; the reply is not read. */
    @FormUrlEncoded
    @POST("postSiError")
    fun postSiError(@Field("mobile") mobile: String?, @Field("userId") userId: String?,
                    @Field("method") method: String?, @Field("url") url: String?, @Field("params") params: String?,
                    @Field("responseBody") responseBody: String?, @Field("msg") msg: String?): Call<Any>

    // ---- student tasks, enrolment, practice ----

    @FormUrlEncoded
    @POST("listStudentTasks")
    fun listStudentTasks(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<StudentTaskResponse.TaskDetail>>>

    /**
     * Same path as the two-argument version, plus taskId. A null taskId is omitted, so
     * listStudentTasks(1, 20, null) sends exactly the form of listStudentTasks(1, 20).
     */
    @FormUrlEncoded
    @POST("listStudentTasks")
    fun listStudentTasks(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int,
                         @Field("taskId") taskId: Long?): Call<Result<List<StudentTaskResponse.TaskDetail>>>

    /**
     * Sent with only id and parsed as a single StudentTaskResponse.
     */
    @FormUrlEncoded
    @POST("studentTaskDetail")
    fun studentTaskDetail(@Field("id") id: Long?): Call<Result<StudentTaskResponse>>

    /**
     * The added status field changes the reply shape: this overload parses the data as a list of
     * TaskDetail. status is non-null and always sent.
     */
    @FormUrlEncoded
    @POST("studentTaskDetail")
    fun studentTaskDetail(@Field("status") status: Int, @Field("id") id: Long?): Call<Result<List<StudentTaskResponse.TaskDetail>>>

    @FormUrlEncoded
    @POST("studentTaskDetailNew")
    fun studentTaskDetailNew(@Field("taskId") taskId: Long?): Call<Result<TaskDetailResponse>>

    /**
     * Both ids are non-null Longs and always sent; the data stays as raw JsonObject entries for
     * the caller to read.
     */
    @FormUrlEncoded
    @POST("studentTaskConfigDetail")
    fun studentTaskConfigDetail(@Field("taskId") taskId: Long, @Field("groupId") groupId: Long): Call<Result<ArrayList<JsonObject>>>

    /**
     * Form-encoded with taskId and parsed as a list of Task; the overload below posts the same
     * path with a body and another reply type.
     */
    @FormUrlEncoded
    @POST("taskDetail")
    fun taskDetail(@Field("taskId") taskId: Long): Call<Result<List<Task>>>

    /**
     * A body request instead of form fields; passing a TaskDetailRequest selects this overload,
     * and the data becomes a TaskDetailResponse.
     */
    @POST("taskDetail")
    fun taskDetail(@Body request: TaskDetailRequest): Call<Result<TaskDetailResponse>>

    /**
     * The data type is declared nullable, so Kotlin callers must handle a missing data value.
     */
    @FormUrlEncoded
    @POST("taskDetailForApp")
    fun taskDetailForApp(@Field("id") id: Long?): Call<Result<TaskDetailForAppResponse?>>

    @GET("listTopTasks")
    fun listTopTasks(): Call<Result<List<StudentTaskResponse.TaskDetail>>>

    @GET("getEnrollTopTask")
    fun getEnrollTopTask(): Call<Result<GetEnrollTopTaskResponse>>

    @GET("getTopInternshipApply")
    fun getTopInternshipApply(): Call<Result<ApplyListStudentResponse>>

    /**
     * The data parses into ShowPracticeResponse, whose two flags start as false in that class.
     */
    @GET("appShowPractice")
    fun appShowPractice(): Call<Result<ShowPracticeResponse>>

    @FormUrlEncoded
    @POST("applyInfoStudent")
    fun applyInfoStudent(@Field("id") id: Long?): Call<Result<ApplyInfoStudentResponse>>

    /**
     * Takes the task and group as two form fields; enrollTaskSignUp below sends its data as a body
     * object instead.
     */
    @FormUrlEncoded
    @POST("enroll")
    fun enroll(@Field("taskId") taskId: Long?, @Field("groupId") groupId: Long?): Call<Result<Any>>

    @POST("enrollTaskSignUp")
    fun enrollTaskSignUp(@Body param: EnrollTaskSignUpParam): Call<Result<Any>>

    @POST("submitMoreInfo")
    fun submitMoreInfo(@Body param: SupplementStudentInfoParam): Call<Result<Any>>

    /**
     * All six fields are nullable, and each null one is left out of the form, so partial input
     * still posts.
     */
    @FormUrlEncoded
    @POST("fillInfo")
    fun fillInfo(@Field("taskDetailId") taskDetailId: Long?, @Field("groupId") groupId: Long?,
                 @Field("companyName") companyName: String?, @Field("companyAddress") companyAddress: String?,
                 @Field("contactName") contactName: String?, @Field("contactInfo") contactInfo: String?): Call<Result<Any>>

    /**
     * Uses the field name taskGroupId where fillInfo uses groupId; eight nullable fields, each
     * dropped when null.
     */
    @FormUrlEncoded
    @POST("fillTaskForm")
    fun fillTaskForm(@Field("companyName") companyName: String?, @Field("job") job: String?,
                     @Field("address") address: String?, @Field("companyTel") companyTel: String?,
                     @Field("salaryLevel") salaryLevel: String?, @Field("taskId") taskId: Long?,
                     @Field("taskGroupId") taskGroupId: Long?, @Field("companyContact") companyContact: String?): Call<Result<Any>>

    /**
     * taskDetailId is the only non-null parameter, so it is always sent; modeId is an Int and
     * drops out when null.
     */
    @FormUrlEncoded
    @POST("taskChange")
    fun taskChange(@Field("taskTimeRange") taskTimeRange: String?, @Field("contactName") contactName: String?,
                   @Field("contactTel") contactTel: String?, @Field("baseName") baseName: String?,
                   @Field("address") address: String?, @Field("modeId") modeId: Int?,
                   @Field("taskDetailId") taskDetailId: Long): Call<Result<Any>>

    /**
     * The POST with typeId parses into PracticeWay, while the GET overload of the same path takes
     * nothing and parses into PracticeType, so the argument count picks both the HTTP method and
     * the reply type.
     */
    @FormUrlEncoded
    @POST("listPracticeWay")
    fun listPracticeWay(@Field("typeId") typeId: Int?): Call<Result<List<PracticeWay>>>

    @GET("listPracticeWay")
    fun listPracticeWay(): Call<Result<List<PracticeType>>>

    /**
     * taskDetailId defaults to null and is then omitted; pageNo and pageSize are always sent.
     */
    @FormUrlEncoded
    @POST("listAddress")
    fun listAddress(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int,
                    @Field("taskDetailId") taskDetailId: Long? = null): Call<Result<List<Address>>>

    /** Saves a sign-in address picked on the map for a task. */
    @FormUrlEncoded
    @POST("addAddress")
    fun addAddress(@Field("taskId") taskId: Long?, @Field("signName") signName: String?,
                   @Field("lat") lat: Double?, @Field("lng") lng: Double?,
                   @Field("province") province: String?, @Field("city") city: String?,
                   @Field("district") district: String?, @Field("street") street: String?): Call<Result<Any>>

    /**
     * uploadAttaches and submitDoc send their request objects as bodies through the Retrofit
     * converter; neither is form-encoded.
     */
    @POST("uploadAttaches")
    fun uploadAttaches(@Body request: UploadAttachesRequest): Call<Result<Any>>

    @POST("submitDoc")
    fun submitDoc(@Body request: SubmitDocRequest): Call<Result<Any>>

    /**
     * resourceId is non-null, so callers need an id before asking; the data is an UploadResource,
     * the same type the upload calls return.
     */
    @FormUrlEncoded
    @POST("fileInfo")
    fun fileInfo(@Field("resourceId") resourceId: String): Call<Result<UploadResource>>

    /**
     * The body is a GetManualTemplateRequest; the data is a single String.
     */
    @POST("getManualTemplate")
    fun getManualTemplate(@Body request: GetManualTemplateRequest): Call<Result<String>>

    @POST("taskListForManual")
    fun taskListForManual(@Body request: TaskListRequest): Call<Result<List<TaskListItemVO>>>

    @FormUrlEncoded
    @POST("securityProtocolInfo")
    fun securityProtocolInfo(@Field("taskId") taskId: Long?): Call<Result<SecurityProtocol>>

    /**
     * Names the plugin field plugKey, while the manual calls use pluginKey; signSecureProtocol
     * below is keyed by applyId instead of taskId.
     */
    @FormUrlEncoded
    @POST("signSecurityProtocol")
    fun signSecurityProtocol(@Field("resourceId") resourceId: String?, @Field("taskId") taskId: Long?,
                             @Field("plugKey") plugKey: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("signSecureProtocol")
    fun signSecureProtocol(@Field("resourceId") resourceId: String?, @Field("applyId") applyId: Long?): Call<Result<Any>>

    @GET("secureEducationStudentMyList")
    fun secureEducationStudentMyList(): Call<Result<List<SstudAqjyRecordResponse>>>

    @FormUrlEncoded
    @POST("secureEducationStudentDetail")
    fun secureEducationStudentDetail(@Field("id") id: Long?): Call<Result<SecureEducationStudentDetailResponse>>

    @FormUrlEncoded
    @POST("startVideoStatus")
    fun startVideoStatus(@Field("attachId") attachId: String?, @Field("applyId") applyId: Long?): Call<Result<Any>>

    /**
     * watchedMs is a non-null Long and always sent; attachId and applyId take the same form as in
     * startVideoStatus.
     */
    @FormUrlEncoded
    @POST("finishVideoStatus")
    fun finishVideoStatus(@Field("attachId") attachId: String?, @Field("applyId") applyId: Long?,
                          @Field("watchedMs") watchedMs: Long): Call<Result<Any>>

    // ---- teacher tasks and pickers ----

    @FormUrlEncoded
    @POST("listTasks")
    fun listTasks(@Field("type") type: Int?, @Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Task>>>

    /**
     * Sends an EditTaskRequest body rather than form fields; the reply is untyped.
     */
    @POST("editTask")
    fun editTask(@Body request: EditTaskRequest): Call<Result<Any>>

    /**
     * selectApproveTasks, selectScoreTasks and selectSignTasks share one shape: a required Int
     * type, with a list of Task back.
     */
    @FormUrlEncoded
    @POST("selectApproveTasks")
    fun selectApproveTasks(@Field("type") type: Int): Call<Result<List<Task>>>

    @FormUrlEncoded
    @POST("selectScoreTasks")
    fun selectScoreTasks(@Field("type") type: Int): Call<Result<List<Task>>>

    @FormUrlEncoded
    @POST("selectSignTasks")
    fun selectSignTasks(@Field("type") type: Int): Call<Result<List<Task>>>

    /**
     * manualName may be null and is then left out, while type is always sent.
     */
    @FormUrlEncoded
    @POST("listTasksForManual")
    fun listTasksForManual(@Field("type") type: Int, @Field("manualName") manualName: String?): Call<Result<List<Task>>>

    /**
     * A GET without parameters; the data parses as a list of Attach.
     */
    @GET("listAttach")
    fun listAttach(): Call<Result<List<Attach>>>

    /**
     * A POST with a RequestTeacher body and an untyped reply, so the caller parses the data
     * itself.
     */
    @POST("listTeacher")
    fun listTeacher(@Body request: RequestTeacher): Call<Result<Any>>

    @GET("sessionUserNodeTreeList")
    fun sessionUserNodeTreeList(): Call<Result<List<SchoolNode>>>

    /**
     * nodeId is a Long here, while listNodeTree, listStudent and the contact calls take node ids
     * as Strings.
     */
    @FormUrlEncoded
    @POST("sessionNodeUserList")
    fun sessionNodeUserList(@Field("nodeId") nodeId: Long?): Call<Result<List<SchoolUser>>>

    @FormUrlEncoded
    @POST("searchTeacher")
    fun searchTeacher(@Field("keyword") keyword: String?): Call<Result<List<SchoolUser>>>

    /**
     * index defaults to null and is then omitted; listUnSubmitSummaryStudents below has the same
     * shape without index.
     */
    @FormUrlEncoded
    @POST("listUnSubmitLogStudents")
    fun listUnSubmitLogStudents(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int,
                                @Field("pageSize") pageSize: Int, @Field("index") index: Int? = null): Call<Result<List<Student>>>

    @FormUrlEncoded
    @POST("listUnSubmitSummaryStudents")
    fun listUnSubmitSummaryStudents(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int,
                                    @Field("pageSize") pageSize: Int): Call<Result<List<Student>>>

    /** The students of an organization node. */
    /** A node of the school's organization tree with its children; a null [nodeId] gives the roots. */
    @FormUrlEncoded
    @POST("listNodeTree")
    fun listNodeTree(@Field("nodeId") nodeId: String?): Call<Result<RootNodeData>>

    /**
     * nodeId is a nullable String; null drops the only field and sends an empty form.
     */
    @FormUrlEncoded
    @POST("listStudent")
    fun listStudent(@Field("nodeId") nodeId: String?): Call<Result<List<Student>>>

    @FormUrlEncoded
    @POST("listTaskStudent")
    fun listTaskStudent(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int,
                        @Field("pageSize") pageSize: Int): Call<Result<List<Student>>>

    @GET("getManualTypeList")
    fun getManualTypeList(): Call<Result<List<PracticeManualType>>>

    /**
     * The MarkReadAllRequest goes as the body; the reply is untyped.
     */
    @POST("markReadAll")
    fun markReadAll(@Body request: MarkReadAllRequest): Call<Result<Any>>

    // ---- essays, logs, summaries, manuals ----

    @FormUrlEncoded
    @POST("listSelections")
    fun listSelections(@Field("type") type: Int?, @Field("page") page: Int, @Field("pageSize") pageSize: Int,
                       @Field("orderByString") orderByString: String?, @Field("orderByType") orderByType: String?): Call<Result<List<Selection>>>

    /**
     * Same path as the overload above that starts with type. This one has no type and parses into
     * Essay instead of Selection; four arguments select it, and five select the other. Both page
     * with the field name page, not pageNo.
     */
    @FormUrlEncoded
    @POST("listSelections")
    fun listSelections(@Field("page") page: Int, @Field("pageSize") pageSize: Int,
                       @Field("orderByString") orderByString: String?, @Field("orderByType") orderByType: String?): Call<Result<List<Essay>>>

    /**
     * Two Ints, id and mode, parse into Selection; the overload below takes a nullable Long refId
     * and a String type and parses into Essay.
     */
    @FormUrlEncoded
    @POST("selectionDetail")
    fun selectionDetail(@Field("id") id: Int, @Field("mode") mode: Int): Call<Result<Selection>>

    @FormUrlEncoded
    @POST("selectionDetail")
    fun selectionDetail(@Field("refId") refId: Long?, @Field("type") type: String?): Call<Result<Essay>>

    /**
     * listMyLogs and listMySummarys page with pageNo, unlike listMyManual below, which uses page
     * and size.
     */
    @FormUrlEncoded
    @POST("listMyLogs")
    fun listMyLogs(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Selection>>>

    @FormUrlEncoded
    @POST("listMySummarys")
    fun listMySummarys(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Selection>>>

    /**
     * pluginKey is sent as given and dropped when null; the data parses into Essay, the same type
     * listTeacherManual returns.
     */
    @FormUrlEncoded
    @POST("listMyManual")
    fun listMyManual(@Field("taskId") taskId: Long?, @Field("page") page: Int, @Field("size") size: Int,
                     @Field("pluginKey") pluginKey: String?): Call<Result<List<Essay>>>

    /** The manuals of one plugin type handed in to the teacher; [status] 0 not yet reviewed, 1 reviewed. */
    @FormUrlEncoded
    @POST("listTeacherManual")
    fun listTeacherManual(@Field("pluginKey") pluginKey: String?, @Field("status") status: Int, @Field("taskId") taskId: Long?,
                          @Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("index") index: Int?): Call<Result<List<Essay>>>

    @GET("myManual")
    fun myManual(): Call<Result<List<ManualData>>>

    /**
     * status is always sent, and orderBy and order drop out when null; listLogs and listSummary
     * share this shape and parse into LogsAndSummary.
     */
    @FormUrlEncoded
    @POST("listLogs")
    fun listLogs(@Field("taskId") taskId: Long?, @Field("status") status: Int, @Field("pageNo") pageNo: Int,
                 @Field("pageSize") pageSize: Int, @Field("orderBy") orderBy: String?, @Field("order") order: String?): Call<Result<List<LogsAndSummary>>>

    @FormUrlEncoded
    @POST("listSummary")
    fun listSummary(@Field("taskId") taskId: Long?, @Field("status") status: Int, @Field("pageNo") pageNo: Int,
                    @Field("pageSize") pageSize: Int, @Field("orderBy") orderBy: String?, @Field("order") order: String?): Call<Result<List<LogsAndSummary>>>

    /**
     * score is an Int here, and logMark has no Float overload, unlike summaryMark below.
     */
    @FormUrlEncoded
    @POST("logMark")
    fun logMark(@Field("id") id: Long?, @Field("score") score: Int, @Field("comment") comment: String?): Call<Result<Any>>

    /**
     * Two overloads share the path: this one takes an Int score, the next a Float?.
     * summaryMark(id, 85, c) selects this one and sends score=85, while summaryMark(id, 85f, c)
     * sends score=85.0, and a null Float drops score from the form.
     */
    @FormUrlEncoded
    @POST("summaryMark")
    fun summaryMark(@Field("id") id: Long?, @Field("score") score: Int, @Field("comment") comment: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("summaryMark")
    fun summaryMark(@Field("id") id: Long?, @Field("score") score: Float?, @Field("comment") comment: String?): Call<Result<Any>>

    /**
     * journalMark, journalWeekMark, summaryMonthMark and manualMark take Float? scores, so 4.5f
     * goes as 4.5 and null leaves score out.
     */
    @FormUrlEncoded
    @POST("journalMark")
    fun journalMark(@Field("id") id: Long?, @Field("score") score: Float?, @Field("comment") comment: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("journalWeekMark")
    fun journalWeekMark(@Field("id") id: Long?, @Field("score") score: Float?, @Field("comment") comment: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("summaryMonthMark")
    fun summaryMonthMark(@Field("id") id: Long?, @Field("score") score: Float?, @Field("comment") comment: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("manualMark")
    fun manualMark(@Field("id") id: Long?, @Field("score") score: Float?, @Field("comment") comment: String?): Call<Result<Any>>

    /**
     * journalRead through manualRead each send only the id; a null id leaves the form empty.
     */
    @FormUrlEncoded
    @POST("journalRead")
    fun journalRead(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("journalWeekRead")
    fun journalWeekRead(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("summaryRead")
    fun summaryRead(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("summaryMonthRead")
    fun summaryMonthRead(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("manualRead")
    fun manualRead(@Field("id") id: Long?): Call<Result<Any>>

    /**
     * For each pushExcellent call, flag is a required Int and the data is an Int.
     */
    @FormUrlEncoded
    @POST("pushExcellentLog")
    fun pushExcellentLog(@Field("id") id: Long?, @Field("flag") flag: Int): Call<Result<Int>>

    @FormUrlEncoded
    @POST("pushExcellentJournalWeek")
    fun pushExcellentJournalWeek(@Field("id") id: Long?, @Field("flag") flag: Int): Call<Result<Int>>

    @FormUrlEncoded
    @POST("pushExcellentSummary")
    fun pushExcellentSummary(@Field("id") id: Long?, @Field("flag") flag: Int): Call<Result<Int>>

    @FormUrlEncoded
    @POST("pushExcellentSummaryMonth")
    fun pushExcellentSummaryMonth(@Field("id") id: Long?, @Field("flag") flag: Int): Call<Result<Int>>

    @FormUrlEncoded
    @POST("pushExcellentManual")
    fun pushExcellentManual(@Field("id") id: Long?, @Field("flag") flag: Int): Call<Result<Int>>

    /**
     * draftId may be null; commitTime is a nullable Long, sent as its decimal digits or dropped
     * when null.
     */
    @FormUrlEncoded
    @POST("saveJournal")
    fun saveJournal(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long?,
                    @Field("commitTime") commitTime: Long?, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("saveJournalWeek")
    fun saveJournalWeek(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long?, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("saveSummary")
    fun saveSummary(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long?, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("saveSummaryMonth")
    fun saveSummaryMonth(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long?, @Field("html") html: String?): Call<Result<Any>>

    /**
     * Like saveJournal without commitTime but with pluginKey added; null fields are omitted.
     */
    @FormUrlEncoded
    @POST("saveManual")
    fun saveManual(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long?, @Field("html") html: String?,
                   @Field("pluginKey") pluginKey: String?): Call<Result<Any>>

    /**
     * The html version, in which taskId is a non-null Long and always sent. The overload below
     * posts to the same path with resourceId instead of draftId and html, and takes three
     * arguments to this one's four.
     */
    @FormUrlEncoded
    @POST("submitJournal")
    fun submitJournal(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long,
                      @Field("commitTime") commitTime: Long?, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("submitJournal")
    fun submitJournal(@Field("taskId") taskId: Long?, @Field("commitTime") commitTime: Long?,
                      @Field("resourceId") resourceId: String?): Call<Result<Any>>

    /**
     * Three arguments select the html overload and two select the resourceId one; the html version
     * requires taskId, while the other lets it be null.
     */
    @FormUrlEncoded
    @POST("submitJournalWeek")
    fun submitJournalWeek(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("submitJournalWeek")
    fun submitJournalWeek(@Field("taskId") taskId: Long?, @Field("resourceId") resourceId: String?): Call<Result<Any>>

    /**
     * Same split as submitJournalWeek: three arguments for html, with a required taskId, and two
     * for resourceId.
     */
    @FormUrlEncoded
    @POST("submitSummary")
    fun submitSummary(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("submitSummary")
    fun submitSummary(@Field("taskId") taskId: Long?, @Field("resourceId") resourceId: String?): Call<Result<Any>>

    /**
     * Same split again: three arguments for html, two for resourceId.
     */
    @FormUrlEncoded
    @POST("submitSummaryMonth")
    fun submitSummaryMonth(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long, @Field("html") html: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("submitSummaryMonth")
    fun submitSummaryMonth(@Field("taskId") taskId: Long?, @Field("resourceId") resourceId: String?): Call<Result<Any>>

    /**
     * In the html overload, pluginKey comes fourth, after html; in the resourceId overload below,
     * it comes second, after taskId.
     */
    @FormUrlEncoded
    @POST("submitManual")
    fun submitManual(@Field("draftId") draftId: Long?, @Field("taskId") taskId: Long, @Field("html") html: String?,
                     @Field("pluginKey") pluginKey: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("submitManual")
    fun submitManual(@Field("taskId") taskId: Long?, @Field("pluginKey") pluginKey: String?,
                     @Field("resourceId") resourceId: String?): Call<Result<Any>>

    /**
     * deleteJournal through deleteManual each post just the id; a null id sends an empty form.
     */
    @FormUrlEncoded
    @POST("deleteJournal")
    fun deleteJournal(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("deleteJournalWeek")
    fun deleteJournalWeek(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("deleteSummary")
    fun deleteSummary(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("deleteSummaryMonth")
    fun deleteSummaryMonth(@Field("id") id: Long?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("deleteManual")
    fun deleteManual(@Field("id") id: Long?): Call<Result<Any>>

    /**
     * All four remind calls post the same OneRemindRequest body to different paths and get a
     * Boolean in the envelope.
     */
    @POST("oneRemindLog")
    fun oneRemindLog(@Body request: OneRemindRequest): Call<Result<Boolean>>

    @POST("oneRemindSummary")
    fun oneRemindSummary(@Body request: OneRemindRequest): Call<Result<Boolean>>

    @POST("remindListLog")
    fun remindListLog(@Body request: OneRemindRequest): Call<Result<Boolean>>

    @POST("remindListSummary")
    fun remindListSummary(@Body request: OneRemindRequest): Call<Result<Boolean>>

    /** [peerId] and [commentRefId] are -1 for a comment on the essay itself. */
    @FormUrlEncoded
    @POST("comment")
    fun comment(@Field("pluginKey") pluginKey: String?, @Field("refId") refId: Long, @Field("peerId") peerId: Int?,
                @Field("content") content: String?, @Field("studentId") studentId: String,
                @Field("commentRefId") commentRefId: Int?): Call<Result<Comment?>>

    /**
     * The type-and-Int overload of comment. Kotlin tells the two apart by the first argument,
     * since an Int type cannot match the String? pluginKey. Its data is declared non-nullable
     * Comment, though generic nullability is not checked at runtime.
     */
    @FormUrlEncoded
    @POST("comment")
    fun comment(@Field("type") type: Int, @Field("refId") refId: Int, @Field("peerId") peerId: Int?,
                @Field("content") content: String?, @Field("studentId") studentId: String,
                @Field("commentRefId") commentRefId: Int?): Call<Result<Comment>>

    /**
     * Pages with pageNumber, not pageNo; refId is a Long, matching the pluginKey versions of
     * comment and like.
     */
    @FormUrlEncoded
    @POST("listComment")
    fun listComment(@Field("pluginKey") pluginKey: String?, @Field("refId") refId: Long,
                    @Field("pageNumber") pageNumber: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Comment>>>

    /**
     * Int type and Int refId, the pair the other overloads of comment, like, unlike and countLike
     * use.
     */
    @FormUrlEncoded
    @POST("listComment")
    fun listComment(@Field("type") type: Int, @Field("refId") refId: Int,
                    @Field("pageNumber") pageNumber: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Comment>>>

    /**
     * A literal null first argument resolves here, because null fits String? but not Int:
     * like(null, 5L, s) posts refId=5 with pluginKey omitted.
     */
    @FormUrlEncoded
    @POST("like")
    fun like(@Field("pluginKey") pluginKey: String?, @Field("refId") refId: Long, @Field("studentId") studentId: String?): Call<Result<Void>>

    @FormUrlEncoded
    @POST("like")
    fun like(@Field("type") type: Int, @Field("refId") refId: Int, @Field("studentId") studentId: String?): Call<Result<Void>>

    @FormUrlEncoded
    @POST("unlike")
    fun unlike(@Field("pluginKey") pluginKey: String?, @Field("refId") refId: Long): Call<Result<Void>>

    @FormUrlEncoded
    @POST("unlike")
    fun unlike(@Field("type") type: Int, @Field("refId") refId: Int): Call<Result<Void>>

    /**
     * The data is the Int count; the two overloads split the same way as for like.
     */
    @FormUrlEncoded
    @POST("countLike")
    fun countLike(@Field("pluginKey") pluginKey: String?, @Field("refId") refId: Long): Call<Result<Int>>

    @FormUrlEncoded
    @POST("countLike")
    fun countLike(@Field("type") type: Int, @Field("refId") refId: Int): Call<Result<Int>>

    /** Answers a share address. */
    @FormUrlEncoded
    @POST("share")
    fun share(@Field("id") id: String?, @Field("pluginKey") pluginKey: String?): Call<Result<String>>

    /**
     * A body request; the list inside the envelope is declared nullable.
     */
    @POST("listTitles")
    fun listTitles(@Body request: TitleRequest): Call<Result<List<Essay>?>>

    /**
     * Parses into NotifyList rather than a plain list, unlike the other paged calls nearby.
     */
    @FormUrlEncoded
    @POST("listNotify")
    fun listNotify(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<NotifyList>>

    @FormUrlEncoded
    @POST("thumbUpAndCommentList")
    fun thumbUpAndCommentList(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<CommentAndLike>>>

    /**
     * No fields and no body parameter, so Retrofit sends an empty POST body; the same holds for
     * userReadRecentListComment.
     */
    @POST("userReadRecentListThumbup")
    fun userReadRecentListThumbup(): Call<Result<Any>>

    @POST("userReadRecentListComment")
    fun userReadRecentListComment(): Call<Result<Any>>

    // ---- scores and practice credits ----

    @FormUrlEncoded
    @POST("addScore")
    fun addScore(@Field("taskId") taskId: Long?, @Field("score") score: Int?, @Field("resourceIds") resourceIds: String?): Call<Result<Any>>

    /**
     * id is a non-null Long and always sent, while deleteIds defaults to null and is then omitted.
     * resourceIds and deleteIds are single String fields, so any list must be joined before the
     * call.
     */
    @FormUrlEncoded
    @POST("editScore")
    fun editScore(@Field("id") id: Long, @Field("taskId") taskId: Long?, @Field("score") score: Int?,
                  @Field("resourceIds") resourceIds: String?, @Field("deleteIds") deleteIds: String? = null): Call<Result<Any>>

    /**
     * The data parses into Approve, the same type approveDetail and findMyCheck return.
     */
    @FormUrlEncoded
    @POST("getScoreAuditResult")
    fun getScoreAuditResult(@Field("taskDetailId") taskDetailId: Long?): Call<Result<Approve>>

    /**
     * studentId and version are required parameters but nullable, and index defaults to null; each
     * null is dropped from the form.
     */
    @FormUrlEncoded
    @POST("listScores")
    fun listScores(@Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int,
                   @Field("studentId") studentId: Long?, @Field("version") version: Int?,
                   @Field("index") index: Int? = null): Call<Result<List<Score>>>

    /**
     * score is a non-null Float and always sent, so 90f goes as score=90.0; roleId is nullable.
     */
    @FormUrlEncoded
    @POST("score")
    fun score(@Field("taskId") taskId: Long?, @Field("studentId") studentId: Long?, @Field("score") score: Float,
              @Field("way") way: Int, @Field("roleId") roleId: Long?): Call<Result<Void>>

    /**
     * ways is one String field, so any set of ways is joined by the caller beforehand.
     */
    @FormUrlEncoded
    @POST("remind")
    fun remind(@Field("studentId") studentId: Long?, @Field("taskId") taskId: Long?, @Field("ways") ways: String?): Call<Result<Any>>

    /**
     * The data is a Boolean; index defaults to null and is then left out.
     */
    @FormUrlEncoded
    @POST("remindAllScore")
    fun remindAllScore(@Field("taskId") taskId: Long?, @Field("ways") ways: String?,
                       @Field("index") index: Int? = null): Call<Result<Boolean>>

    /**
     * way is a required Int; the data parses into MyPracticeAndCreditsScoreResponse.
     */
    @FormUrlEncoded
    @POST("listMyPracticeScore")
    fun listMyPracticeScore(@Field("way") way: Int): Call<Result<MyPracticeAndCreditsScoreResponse>>

    @FormUrlEncoded
    @POST("listPracticeNode")
    fun listPracticeNode(@Field("way") way: Int): Call<Result<List<PracticeNode>>>

    /**
     * attachIds is a single String; nodeId and the text fields drop out when null, while way is
     * always sent.
     */
    @FormUrlEncoded
    @POST("savePracticeScore")
    fun savePracticeScore(@Field("way") way: Int, @Field("nodeId") nodeId: Long?, @Field("title") title: String?,
                          @Field("attachIds") attachIds: String?, @Field("description") description: String?): Call<Result<Any>>

    /**
     * Same text fields as savePracticeScore, but addressed by applyId, with no way or nodeId.
     */
    @FormUrlEncoded
    @POST("updatePracticeScoreApplication")
    fun updatePracticeScoreApplication(@Field("applyId") applyId: Long?, @Field("title") title: String?,
                                       @Field("attachIds") attachIds: String?, @Field("description") description: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("applyInfo")
    fun applyInfo(@Field("applyId") applyId: Long?): Call<Result<PracticeScore>>

    // ---- sign-in and inspection ----

    @FormUrlEncoded
    @POST("signIn")
    fun signIn(@Field("taskDetailId") taskDetailId: Long?, @Field("lat") lat: Double?, @Field("lng") lng: Double?,
               @Field("uuid") uuid: String?, @Field("signStatus") signStatus: Int?, @Field("signType") signType: Int?,
               @Field("province") province: String?, @Field("city") city: String?, @Field("district") district: String?,
               @Field("street") street: String?, @Field("model") model: String?, @Field("os") os: String?,
               @Field("osVersion") osVersion: String?, @Field("photoId") photoId: String?,
               @Field("photoPath") photoPath: String?, @Field("signName") signName: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("getSignWay")
    fun getSignWay(@Field("taskDetailId") taskDetailId: Long?): Call<Result<SignInWay>>

    /**
     * lat and lng are Strings here, whereas signIn and checkSignIn send Doubles; the caller
     * chooses the text, which is sent as given.
     */
    @FormUrlEncoded
    @POST("checkFirstSignBind")
    fun checkFirstSignBind(@Field("taskDetailId") taskDetailId: Long?, @Field("lat") lat: String?,
                           @Field("lng") lng: String?): Call<Result<Int>>

    /**
     * The data is an Int rather than a Boolean.
     */
    @FormUrlEncoded
    @POST("isSign")
    fun isSign(@Field("taskDetailId") taskDetailId: Long?): Call<Result<Int>>

    /**
     * time is a nullable Long, omitted when null; the data is a single SignInDetail.
     */
    @FormUrlEncoded
    @POST("signInDetail")
    fun signInDetail(@Field("taskId") taskId: Long?, @Field("time") time: Long?): Call<Result<SignInInfo.SignInDetail>>

    /**
     * month is a String, sent unchanged; the data is a list of SignInDetail.
     */
    @FormUrlEncoded
    @POST("studentSignInfo")
    fun studentSignInfo(@Field("taskId") taskId: Long?, @Field("month") month: String?): Call<Result<List<SignInInfo.SignInDetail>>>

    /**
     * index must be passed but may be null; the data is a whole SignInInfo.
     */
    @FormUrlEncoded
    @POST("signInfo")
    fun signInfo(@Field("taskId") taskId: Long?, @Field("month") month: String?, @Field("index") index: Int?): Call<Result<SignInInfo>>

    /**
     * Seven fields: pageNo and pageSize are always sent, and taskId, state, keyword, queryTime and
     * owner drop out when null.
     */
    @FormUrlEncoded
    @POST("listSignInStudent")
    fun listSignInStudent(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("taskId") taskId: Long?,
                          @Field("state") state: String?, @Field("keyword") keyword: String?,
                          @Field("queryTime") queryTime: String?, @Field("owner") owner: Int?): Call<Result<List<SignInStudent>?>>

    @FormUrlEncoded
    @POST("remindSign")
    fun remindSign(@Field("studentId") studentId: Long?, @Field("taskId") taskId: Long?): Call<Result<Any>>

    /**
     * The reply data is declared nullable Any.
     */
    @FormUrlEncoded
    @POST("remindAllSign")
    fun remindAllSign(@Field("queryTime") queryTime: String?, @Field("taskId") taskId: Long?,
                      @Field("ways") ways: String?): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("handleError")
    fun handleError(@Field("signId") signId: Long?, @Field("status") status: Int): Call<Result<Any>>

    /**
     * status is always sent; reason may be null and is then absent.
     */
    @FormUrlEncoded
    @POST("handlePhoto")
    fun handlePhoto(@Field("signId") signId: Long?, @Field("status") status: Int, @Field("reason") reason: String?): Call<Result<Any>>

    /**
     * Parses into AppSignInList rather than a list.
     */
    @FormUrlEncoded
    @POST("listSignInApproval")
    fun listSignInApproval(@Field("taskId") taskId: Long?, @Field("status") status: Int, @Field("pageNo") pageNo: Int,
                           @Field("pageSize") pageSize: Int, @Field("index") index: Int?): Call<Result<AppSignInList>>

    /**
     * result is a required Int; reason is dropped when null.
     */
    @FormUrlEncoded
    @POST("approvalSignIn")
    fun approvalSignIn(@Field("result") result: Int, @Field("approveId") approveId: Long?,
                       @Field("reason") reason: String?): Call<Result<Any>>

    /**
     * The list in the envelope is declared nullable.
     */
    @FormUrlEncoded
    @POST("listInspections")
    fun listInspections(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Inspection>?>>

    @FormUrlEncoded
    @POST("inspectionDetail")
    fun inspectionDetail(@Field("id") id: Long?): Call<Result<Inspection>>

    /**
     * Posts a NewInspectionRequest body; the reply data is nullable Any.
     */
    @POST("newInspection")
    fun newInspection(@Body request: NewInspectionRequest): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("listInspectionResult")
    fun listInspectionResult(@Field("inspectionId") inspectionId: Long?, @Field("pageNo") pageNo: Int,
                             @Field("pageSize") pageSize: Int): Call<Result<List<InspectionResult>>>

    /**
     * audit is a required Int, always sent.
     */
    @FormUrlEncoded
    @POST("approveResult")
    fun approveResult(@Field("resultId") resultId: Long?, @Field("audit") audit: Int): Call<Result<Any>>

    @FormUrlEncoded
    @POST("findMyCheck")
    fun findMyCheck(@Field("inspectionId") inspectionId: Long?): Call<Result<Approve>>

    /**
     * Eleven fields, of which only photoId has a default, null, and is then not sent.
     */
    @FormUrlEncoded
    @POST("checkSignIn")
    fun checkSignIn(@Field("inspectionId") inspectionId: Long?, @Field("lat") lat: Double?, @Field("lng") lng: Double?,
                    @Field("uuid") uuid: String?, @Field("taskId") taskId: Long?, @Field("checkWay") checkWay: Int?,
                    @Field("province") province: String?, @Field("city") city: String?,
                    @Field("district") district: String?, @Field("street") street: String?,
                    @Field("photoId") photoId: String? = null): Call<Result<Any>>

    // ---- leave, change, approval ----

    @FormUrlEncoded
    @POST("leave")
    fun leave(@Field("start") start: String?, @Field("finish") finish: String?, @Field("reason") reason: String?,
              @Field("taskIds") taskIds: String?, @Field("attachIds") attachIds: String?,
              @Field("type") type: String?): Call<Result<Any>>

    /**
     * The same fields as leave, with applyId first; taskIds and attachIds are single String
     * fields.
     */
    @FormUrlEncoded
    @POST("editLeave")
    fun editLeave(@Field("applyId") applyId: Long?, @Field("start") start: String?, @Field("finish") finish: String?,
                  @Field("reason") reason: String?, @Field("taskIds") taskIds: String?,
                  @Field("attachIds") attachIds: String?, @Field("type") type: String?): Call<Result<Any>>

    /**
     * The data is a single String.
     */
    @GET("getLeaveType")
    fun getLeaveType(): Call<Result<String>>

    /**
     * start and finish are Strings, sent as given.
     */
    @FormUrlEncoded
    @POST("listLeaveTask")
    fun listLeaveTask(@Field("start") start: String?, @Field("finish") finish: String?): Call<Result<List<StudentTaskResponse.TaskDetail>>>

    @FormUrlEncoded
    @POST("listLeave")
    fun listLeave(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Approve>>>

    /** [applyType]: 1 leave, 2 company score, 3 practice change. */
    @FormUrlEncoded
    @POST("listApprove")
    fun listApprove(@Field("applyType") applyType: Int, @Field("taskId") taskId: Long?, @Field("pageNo") pageNo: Int,
                    @Field("pageSize") pageSize: Int, @Field("index") index: Int?): Call<Result<List<Approve>>>

    /**
     * Parses one Approve by applyId. approval below needs a non-null applyUserId, while its
     * nextAudit fields default to null and are then omitted.
     */
    @FormUrlEncoded
    @POST("approveDetail")
    fun approveDetail(@Field("applyId") applyId: Long?): Call<Result<Approve>>

    /** [state]: 1 pass, 2 back, 3 reject; the next auditor only when passing on. */
    @FormUrlEncoded
    @POST("approval")
    fun approval(@Field("applyId") applyId: Long?, @Field("state") state: Int, @Field("remark") remark: String?,
                 @Field("score") score: Int?, @Field("taskId") taskId: Long?, @Field("applyType") applyType: Int?,
                 @Field("applyUserId") applyUserId: Long, @Field("nextAuditUserId") nextAuditUserId: Long? = null,
                 @Field("nextAuditUserName") nextAuditUserName: String? = null): Call<Result<Any>>

    // ---- messages, mail, contacts, IM ----

    @FormUrlEncoded
    @POST("listMessage")
    fun listMessage(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("type") type: Int): Call<Result<List<TaskMessage>>>

    /**
     * Two overloads post to read: read(id) sends only id, and read(id, null) sends the same form,
     * since a null account is omitted.
     */
    @FormUrlEncoded
    @POST("read")
    fun read(@Field("id") id: Long?, @Field("account") account: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("read")
    fun read(@Field("id") id: Long?): Call<Result<Any>>

    /**
     * Five fields: msgId, sender and msgStatus drop out when null, while pageNo and pageSize are
     * always sent.
     */
    @FormUrlEncoded
    @POST("listChatItems")
    fun listChatItems(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("msgId") msgId: Long?,
                      @Field("sender") sender: String?, @Field("msgStatus") msgStatus: Int?): Call<Result<ChatItemResponse>>

    /**
     * All six fields are Strings, including msgId, msgStatus and groupId, so the caller converts
     * numbers to text first; the data is an Int.
     */
    @FormUrlEncoded
    @POST("replyMail")
    fun replyMail(@Field("content") content: String?, @Field("msgId") msgId: String?, @Field("sender") sender: String?,
                  @Field("msgStatus") msgStatus: String?, @Field("title") title: String?,
                  @Field("groupId") groupId: String?): Call<Result<Int>>

    /**
     * sendMail and saveMail post the same Mail object as the body, and each gets an Int back.
     */
    @POST("sendMail")
    fun sendMail(@Body mail: Mail): Call<Result<Int>>

    @POST("saveMail")
    fun saveMail(@Body mail: Mail): Call<Result<Int>>

    /**
     * The inbox list is declared nullable, while listDraftBox and listSendBox declare non-null
     * lists; SendBoxFragment pages listSendBox 48 at a time.
     */
    @FormUrlEncoded
    @POST("listInbox")
    fun listInbox(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Mail>?>>

    @FormUrlEncoded
    @POST("listDraftBox")
    fun listDraftBox(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Mail>>>

    @FormUrlEncoded
    @POST("listSendBox")
    fun listSendBox(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Mail>>>

    /**
     * nodeId is a nullable String; getTaskContacts and searchContact also reply with lists of
     * ContactNode.
     */
    @FormUrlEncoded
    @POST("getStudentOrganizationContacts")
    fun getStudentOrganizationContacts(@Field("nodeId") nodeId: String?): Call<Result<List<ContactNode>>>

    @FormUrlEncoded
    @POST("getTaskContacts")
    fun getTaskContacts(@Field("nodeId") nodeId: String?): Call<Result<List<ContactNode>>>

    @FormUrlEncoded
    @POST("searchContact")
    fun searchContact(@Field("keyword") keyword: String?): Call<Result<List<ContactNode>>>

    /**
     * pageNo and withUserId default to null and are then omitted, so searchMessage(k) sends only
     * keyword.
     */
    @FormUrlEncoded
    @POST("searchMessage")
    fun searchMessage(@Field("keyword") keyword: String?, @Field("pageNo") pageNo: Int? = null,
                      @Field("withUserId") withUserId: String? = null): Call<Result<List<SearchMessage>>>

    /**
     * ids is a single String; block is a required Int.
     */
    @FormUrlEncoded
    @POST("blockUser")
    fun blockUser(@Field("ids") ids: String?, @Field("block") block: Int): Call<Result<Any>>

    @FormUrlEncoded
    @POST("checkRelation")
    fun checkRelation(@Field("identifier") identifier: String?): Call<Result<List<ContactNode>>>

    /**
     * The data is a Boolean.
     */
    @FormUrlEncoded
    @POST("addFriendCheck")
    fun addFriendCheck(@Field("id") id: String?): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("beforeAddFriend")
    fun beforeAddFriend(@Field("identifier") identifier: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("addFriendSuccess")
    fun addFriendSuccess(@Field("identifier") identifier: String?): Call<Result<Any>>

    // ---- jobs, companies, collections, job reports ----

    /** Whether a company has jobs: the first one only. */
    @FormUrlEncoded
    @POST("listJob")
    fun listJob(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("bizId") bizId: Long?): Call<Result<Any>>

    /**
     * The filter overload of listJob. A three-argument call listJob(1, 10, id) matches both
     * overloads, and Kotlin prefers the one that needs no default values, the untyped one above,
     * so at least one named filter such as keyword = k is needed to reach this one. Null filters
     * are left out of the form.
     */
    @FormUrlEncoded
    @POST("listJob")
    fun listJob(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("bizId") bizId: Long?,
                @Field("cityParams") cityParams: String? = null, @Field("careerParams") careerParams: String? = null,
                @Field("salaryUnit") salaryUnit: Int? = null, @Field("minSalary") minSalary: Int? = null,
                @Field("maxSalary") maxSalary: Int? = null, @Field("regular") regular: Int? = null,
                @Field("education") education: Int? = null, @Field("day") day: Int? = null,
                @Field("range") range: Int? = null, @Field("monthCompare") monthCompare: Int? = null,
                @Field("scale") scale: Int? = null, @Field("industryCategoryLink") industryCategoryLink: String? = null,
                @Field("jobCategoryRootId") jobCategoryRootId: String? = null, @Field("keyword") keyword: String? = null,
                @Field("jobSource") jobSource: String? = null): Call<Result<List<Position>>>

    @FormUrlEncoded
    @POST("jobInfo")
    fun jobInfo(@Field("jobId") jobId: Long?): Call<Result<Position>>

    @FormUrlEncoded
    @POST("jobApplied")
    fun jobApplied(@Field("jobId") jobId: Long?): Call<Result<Any>>

    /**
     * resumeUpdateTime is a nullable Long, and resId is a String.
     */
    @FormUrlEncoded
    @POST("applyJob")
    fun applyJob(@Field("jobId") jobId: Long?, @Field("resId") resId: String?, @Field("resumeUpdateTime") resumeUpdateTime: Long?,
                 @Field("content") content: String?): Call<Result<Any>>

    /**
     * flag is a Boolean?, sent as true or false and dropped when null.
     */
    @FormUrlEncoded
    @POST("listMyJob")
    fun listMyJob(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("status") status: Int?,
                  @Field("flag") flag: Boolean?): Call<Result<List<Position>>>

    /**
     * The four filters are nullable and omitted when null.
     */
    @FormUrlEncoded
    @POST("listCompany")
    fun listCompany(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int, @Field("cityParams") cityParams: String?,
                    @Field("industryCategoryLink") industryCategoryLink: String?, @Field("scaleId") scaleId: Int?,
                    @Field("keyword") keyword: String?): Call<Result<List<Company>>>

    @FormUrlEncoded
    @POST("companyDetail")
    fun companyDetail(@Field("id") id: Long?): Call<Result<Company>>

    @FormUrlEncoded
    @POST("listCategory")
    fun listCategory(@Field("bizId") bizId: Long?): Call<Result<List<Category>>>

    @GET("listIndustry")
    fun listIndustry(): Call<Result<List<Industry>>>

    @GET("listCareer")
    fun listCareer(): Call<Result<List<Career>>>

    /**
     * careerId is a non-null Int and always sent.
     */
    @FormUrlEncoded
    @POST("listMoreCareer")
    fun listMoreCareer(@Field("careerId") careerId: Int): Call<Result<List<Career>>>

    /**
     * type is a String here and in the other collect calls.
     */
    @FormUrlEncoded
    @POST("addCollect")
    fun addCollect(@Field("bizId") bizId: Long?, @Field("type") type: String?, @Field("name") name: String?): Call<Result<Any>>

    /** [mode] 1 deletes one; 2 with no id clears all of the type. */
    @FormUrlEncoded
    @POST("delCollect")
    fun delCollect(@Field("bizId") bizId: Long?, @Field("type") type: String?, @Field("mode") mode: Int): Call<Result<Any>>

    /**
     * The data is untyped, so the caller reads the result from the envelope.
     */
    @FormUrlEncoded
    @POST("isCollect")
    fun isCollect(@Field("bizId") bizId: Long?, @Field("type") type: String?): Call<Result<Any>>

    @FormUrlEncoded
    @POST("listCollectCompany")
    fun listCollectCompany(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Company>>>

    @FormUrlEncoded
    @POST("listCollectJob")
    fun listCollectJob(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Call<Result<List<Position>>>

    @GET("getJobTrackingCategory")
    fun getJobTrackingCategory(): Call<Result<GetJobTrackingCategoryResponse>>

    /**
     * Pages with pageNo; the data is an ArrayList of SiCompany.
     */
    @FormUrlEncoded
    @POST("searchBiz")
    fun searchBiz(@Field("keyword") keyword: String?, @Field("pageNo") pageNo: Int): Call<Result<ArrayList<SiCompany>>>

    @GET("getBizCategory")
    fun getBizCategory(): Call<Result<GetJobTrackingCategoryResponse>>

    @GET("queryUserJobTrackingList")
    fun queryUserJobTrackingList(): Call<Result<ArrayList<SiJobReportInfo>>>

    /**
     * Twenty fields: startTime, endTime and counterparts are non-null and always sent, and every
     * other field is dropped when null. attachIds is a single String.
     */
    @FormUrlEncoded
    @POST("insertJobReport")
    fun insertJobReport(@Field("jobCategoryLabel") jobCategoryLabel: String?, @Field("companyName") companyName: String?,
                        @Field("companyCategoryLabel") companyCategoryLabel: String?, @Field("companyCode") companyCode: String?,
                        @Field("companyAddr") companyAddr: String?, @Field("industryPath") industryPath: String?,
                        @Field("industryLabel") industryLabel: String?, @Field("startTime") startTime: Long,
                        @Field("endTime") endTime: Long, @Field("contactName") contactName: String?,
                        @Field("contactMobile") contactMobile: String?, @Field("contactEmail") contactEmail: String?,
                        @Field("careerPath") careerPath: String?, @Field("careerRootPath") careerRootPath: String?,
                        @Field("careerLabel") careerLabel: String?, @Field("jobName") jobName: String?,
                        @Field("salary") salary: String?, @Field("counterparts") counterparts: Int,
                        @Field("protocolNo") protocolNo: String?, @Field("attachIds") attachIds: String?): Call<Result<Any?>>

    /**
     * haveSchoolRecruitmentJob, getResumeCompletionDegree and getTaskMsgForJobTracking are GETs
     * without parameters, each with typed data.
     */
    @GET("haveSchoolRecruitmentJob")
    fun haveSchoolRecruitmentJob(): Call<Result<HaveSchoolRecruitmentJobResponse>>

    @GET("getResumeCompletionDegree")
    fun getResumeCompletionDegree(): Call<Result<GetResumeCompletionDegreeResponse>>

    @GET("getTaskMsgForJobTracking")
    fun getTaskMsgForJobTracking(): Call<Result<GetTaskMsgForJobTrackingResponse>>

    // ---- uploads ----

    /** [bizType] names what the file is for, [bizId] the owner (user, task or message). */
    @Multipart
    @POST("upload")
    fun upload(@Part("bizType") bizType: RequestBody?, @Part("bizId") bizId: RequestBody?,
               @Part file: MultipartBody.Part): Call<Result<UploadResource>>

    @Multipart
    @POST("uploadVideo")
    fun uploadVideo(@Part("bizType") bizType: RequestBody?, @Part("bizId") bizId: RequestBody?,
                    @Part file: MultipartBody.Part): Call<Result<UploadResource>>

    /**
     * Adds a bizKey part between bizType and bizId.
     */
    @Multipart
    @POST("uploadFile")
    fun uploadFile(@Part("bizType") bizType: RequestBody?, @Part("bizKey") bizKey: RequestBody?,
                   @Part("bizId") bizId: RequestBody?, @Part file: MultipartBody.Part): Call<Result<UploadResource>>

    /**
     * fileName takes the place of bizType; the rest matches uploadFile.
     */
    @Multipart
    @POST("uploadFileForPic")
    fun uploadFileForPic(@Part("fileName") fileName: RequestBody?, @Part("bizKey") bizKey: RequestBody?,
                         @Part("bizId") bizId: RequestBody?, @Part file: MultipartBody.Part): Call<Result<UploadResource>>

    /**
     * The parts are named resType and ownerId instead of the biz names; the data is an
     * UploadResource, like the other uploads.
     */
    @Multipart
    @POST("uploadNew")
    fun uploadNew(@Part("resType") resType: RequestBody?, @Part("ownerId") ownerId: RequestBody?,
                  @Part file: MultipartBody.Part): Call<Result<UploadResource>>

    // ---- questionnaires ----

    /** The questionnaire as JSON; QuestionnaireDetailActivity reads it into its internal Questionnaire. */
    @FormUrlEncoded
    @POST("surveyDetail")
    fun surveyDetail(@Field("id") id: Long): Call<Result<JsonObject>>

    /**
     * The answers go as a QuestionnaireRequest body.
     */
    @POST("submitSurvey")
    fun submitSurvey(@Body request: QuestionnaireRequest): Call<Result<Any>>

    // ---- teacher statistics, each for a range of "yyyy-MM-dd" dates ----

    @FormUrlEncoded
    @POST("signPeopleForApp")
    fun signPeopleForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<SignPeopleForApp?>>

    /**
     * A null date is omitted from the form. signPeopleForApp and signInRateForApp declare nullable
     * data, while the statistics calls below declare non-null data.
     */
    @FormUrlEncoded
    @POST("signInRateForApp")
    fun signInRateForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<SignInRateForApp?>>

    @FormUrlEncoded
    @POST("journalCountForApp")
    fun journalCountForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<JournalCountForApp>>

    @FormUrlEncoded
    @POST("earlyWarningForApp")
    fun earlyWarningForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<EarlyWarningForAppResponse>>

    /**
     * registerForApp, companyForApp, tutorForApp and summaryForApp reply with lists, and
     * typeForApp with an ArrayList.
     */
    @FormUrlEncoded
    @POST("registerForApp")
    fun registerForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<List<RegisterForApp>>>

    @FormUrlEncoded
    @POST("companyForApp")
    fun companyForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<List<CompanyForApp>>>

    @FormUrlEncoded
    @POST("tutorForApp")
    fun tutorForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<List<TutorForApp>>>

    @FormUrlEncoded
    @POST("summaryForApp")
    fun summaryForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<List<SummaryForApp>>>

    @FormUrlEncoded
    @POST("typeForApp")
    fun typeForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<ArrayList<TypeForApp>>>

    /**
     * The data is a single ScoreForApp object.
     */
    @FormUrlEncoded
    @POST("scoreForApp")
    fun scoreForApp(@Field("startDate") startDate: String?, @Field("endDate") endDate: String?): Call<Result<ScoreForApp>>
}
