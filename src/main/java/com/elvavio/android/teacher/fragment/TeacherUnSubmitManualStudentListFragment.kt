/*
 * Shows a paged list of students who have not submitted the current task and lets the teacher send
 * them reminders. onActivityCreated sets up the reminder dialog and builds a PageHelper. The
 * PageHelper's load listener requests unsubmitted students by task id, page number and the host
 * activity's selector index. The task field changes only through refresh, which stores it, scrolls
 * to the top and reloads, so the list and the reminder both use the task passed last. After each
 * load, the remind button is shown when the adapter holds students and hidden otherwise.
 */
package com.elvavio.android.teacher.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.OneRemindRequest
import com.lantabex.android.xiyou.teacher.Student
import com.lantabex.android.xiyou.teacher.Task
import com.lantabex.android.xiyou.teacher.TeacherUnSubmitStudentAdapter
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.activity.TeacherManualListActivity

/**
 * 学生未提交列表
 */
class TeacherUnSubmitManualStudentListFragment : BaseFragment() {
    /**
     * Created in onActivityCreated; refresh and the load listener dereference it with !!, so
     * refresh must not run before onActivityCreated.
     */
    private var pageUtil: PageHelper<*>? = null

    /**
     * Its id is sent with both the list request and the reminder; until refresh is called it is
     * null, so a null id is sent.
     */
    private var task: Task? = null

    override fun onGetContentView(): Int {
        return R.layout.fragment_teacher_un_submit_manual_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each click inflates a new dialog, so channel selections do not carry over from one
        // opening to the next.
        requireView().findViewById<LinearLayout>(R.id.remindBtn).setOnClickListener {
            val dialogView =
                layoutInflater.inflate(R.layout.dialog_remind_ways, null, false)

            // Mail is pre-selected and disabled so it cannot be turned off; okBtn adds MAIL_
            // without checking it, to match.
            dialogView.findViewById<TextView>(R.id.mailBtn).run {
                isSelected = true
                isEnabled = false
            }

            // Each optional channel toggles its selected state on tap; okBtn reads these states
            // only when pressed.
            val smsBtn = dialogView.findViewById<TextView>(R.id.smsBtn).apply {
                onClick {
                    isSelected = !isSelected
                }
            }
            val emailBtn = dialogView.findViewById<TextView>(R.id.emailBtn).apply {
                onClick {
                    isSelected = !isSelected
                }
            }
            val wxBtn = dialogView.findViewById<TextView>(R.id.wxBtn).apply {
                onClick {
                    isSelected = !isSelected
                }
            }
            val dialog = AlertDialog.Builder(activity!!)
                .setView(dialogView)
                .show()

            dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            dialog.setCanceledOnTouchOutside(true)

            val closeBtn = dialogView.findViewById<ImageView>(R.id.closeBtn)
            closeBtn.onClick { dialog.dismiss() }

            dialogView.findViewById<TextView>(R.id.okBtn).apply {
                onClick {
                    // Builds a comma-joined list that always starts with MAIL_; for example, SMS
                    // and WeChat selected gives MAIL_,SMS_,WECHAT_, which the split below turns
                    // back into three entries.
                    var remindType = "MAIL_"
                    if (smsBtn.isSelected) {
                        remindType += ",SMS_"
                    }

                    if (emailBtn.isSelected) {
                        remindType += ",EMAIL_"
                    }

                    if (wxBtn.isSelected) {
                        remindType += ",WECHAT_"
                    }

                    // The progress bar is shown before the dialog closes and is dismissed in both
                    // callbacks.
                    ProgressBarHelper.show(activity)
                    dialog.dismiss()
                    // The selected channels go out as the request's sendWays, e.g. MAIL_ and SMS_.
                    Si.service.remindListLog(OneRemindRequest(null, null, task?.id, getIndex()).apply { sendWays.addAll(remindType.split(",")) })
                        .enqueue(object : ResultCallback<Boolean>() {
                            override fun onResponse(result: Result<Boolean>) {
                                ProgressBarHelper.dismiss(activity)
                                // Any result other than data equal to true, including null data,
                                // shows the once-within-24-hours message.
                                if (result.data == true) {
                                    ToastUtils.showShort("提醒成功!")
                                } else {
                                    ToastUtils.showShort("24小时内只能提醒一次!")
                                }
                            }

                            // On failure, the message passed to the callback is shown to the user.
                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(activity)
                            }
                        })
                }
            }

            closeBtn.onClick { dialog.dismiss() }

            dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            dialog.setCanceledOnTouchOutside(true)
        }
        // The adapter receives the selector index as it is when the adapter is created.
        val adapter = TeacherUnSubmitStudentAdapter(getIndex())

        val onLoadListener = object : PageHelper.OnLoadListener<Student> {
            // The page number is read from pageUtil at each call, so PageHelper decides which page
            // is loaded.
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Student>>) {
                Si.service.listUnSubmitLogStudents(
                    task?.id,
                    pageUtil!!.pageNo,
                    48,
                    getIndex(),
                ).enqueue(resultCallback)
            }
        }

        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        pageUtil = PageHelper(
            onLoadListener,
            refreshLayout,
            recyclerView,
            adapter,
            object : PageHelper.OnDataLoadedListener<Student> {
                // Checks the adapter's whole data rather than the page just loaded, so the button
                // stays visible while any student is listed.
                override fun onDataLoaded(data: List<Student>?) {
                    requireView().findViewById<LinearLayout>(R.id.remindBtn).visibility =
                        if (!adapter.data.isNullOrEmpty()) View.VISIBLE else View.GONE
                }
            }
        )
    }

    /**
     * Gives the selector index only when the host is TeacherManualListActivity; otherwise null
     * goes to the adapter and to both requests.
     */
    private fun getIndex(): Int? {
        return if (activity is TeacherManualListActivity) {
            (activity as TeacherManualListActivity).taskSelector.index
        } else null
    }

    /**
     * The task is stored before reloading so the next load and any later reminder use its id.
     */
    fun refresh(task: Task?) {
        this.task = task
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {

            // Scrolls to the first item before reloading so the refreshed list starts at its top.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.scrollToPosition(
                0
            )

            pageUtil!!.refresh()
        }
    }
}
