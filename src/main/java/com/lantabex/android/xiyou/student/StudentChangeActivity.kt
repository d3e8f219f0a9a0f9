/*
 * Loads one student task and the practice ways for its type, shows the task group's current mode,
 * time ranges and company details, and lets each be edited through a picker or a child activity.
 * Every edit is compared with the loaded task; a differing value is kept in the matching new*
 * field, and an equal one resets that field to null. After each edit, checkSaveBtn rebinds the
 * save button, which either shows a reminder or sends only the changed fields. The detail request
 * must finish first, because its typeId chooses which ways are fetched.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.OptionsPickerView
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.PracticeWay
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentSelectCompanyActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_change.*
import org.jetbrains.anko.bundleOf

class StudentChangeActivity : BaseActivity() {
    /**
     * Baseline for every comparison. It stays null until both startup requests succeed.
     */
    var task: StudentTaskResponse? = null
    var waysStr = ""
    /**
     * Set only when the time selection returned ranges that differ from the loaded ones. Its
     * taskTimeRange is what save sends.
     */
    var newTaskGroup: StudentTaskResponse.TaskGroup? = null
    /**
     * Like the fields below, null means unchanged, so the value is neither sent nor allows saving.
     */
    var newModeId: Int? = null
    var newBaseName: String? = null
    var newAddress: String? = null
    var newContactName: String? = null
    var newContactTel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_change)
        StudentActionBarHelper.init(mThis, "变更")
        // With no id extra the request is still sent, using -1.
        val id = intent.getLongExtra("id", -1)
        ProgressBarHelper.show(mThis as Activity)
        Si.service.studentTaskDetail(id).enqueue(object : ResultCallback<StudentTaskResponse>(){
            override fun onResponse(result: Result<StudentTaskResponse>) {
                // Nested so the ways request can use the task's typeId, with -1 when the detail is
                // missing.
                Si.service.listPracticeWay(result.data?.detail?.typeId?:-1).enqueue(object : ResultCallback<List<PracticeWay>>(){
                    override fun onResponse(ways: Result<List<PracticeWay>>) {
                        // Assigned only after both calls succeed. A failure in either one shows
                        // the message and closes the screen.
                        task = result.data
                        bind(task!!,ways.data!!)
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }

                })
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }

        })
        // Request codes 666, 777, 888 and 999 pick the branch in onActivityResult that reads each
        // result back.
        company_name.onClick {
            StudentSelectCompanyActivity.start(mThis, company_name.text.toString(), 666)
        }
        company_address.onClick {
            StudentEditInfoActivity.start(mThis as Activity, 3, company_address.text.toString(),777,"单位地址")
        }
        company_contact.onClick {
            StudentEditInfoActivity.start(mThis as Activity, 3, company_contact.text.toString(),888,"单位联系人")
        }
        company_contact_way.onClick {
            StudentEditInfoActivity.start(mThis as Activity, 3, company_contact_way.text.toString(),999,"单位联系方式")
        }
        // At this point all new* fields are null, so save starts in its reminder-only state.
        checkSaveBtn()
    }
    fun bind(data: StudentTaskResponse,ways: List<PracticeWay>){
        way.text = data?.detail?.taskGroup?.modeName
        waysStr = data?.detail?.taskGroup?.modeName?:""

        //时间段循环添加
        bindTimeRanges(data.detail.taskGroup)
        data.detail.taskGroup.baseName.bindTextView(company_name)
        data.detail.taskGroup.address.bindTextView(company_address)
        data.detail.taskGroup.contactName.bindTextView(company_contact)
        data.detail.taskGroup.contactTel.bindTextView(company_contact_way)

        way.onClick {
            // The listener writes modeName into the loaded task group, but compares against its
            // original modeId. Example: loaded modeId 2, picking id 5 gives newModeId 5, and
            // picking id 2 again resets it to null.
            val pvOptions = OptionsPickerView.Builder(mThis, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
                waysStr = ways[options1].name!!
                way.text = waysStr
                data.detail.taskGroup.modeName = ways[options1].name!!
                newModeId = if(data.detail.taskGroup.modeId != ways[options1].id) ways[options1].id else null
                checkSaveBtn()
            }).build()
            // Preselects the current mode by name, falling back to the first entry.
            val pick = getWayPosition(ways,waysStr)
            pvOptions.setSelectOptions(pick);
            pvOptions.setPicker(ways as MutableList<PracticeWay>?)
            pvOptions.show()
        }

        // Passes the latest edited group when one exists, so reopening the selector continues from
        // the previous change.
        time_container.onClick {
            var intent = Intent(mThis,StudentSelectTimeActivity::class.java)
            if(newTaskGroup != null){
                intent.putExtras(bundleOf("TaskGroupInfo" to newTaskGroup))
            }else{
                intent.putExtras(bundleOf("TaskGroupInfo" to task?.detail?.taskGroup))
            }
            startActivityForResult(intent,1000)
        }
    }

    /**
     * Clears the container first so repeated calls don't stack rows. Null ranges leave it empty.
     */
    private fun bindTimeRanges(taskGroup: StudentTaskResponse.TaskGroup) {
        time_container.removeAllViews()
        taskGroup.taskTimeRanges?.forEach { range ->
            val view = this@StudentChangeActivity.layoutInflater.inflate(R.layout.layout_time_range_item, time_container, false)
            view.findViewById<TextView>(R.id.startTime).text = range.startTime
            view.findViewById<TextView>(R.id.finishTime).text = range.endTime
            time_container.addView(view)
        }
    }

    /**
     * Returns the first index whose name equals waysStr. An empty list or no match gives 0.
     */
    fun getWayPosition(ways: List<PracticeWay>,waysStr: String): Int{
        if (ways != null && ways.size > 0) {
            for (i in 0 until ways.size) {
                if (ways[i].name == waysStr) {
                    return i
                }
            }
        }
        return 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child returns here, leaving state and the save binding unchanged.
        if(resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            666->{
                company_name.text = StudentSelectCompanyActivity.getCompany(data)?.name
                // Editing a value back to the loaded one sets the field to null again. If task is
                // still null, any returned text counts as changed.
                newBaseName = if(company_name.text.toString() != task?.detail?.taskGroup?.baseName) company_name.text.toString() else null
            }
            777->{
                company_address.text = data?.getStringExtra("KEY_INFO")
                newAddress = if(company_address.text.toString() != task?.detail?.taskGroup?.address) company_address.text.toString() else null
            }
            888->{
                company_contact.text = data?.getStringExtra("KEY_INFO")
                newContactName = if(company_contact.text.toString() != task?.detail?.taskGroup?.contactName) company_contact.text.toString() else null

            }
            999->{
                company_contact_way.text = data?.getStringExtra("KEY_INFO")
                newContactTel = if(company_contact_way.text.toString() != task?.detail?.taskGroup?.contactTel) company_contact_way.text.toString() else null

            }
            1000->{
                val taskGroup = data?.getSerializableExtra("TaskGroupInfo") as StudentTaskResponse.TaskGroup //变更后的时间段
                val taskTimeRanges = task?.detail?.taskGroup?.taskTimeRanges //变更前的时间段
                // The whole returned group is kept only when its ranges differ. The rows always
                // show what was returned.
                newTaskGroup = if(diffRange(taskGroup?.taskTimeRanges,taskTimeRanges)) taskGroup else null
                bindTimeRanges(taskGroup)
            }
        }
        checkSaveBtn()
    }
    /**
     * Compares ranges as an unordered collection using TimeRange equality. Example: [A,A] against
     * [A,B] has equal sizes and every A is found, so the result is false. Two null lists also give
     * false.
     */
    private fun diffRange(first: ArrayList<StudentTaskResponse.TimeRange>?,second: ArrayList<StudentTaskResponse.TimeRange>?): Boolean{
        if(first?.size != second?.size)
            return true
        first?.forEach {
            if(second?.contains(it) != true){
                return true
            }
        }
        return false
    }

    /**
     * Called after every change. It replaces the click listener instead of enabling or disabling
     * the button.
     */
    fun checkSaveBtn(){
        if(newBaseName == null && newAddress == null && newContactName == null && newContactTel == null
            && newModeId == null && newTaskGroup == null){
            save_btn.onClick {
                ToastUtils.showShort("请变更内容后再保存")
            }
        }else{
            save_btn.onClick {
                ProgressBarHelper.show(mThis as Activity)
                // Unchanged fields go out as null. The task id comes from the loaded detail.
                Si.service.taskChange(newTaskGroup?.taskTimeRange,newContactName,newContactTel,newBaseName,newAddress,newModeId,task?.detail?.id!!).enqueue(object : ResultCallback<Any>(){
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("保存成功")
                        finish()
                    }
                    // On failure the progress bar is dismissed but the screen stays open, so
                    // saving can be retried.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }
                })
            }
        }
    }
}
