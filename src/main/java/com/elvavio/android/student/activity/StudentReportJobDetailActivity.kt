/*
 * Shows one job report either as read-only detail, when a JobReportInfo arrives in the intent, or
 * as an editable form whose state lives in params. In form mode each row's click opens a selection
 * or fill-in screen with its own request code from 10001 to 10013. onActivityResult matches that
 * code, stores the returned KEY_DATA in params and copies it into the row's text, and the bind
 * helpers do the same for values from the task prefill. With KEY_LOAD_TASK true, the form is first
 * filled from getTaskMsgForJobTracking, and the screen closes if that call fails. Both modes then
 * attach the upload adapter to the recycler view, with header and footer.
 */
package com.elvavio.android.student.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.model.CareerCategory
import com.elvavio.android.student.model.Company
import com.elvavio.android.student.model.CompanyCategory
import com.elvavio.android.student.model.GetTaskMsgForJobTrackingResponse
import com.elvavio.android.student.model.IndustryCategory
import com.elvavio.android.student.model.JobCategory
import com.elvavio.android.student.model.JobReportInfo
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_report_job_detail.*
import java.util.Calendar
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.singleLine

class StudentReportJobDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or one of another type casts to null, and the form branch runs instead
        // of the detail branch.
        val jobReportInfo = intent.getSerializableExtra("KEY_DATA")
                as? JobReportInfo
        val loadTaskMsg = intent.getBooleanExtra("KEY_LOAD_TASK", false)
        when {
            jobReportInfo != null -> {
                StudentActionBarHelper.init(mThis, "就业详情")

                // Every detail row gets its value as plain text, and a null field leaves that
                // row's text empty.
                setDetailContent(jobCategoryTxt, jobCategoryArr, jobReportInfo.jobCategory?.label)
                setDetailContent(companyNameTxt, companyNameArr, jobReportInfo.company?.name)
                setDetailContent(companyCategoryTxt, companyCategoryArr, jobReportInfo.companyCategory?.label)
                setDetailContent(companyCodeTxt, companyCodeArr, jobReportInfo.companyCode)
                setDetailContent(companyAddTxt, companyAddArr, jobReportInfo.companyAdd)
                setDetailContent(industryCategoryTxt, industryCategoryArr, jobReportInfo.industryCategory?.label)
                // A null start time falls back to 0 millis, so the row shows the formatted epoch
                // date rather than staying blank.
                setDetailContent(startTimeTxt, startTimeArr, TimeUtils.millis2String(
                        jobReportInfo.startTime?.timeInMillis ?: 0L,
                        simpleDateFormat))
                // When end equals start, including when both are null, a fixed label is shown in
                // place of a date.
                setDetailContent(endTimeTxt, endTimeArr, if (jobReportInfo.endTime == jobReportInfo.startTime)
                    "至今" else TimeUtils.millis2String(
                        jobReportInfo.endTime?.timeInMillis ?: 0L,
                        simpleDateFormat))
                setDetailContent(companyContactNameTxt, companyContactNameArr, jobReportInfo.companyContactName)
                setDetailContent(companyContactMobileTxt, companyContactMobileArr, jobReportInfo.companyContactMobile)
                setDetailContent(companyContactEmailTxt, companyContactEmailArr, jobReportInfo.companyContactEmail)
                setDetailContent(careerCategoryTxt, careerCategoryArr, jobReportInfo.careerCategory?.label)
                setDetailContent(careerCategoryTxt, careerCategoryArr, jobReportInfo.careerCategory?.label)
                setDetailContent(jobNameTxt, jobNameArr, jobReportInfo.jobName)
                setDetailContent(salaryTxt, salaryArr, jobReportInfo.salary)
                setDetailContent(counterpartsTxt, counterpartsArr, jobReportInfo.counterparts?.counterpartsTxt)
                setDetailContent(protocolNoTxt, protocolNoArr, jobReportInfo.protocolNo)

                // With no uploaded files the label is made INVISIBLE, which keeps its layout
                // space, and nothing is added to the adapter.
                if (jobReportInfo.upladedFiles.isNotEmpty())
                    adapter.addData(jobReportInfo.upladedFiles as List<Any>)
                else
                    uploadFilesTxt.visibility = View.INVISIBLE
            }

            else -> {

                params.apply {

                    // Each request code passed here must match a branch in onActivityResult, or
                    // the chosen value is never stored.
                    jobCategoryBtn.onClick {
                        StudentSelectIReportJobModelActivity.start(mThis, "就业类别", jobCategory, 10001)
                    }
                    selectCompanyBtn.onClick {
                        StudentSelectCompanyActivity.start(mThis, companyNameTxt.text.toString(), 10002)
                    }
                    companyCategoryBtn.onClick {
                        StudentSelectIReportJobModelActivity.start(mThis, "公司类型", companyCategory, 10003)
                    }
                    companyCodeBtn.onClick {
                        // Every fill-in row passes its current text, a hint, a number and its
                        // request code; the number equals the character count named in the hint,
                        // except for salary, whose hint names none.
                        StudentFillInfoActivity.start(mThis, "社会统一信用代码", companyCodeTxt.text.toString(),
                                "请输入社会统一信用代码，不超过18个字", 18, 10004)
                    }
                    companyAddBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "公司地址", companyAddTxt.text.toString(),
                                "请输入公司地址，不超过100个字", 100, 10005)
                    }
                    industryCategoryBtn.onClick {
                        StudentSelectIReportJobModelActivity.start(mThis, "行业类别", industryCategory, 10006)
                    }
                    companyContactNameBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "单位负责人", companyContactNameTxt.text.toString(),
                                "请输入单位负责人，不超过10个字", 10, 10007)
                    }
                    companyContactMobileBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "联系电话", companyContactMobileTxt.text.toString(),
                                "请输入联系电话，不超过20个字", 20, 10008)
                    }
                    companyContactEmailBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "邮箱", companyContactEmailTxt.text.toString(),
                                "请输入邮箱，不超过50个字", 50, 10009)
                    }
                    careerCategoryBtn.onClick {
                        StudentSelectIReportJobModelActivity.start(mThis, "职位类别", careerCategory, 10010)
                    }
                    jobNameBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "职位名称", jobNameTxt.text.toString(),
                                "请输入职位名称，不超过50个字", 50, 10011)
                    }
                    salaryBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "薪资", salaryTxt.text.toString(),
                                "请输入薪资", 9, 10012)
                    }
                    protocolNoBtn.onClick {
                        StudentFillInfoActivity.start(mThis, "协议书编号", protocolNoTxt.text.toString(),
                                "请输入协议书编号，不超过50个字", 50, 10013)
                    }

                    // The counterparts, start time and end time rows take listener objects built
                    // with this activity instead of inline lambdas.
                    counterpartsBtn.onClick(action = CounterpartsClick(this@StudentReportJobDetailActivity))

                    val startTimeMillis = 0L
                    val minDate = Calendar.getInstance().apply {
                        timeInMillis = startTimeMillis
                    }
                    val maxDate = Calendar.getInstance().apply {
                        set(Calendar.MONTH, Calendar.DECEMBER)
                        set(Calendar.DAY_OF_MONTH, 31)
                    }

                    startTimeBtn.onClick(action = StartTimeClick(this@StudentReportJobDetailActivity))
                    endTimeBtn.onClick(action = EndTimeClick(this@StudentReportJobDetailActivity))

                    // The form's file list starts with one blank UploadFile entry, which is then
                    // handed to the adapter as its data.
                    upladedFiles.add(UploadFile())

                    adapter.setNewData(upladedFiles as List<Any>)
                }

                // One handler serves as the submit action for both titles below.
                val clickHander = StudentReportJobDetailActivityReportClickListener(this)
                when (loadTaskMsg) {

                    true -> {
                        StudentActionBarHelper.init(mThis, "实习转就业", "提交", clickHander)

                        ProgressBarHelper.show(mThis)
                        // A spinner stays up until one of the two callbacks dismisses it.
                        Si.service.getTaskMsgForJobTracking().enqueue(object :
                                ResultCallback<GetTaskMsgForJobTrackingResponse>() {
                            override fun onResponse(result: Result<GetTaskMsgForJobTrackingResponse>) {
                                ProgressBarHelper.dismiss(mThis)
                                // result.data may be null; every field is then read through the
                                // safe calls as null, so the rows are cleared and the company
                                // becomes Company(null, null).
                                result.data.apply {
                                    bindCompanyAdd(this?.address)
                                    // The company is built only from the name, so params.company
                                    // carries no code and companyCode is left untouched.
                                    params.company = Company(this?.baseName, null)
                                    companyNameTxt.text = params.company?.name
                                    bindCompanyContactName(this?.contactName)
                                    bindCompanyContactMobile(this?.contactTel)
                                    bindCompanyContactEmail(this?.contactEmail)
                                }
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(mThis)
                                ToastUtils.showShort(msg)
                                // On failure the screen closes, so the form is never left open
                                // without its prefill.
                                finish()
                            }
                        })
                    }

                    else -> StudentActionBarHelper.init(mThis, "去上报", "提交", clickHander)
                }
            }
        }

        // Runs in both modes; removeFromParent detaches the header and footer from the layout,
        // because an Android view can have only one parent before the adapter can take it.
        adapter.run {
            bindToRecyclerView(recyclerView)
            setHeaderView(header.removeFromParent())
            setFooterView(footer.removeFromParent())
        }
    }

    /**
     * Used only for read-only rows: it allows wrapping for long values and hides the arrow icon.
     */
    private fun setDetailContent(textView: TextView, arrImg: ImageView, content: String?) {
        textView.text = content
        textView.singleLine = false
        arrImg.visibility = View.GONE
    }

    /**
     * Form state that onActivityResult and the bind helpers fill in; it stays empty in detail
     * mode.
     */
    val params = JobReportInfo()
    val adapter = UploadDocAdapter(999)

    /**
     * Canceled or failed results return here, before the adapter or any row sees them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
            } else -> return
        }

        // The adapter sees every OK result first, so codes outside 10001 to 10013 reach only the
        // adapter and fall through the branches below.
        adapter.onActivityResult(requestCode, resultCode, data, 0L)

        when (requestCode) {
            10001 -> {
                params.run {
                    jobCategory = data?.getSerializableExtra("KEY_DATA")
                            as? JobCategory
                    jobCategoryTxt.text = jobCategory?.label
                }
            }

            // Choosing a company also overwrites the code in params and on screen; a later 10004
            // result replaces it again.
            10002 -> {
                params.run {
                    company = data?.getSerializableExtra("KEY_DATA")
                            as? Company
                    companyNameTxt.text = company?.name
                    companyCodeTxt.text = company?.code
                    companyCode = company?.code
                }
            }

            10003 -> {
                params.run {
                    companyCategory = data?.getSerializableExtra("KEY_DATA")
                            as? CompanyCategory
                    companyCategoryTxt.text = companyCategory?.label
                }
            }

            10004 -> {
                params.run {
                    // Fill-in screens return strings, while the selection screens return
                    // Serializable model objects cast with as?, so a wrong type stores null.
                    companyCode = data?.getStringExtra("KEY_DATA")
                    companyCodeTxt.text = companyCode
                }
            }

            10005 -> {
                // Address, contact name and mobile go through the bind helpers, which the task
                // prefill also uses.
                bindCompanyAdd(data?.getStringExtra("KEY_DATA"))
            }

            10006 -> {
                params.run {
                    industryCategory = data?.getSerializableExtra("KEY_DATA")
                            as? IndustryCategory
                    industryCategoryTxt.text = industryCategory?.label
                }
            }

            10007 -> {
                bindCompanyContactName(data?.getStringExtra("KEY_DATA"))
            }

            10008 -> {
                bindCompanyContactMobile(data?.getStringExtra("KEY_DATA"))
            }

            10009 -> {
                params.run {
                    companyContactEmail = data?.getStringExtra("KEY_DATA")
                    companyContactEmailTxt.text = companyContactEmail
                }
            }

            10010 -> {
                params.run {
                    careerCategory = data?.getSerializableExtra("KEY_DATA")
                            as? CareerCategory
                    careerCategoryTxt.text = careerCategory?.label
                }
            }

            10011 -> {
                params.run {
                    jobName = data?.getStringExtra("KEY_DATA")
                    jobNameTxt.text = jobName
                }
            }

            10012 -> {
                params.run {
                    salary = data?.getStringExtra("KEY_DATA")
                    salaryTxt.text = salary
                }
            }

            10013 -> {
                params.run {
                    protocolNo = data?.getStringExtra("KEY_DATA")
                    protocolNoTxt.text = protocolNo
                }
            }
        }
    }

    /**
     * Builds the start date from a three-level picker: opt1 indexes the year, opt2 the month
     * within that year, opt3 the day within that month. Example: yearItems[0]="2020",
     * monthItems[0][2]="3", dayItems[0][2][4]="5" gives YEAR 2020, MONTH 2 and day 5. The month is
     * lowered by one because Calendar months start at 0. Time-of-day fields keep the current time
     * from Calendar.getInstance(). A non-numeric entry makes toInt throw.
     */
    fun setStartTime(yearItems: ArrayList<String>, opt1: Int, monthItems: ArrayList<java.util.ArrayList<String>>, opt2: Int, dayItems: ArrayList<ArrayList<ArrayList<String>>>, opt3: Int) {
        params.startTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, yearItems[opt1].toInt())
            set(Calendar.MONTH, monthItems[opt1][opt2].toInt() - 1)
            set(Calendar.DAY_OF_MONTH, dayItems[opt1][opt2][opt3].toInt())
        }
        // Reads back the Calendar just stored, so the row shows exactly the value kept in params.
        params.startTime?.run {
            startTimeTxt.text = TimeUtils.millis2String(
                    timeInMillis,
                    simpleDateFormat)
        }
    }


    /**
     * Each bind helper writes params first and then shows the stored value, so the screen and
     * params stay in step for both callers.
     */
    private fun bindCompanyAdd(companyAdd: String?) {
        params.companyAdd = companyAdd
        companyAddTxt.text = params.companyAdd
    }

    private fun bindCompanyContactName(companyContactName: String?) {
        params.companyContactName = companyContactName
        companyContactNameTxt.text = params.companyContactName
    }

    private fun bindCompanyContactMobile(companyContactMobile: String?) {
        params.companyContactMobile = companyContactMobile
        companyContactMobileTxt.text = params.companyContactMobile
    }

    private fun bindCompanyContactEmail(companyContactEmail: String?) {
        params.companyContactEmail = companyContactEmail
        companyContactEmailTxt.text = params.companyContactEmail
    }

    /**
     * Layout for the synthetic view properties used throughout, such as jobCategoryTxt and
     * recyclerView.
     */
    override fun onGetContentView(): Int {
        return R.layout.activity_student_report_job_detail
    }

    companion object {
        /**
         * With the defaults, null and false, the screen opens as an empty form titled for a new
         * report with no prefill; passing a report shows it read-only, and loadTask is then
         * ignored.
         */
        fun start(jobReportInfo: JobReportInfo? = null, loadTask: Boolean = false) {
            ActivityUtils.startActivity(
                    bundleOf(
                            "KEY_DATA" to jobReportInfo,
                            "KEY_LOAD_TASK" to loadTask
                    ),
                    StudentReportJobDetailActivity::class.java)
        }
    }
}
