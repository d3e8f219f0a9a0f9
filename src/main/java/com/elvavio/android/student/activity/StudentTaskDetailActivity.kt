package com.elvavio.android.student.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.Address
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.SignPointAdapter
import com.elvavio.android.student.adapter.TaskDocumentAdapter
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.fragment.KEY_TASK_DETAIL
import com.elvavio.android.student.fragment.StudentTaskControlBtnFragment
import com.elvavio.android.student.model.DocumentWrapper
import com.elvavio.android.student.model.TaskDetailVO
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import org.jetbrains.anko.bundleOf

/**
 * Action codes, presumably passed under KEY_ACTION.
 */
const val ACTION_SIGN_IN=1
const val ACTION_LEAVE=2
const val ACTION_MANUAL=3
const val ACTION_CHANGE=4
const val KEY_ACTION="KEY_ACTION"

/**
 * Detail of one student task: basic info, sign points, documents to upload, result files and the
 * company score sheet, plus the action menu (StudentTaskControlBtnFragment). KEY_ACTION (1 sign in,
 * 2 leave, 3 manual, 4 change) runs that action once the task has loaded. The loading and the
 * buttons live in TaskDetailCallback, SecurityProtocolCallback, StudentTaskDetailActivityBind1/10,
 * SubmitClickListener and the adapters.
 */
class StudentTaskDetailActivity : BaseActivity() {

    companion object {
        /** action is one of the ACTION_* codes (0 for none); status/statu is the task status known to the caller. */
        fun start(id: Long?, action: Int = 0, status: Int? = null, statu: Int? = null) {
            if (id == null) return
            ActivityUtils.startActivity(
                bundleOf("id" to id, KEY_ACTION to action, "status" to (status ?: statu)),
                StudentTaskDetailActivity::class.java
            )
        }
    }

    var taskId: Long = -1L
    val docAdapter = TaskDocumentAdapter()
    val scoreAdapter = UploadDocAdapter()
    val resultAdapter = UploadDocAdapter()
    val resultAdapterData: List<Any> get() = resultAdapter.data
    private val signPointAdapter = SignPointAdapter()
    private var controlFragment: StudentTaskControlBtnFragment? = null
    // The score or result list whose upload slot opened the picker; null means a document row did.
    private var pickingAdapter: UploadDocAdapter? = null
    // The task's header: TaskDetailCallback moves it into the document list before bind.
    private lateinit var header: View

    override fun onGetContentView(): Int = R.layout.activity_student_task_detail

    override fun onInitView() {
        taskId = intent.getLongExtra("id", -1L)
        header = findViewById(R.id.header)
        StudentActionBarHelper.init(mThis, "任务详情")
        findViewById<RecyclerView>(R.id.documentRecyclerView).layoutManager = LinearLayoutManager(mThis)
        val footer = layoutInflater.inflate(R.layout.layout_task_detail_footer, null)
        docAdapter.addFooterView(footer)
        footer.findViewById<RecyclerView>(R.id.scoreRecyclerView).layoutManager = GridLayoutManager(mThis, 3)
        scoreAdapter.bindToRecyclerView(footer.findViewById(R.id.scoreRecyclerView))
        footer.findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager = GridLayoutManager(mThis, 3)
        resultAdapter.bindToRecyclerView(footer.findViewById(R.id.resultRecyclerView))
        scoreAdapter.onItemViewClickListener = { pickingAdapter = scoreAdapter }
        resultAdapter.onItemViewClickListener = { pickingAdapter = resultAdapter }
        findViewById<RecyclerView>(R.id.signPointRecyclerView).layoutManager = LinearLayoutManager(mThis)
        signPointAdapter.bindToRecyclerView(findViewById(R.id.signPointRecyclerView))
    }

    override fun onInitData() {
        ProgressBarHelper.show(mThis)
        Si.service.studentTaskDetailNew(taskId).enqueue(TaskDetailCallback(this))
    }

    /** Shows the loaded task (called by TaskDetailCallback once the document list is set up). */
    fun bind(task: TaskDetailVO) {
        header.findViewById<TextView>(R.id.taskTitle).text = task.title
        header.findViewById<TextView>(R.id.taskStatus).text = task.style.statusTxt
        header.findViewById<TextView>(R.id.taskStatus).setBackgroundResource(task.style.statusBackground)
        header.findViewById<TextView>(R.id.taskTime).text = "${task.startTimeTxt} ~ ${task.finishTimeTxt}"
        header.findViewById<TextView>(R.id.taskType).text = task.taskType
        header.findViewById<TextView>(R.id.groupName).text = task.groupName
        header.findViewById<TextView>(R.id.taskWay).text = task.taskWay
        header.findViewById<TextView>(R.id.companyName).text = task.companyVO.name
        header.findViewById<TextView>(R.id.teacherNames).text = task.teachers?.joinToString("、") { it.teacherName }

        docAdapter.setNewData(task.docs.map { DocumentWrapper(it) })

        // Status 6 (form to fill in): only the form and its save button are shown.
        header.findViewById<LinearLayout>(R.id.fillFormContainer).visibility =
            if (task.status == 6) View.VISIBLE else View.GONE
        header.findViewById<TextView>(R.id.fillFormSubmit).onClick(action = StudentTaskDetailActivityBind10(this, task))

        val footer = docAdapter.footerLayout
        footer.findViewById<LinearLayout>(R.id.scoreContainer).visibility =
            if (task.scoreInfo != null) View.VISIBLE else View.GONE
        if (task.scoreInfo != null) {
            Si.service.getScoreAuditResult(taskId).enqueue(StudentTaskDetailActivityBind1(this, task))
        }
        footer.findViewById<LinearLayout>(R.id.resultContainer).visibility =
            if (task.resultInfo != null) View.VISIBLE else View.GONE
        task.resultInfo?.let { info ->
            val files = ArrayList<Any>(info.uploadFiles)
            if (files.none { it is UploadFile && it.isEditAble }) files.add(UploadFile())
            resultAdapter.setNewData(files)
            footer.findViewById<TextView>(R.id.submitResult).onClick(action = SubmitClickListener(this))
        }
        // Not started (2) or aborted (5): the upload slots only explain why nothing can be added.
        when (task.status) {
            2 -> resultAdapter.setOnSingleItemClickListener(action = StudentTaskDetailActivityBind12)
            5 -> resultAdapter.setOnSingleItemClickListener(action = TaskEndedClickListener)
        }

        controlFragment = StudentTaskControlBtnFragment().apply {
            arguments = bundleOf(KEY_TASK_DETAIL to task)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.controlContainer, controlFragment!!)
            .commitAllowingStateLoss()
    }

    /** Loads the task's sign-in points. */
    fun loadAddress() {
        Si.service.listAddress(1, 9999, taskId).enqueue(object : ResultCallback<List<Address>>() {
            override fun onResponse(result: Result<List<Address>>) {
                signPointAdapter.setNewData(SiHelper.convertResponseToVO(result.data))
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /** Runs the action the screen was opened for (KEY_ACTION), once the task is loaded. */
    fun onStartAction() {
        val fragment = controlFragment ?: return
        when (intent.getIntExtra(KEY_ACTION, 0)) {
            ACTION_SIGN_IN -> fragment.signIn(taskId)
            ACTION_LEAVE -> fragment.leave(taskId)
            ACTION_MANUAL -> fragment.manual(taskId)
            ACTION_CHANGE -> fragment.change(taskId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val adapter = pickingAdapter
        pickingAdapter = null
        if (adapter == null) docAdapter.onActivityResult(requestCode, resultCode, data)
        else adapter.onActivityResult(requestCode, resultCode, data, taskId)
    }

    override fun onBackPressed() {
        if (controlFragment?.onBackPress() == true) return
        super.onBackPressed()
    }
}
