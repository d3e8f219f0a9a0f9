/*
 * Lists the student's journal entries in mode 0, or summaries in any other mode, with paged
 * loading filtered by a task picked from a spinner popup. The task list is fetched once on create,
 * with an added first entry that has no task id, so choosing it sets taskId back to null. A task
 * choice refreshes the pager, and so does a RESULT_OK return from the write screen under request
 * code 9999. The pager then reloads through onLoad using the current taskId and pageNo. Tapping a
 * row opens its detail screen with the same mode.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Selection
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner
import org.jetbrains.anko.bundleOf
import razerdp.basepopup.BasePopupWindow
import java.io.Serializable

class StudentEssayListActivity : StudentBaseActivity() {

    companion object {
        /**
         * mode defaults to 0, the journal list, and travels as the "mode" extra read in onCreate.
         */
        fun start(mode: Int = 0) {
            ActivityUtils.startActivity(bundleOf("mode" to mode), StudentEssayListActivity::class.java)
        }
    }


    var pageUtil: StudentPageUtil<Selection>? = null
    /**
     * Task filter sent with each page request; it stays null until a real task is chosen, and the
     * added first entry resets it to null.
     */
    var taskId: Long? = null
    var offset: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_log)

        val mode = intent.getIntExtra("mode", 0)

        if (mode == 0) {
            ActionBarUtil.init(mThis!!, "实习日志", "写日志", View.OnClickListener {
                // Request code 9999 ties back to onActivityResult, which refreshes the list when
                // the write screen returns RESULT_OK.
                StudentWriteEssayActivity.start(mThis!!, "日志", null, "JOURNAL", 9999)
            })
        } else {
            ActionBarUtil.init(mThis!!, "实习总结", "写总结", View.OnClickListener {
                StudentWriteEssayActivity.start(mThis!!, "总结", null, "SUMMARY", 9999)
            })
        }



        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mThis)
        val adapter = SelectionAdapter(false, true)
        // The mode is passed along so the detail screen sees the same mode as this list.
        adapter.setOnItemClickListener { _, _, i -> ActivityUtils.startActivity(bundleOf("selection" to adapter.data[i] as Serializable, "mode" to mode), StudentSelectionDetailActivity::class.java) }
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        pageUtil = StudentPageUtil(
                object : StudentPageUtil.OnLoadListener<Selection> {
                    override fun onLoad(isRefresh: Boolean, callback: com.elvavio.android.app.model.ResultCallback<List<Selection>>) {
                        if (mode == 0) {
                            // Each page asks for 40 items for the current taskId at pageUtil's
                            // current pageNo.
                            Si.getInstance().service.listMyLogs(taskId, pageUtil!!.pageNo, 40).enqueue(callback)
                        } else {
                            Si.getInstance().service.listMySummarys(taskId, pageUtil!!.pageNo, 40).enqueue(callback)
                        }
                    }
                },
                findViewById(R.id.refreshLayout),
                findViewById(R.id.recyclerView),
                adapter,
                object : StudentPageUtil.OnDataLoadedListener<Selection> {
                    override fun onDataLoaded(list: List<Selection>?) {
                        for (selection in list.orEmpty()) {
                            // Sets each loaded item's type string to "1" in mode 0 and "2"
                            // otherwise; a null list tags nothing.
                            selection.type = if (mode == 0) 1.toString() else 2.toString()
                        }
                    }
                }
        )


        val popup = Spinner(mThis!!)
        popup.adapter?.let {
            it.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    popup.dismiss()
                    val data = quickAdapter.getItem(i) as Spinner.ISpinnerItem
                    findViewById<TextView>(R.id.task_spinner_title).text = data.title()
                    // The added first entry is not a TaskDetail, so the as? cast gives null and
                    // clears the task filter.
                    taskId = (data as? StudentTaskResponse.TaskDetail)?.id
                    pageUtil?.refresh()
                }
            })
        }

        findViewById<TextView>(R.id.task_spinner_title).setOnClickListener {
            popup.showPopupWindow(findViewById<TextView>(R.id.task_spinner_title))
        }

        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener(){
            override fun onDismiss() {
                findViewById<View>(R.id.popup_shadow).visibility = View.GONE
            }
        })
        // The popup_shadow view becomes visible just before the popup opens and is hidden again on
        // dismiss; returning true lets the popup show.
        popup.setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback{
            override fun onBeforeShow(view: View, anchorView: View, hasShowAnimation: Boolean): Boolean {
                findViewById<View>(R.id.popup_shadow).visibility = View.VISIBLE
                return true
            }
        })


        // Loads up to 9999 tasks from page 1 to fill the spinner.
        Si.getInstance().service.listStudentTasks(1, 9999).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {

            override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                // With no tasks the spinner stays empty and only a toast shows.
                if (result.data == null || (result.data as List<Any>).isEmpty()) {
                    ProgressBarUtil.dismiss(mThis)
                    ToastUtils.showShort("暂无任务!")
                    return
                }
                val taskList = ArrayList<Spinner.ISpinnerItem>()
                val item = object : Spinner.ISpinnerItem {
                    override fun title(): String = "所有任务"
                }
                taskList.add(item)
                // The cast relies on each TaskDetail being an ISpinnerItem; the item click handler
                // casts chosen items back to TaskDetail.
                @Suppress("UNCHECKED_CAST")
                taskList.addAll(result.data as List<Spinner.ISpinnerItem>)



                popup.adapter?.setNewData(taskList)

                // The title starts on the added first entry, which matches taskId's initial null.
                findViewById<TextView>(R.id.task_spinner_title).text = taskList[0].title()

            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarUtil.dismiss(mThis)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK together with request code 9999 reloads the list.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                9999 -> {
                    pageUtil?.refresh()

                }
            }
        }
    }
}
