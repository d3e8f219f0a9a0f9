/*
 * Shows the student's essays for one practice manual as a paged list, filterable by task. The
 * manual arrives in the launching intent under KEY_MANUAL. StudentPageUtil requests pages through
 * listMyManual, passing the current taskId. A spinner filled from taskListForManual sets taskId
 * and refreshes the list. Two events also refresh the list: returning from the write screen with
 * RESULT_OK, and a posted draft-saved event.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.StudentEssayAdapter
import com.elvavio.android.student.model.MyPracticeManual
import com.elvavio.android.student.model.TaskListItemVO
import com.elvavio.android.student.model.request.TaskListRequest
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.activity_student_log.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class StudentMyEssayActivity : BaseActivity() {

    /**
     * Assigned once in onCreate; the load listener reads its pageNo for every request.
     */
    var pageUtil: StudentPageUtil<Essay>? = null


    companion object {

        /**
         * Puts the manual into the extras under KEY_MANUAL. A null manual reaches onCreate as a
         * missing extra, which shows a toast and finishes.
         */
        fun start(manual: MyPracticeManual?) {
            ActivityUtils.startActivity(bundleOf(KEY_MANUAL to manual), StudentMyEssayActivity::class.java)
        }
    }


    /**
     * Null means no task filter. Set from the spinner, it is read when each page is loaded and
     * when the write screen opens.
     */
    var taskId: Long? = null

    var offset = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lantabex.android.xiyou.R.layout.activity_student_log)

        // A missing extra, or one that is not a MyPracticeManual, shows a toast and finishes; the
        // return stops the rest of setup from running without a manual.
        val manual = intent.getSerializableExtra(KEY_MANUAL) as? MyPracticeManual
            ?: run {
                ToastUtils.showShort("没有查询到手册,请重试!")
                finish()
                return
            }

        //header
        StudentActionBarHelper.init(mThis, manual.manualName)
        // Request code 9999 is what onActivityResult matches to reload the list after writing.
        StudentActionBarHelper.enableRightBtn(mThis, com.lantabex.android.xiyou.R.drawable.ic_newesay) {
            StudentWriteEssayActivity.start(mThis, manual.manualName.toString(), taskId, manual.pluginKey, 9999)
        }


        //body
        val adapter = StudentEssayAdapter()
        adapter.bindToRecyclerView(recyclerView)
        pageUtil = StudentPageUtil(object : StudentPageUtil.OnLoadListener<Essay> {

            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Essay>>) {
                // Pages hold 48 items. taskId is read at call time, so a refresh after a spinner
                // pick loads the filtered list.
                Si.service.listMyManual(taskId, pageUtil!!.pageNo, size = 48, pluginKey = manual.pluginKey).enqueue(resultCallback)
            }

        }, refreshLayout, recyclerView, adapter, object : StudentPageUtil.OnDataLoadedListener<Essay> {

            override fun onDataLoaded(data: List<Essay>?) {
                (data ?: return).forEach {
                }
            }
        })


        val spinner = Spinner(mThis)
        // Choosing the leading placeholder entry gives a null taskId, because it is not a
        // TaskListItemVO, which clears the filter.
        spinner.adapter?.setOnSingleItemClickListener { _, _, position ->
            spinner.dismiss()
            (spinner.adapter?.getItem(position) as Spinner.ISpinnerItem).apply {
                taskName.text = this.title()
                taskId = (this as? TaskListItemVO)?.id
                pageUtil?.refresh()
            }
        }
        filterBtn.onClick {
            spinner.showPopupWindow(taskName)
        }


        //拉取所有任务
        Si.service.taskListForManual(TaskListRequest(manual.pluginKey)).enqueue(object : ResultCallback<List<TaskListItemVO>>() {
            override fun onResponse(result: Result<List<TaskListItemVO>>) {

                // With no tasks, the spinner keeps no data and only a toast is shown.
                if (result.data == null || result.data!!.isEmpty()) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("暂无任务!")
                    return
                }

                // The placeholder entry is put first, so position 0 always means all tasks, and
                // its title becomes the initial label.
                val tasks = arrayListOf<Spinner.ISpinnerItem>(object: Spinner.ISpinnerItem {
                    override fun title(): String {
                        return "所有任务"
                    }
                })
                tasks.addAll(result.data!!)
                spinner.adapter?.setNewData(tasks)
                taskName.text = tasks[0].title()
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }

        })


        // Moves the layout's header view into the adapter, so it scrolls as the list's first row.
        adapter.setHeaderView(header.removeFromParent())

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftSaveSuccess(@Suppress("UNUSED_PARAMETER") event: LogAndSummarySaveDraftSuccess) {
        // Reloads in the background after a draft is saved elsewhere.
        pageUtil?.refreshBackground()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled or failed results never trigger a reload.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            9999 -> {
                pageUtil?.refresh()
            }
        }
    }
}
