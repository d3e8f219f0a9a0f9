/*
 * Shows a paged list of students for one sign-in task, filtered by a status passed in the launch
 * extras, with an optional reminder dialog for students not yet signed in. The static start method
 * packs the task id, owner, status key and query date into the extras. onCreate maps the status
 * key to an action-bar title and a numeric status code, then gives a PageHelper a loader that
 * requests 48 students per page with that code. Each loaded page has the code copied onto every
 * student, and tapping a row opens the detail screen for that student. Two event handlers drop a
 * student from the adapter when a HandleError or HandlePhoto event names it.
 */
package com.elvavio.android.teacher.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.HandleError
import com.lantabex.android.xiyou.teacher.HandlePhoto
import com.lantabex.android.xiyou.teacher.SignInStudent
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.adapter.TeacherSignInStudentAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class TeacherSignInListActivity : BaseActivity() {

    companion object {

        /**
         * The extra keys here must match the ones read in onCreate. taskId is read back as a Long
         * and KEY_OWNER as an Int, so these parameter types must stay in step with those reads.
         */
        fun start(taskId: Long, owner: Int, state: String, queryTime: String) {
            ActivityUtils.startActivity(
                bundleOf(
                    "taskId" to taskId,
                    "KEY_STATE" to state,
                    "KEY_TIME" to queryTime,
                    "KEY_OWNER" to owner
                ), TeacherSignInListActivity::class.java
            )
        }
    }

    /**
     * Nullable because the load listener that reads its pageNo is built inside the same expression
     * that creates it; it is assigned once in onCreate.
     */
    private var pageUtil: PageHelper<*>? = null

    /**
     * Shared by the list, the reminder flag and the two event handlers that remove rows.
     */
    private var adapter = TeacherSignInStudentAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_sign_in_student)

        val state = intent.getStringExtra("KEY_STATE")
        val owner = intent.getIntExtra("KEY_OWNER", -1)
        // Status code sent with the list request and stamped on every loaded student
        var sta = -1

        // Maps the status key to a title and a code: UNSIGNIN gives -2, NORMAL 1, PROCESSED 2 and
        // UNAPPROVE 4. ERROR sets a title but leaves the code at -1, and any other key sets no
        // title and uses 0.
        when (state) {
            "SIGNIN_STATE_UNSIGNIN" -> {
                StudentActionBarHelper.init(mThis, "未签到", null, null, false, false)
                val queryTime = intent.getStringExtra("KEY_TIME")
                val now = TimeUtils.millis2String(
                    System.currentTimeMillis(),
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                )
                // The reminder button appears only when the query date equals today formatted as
                // yyyy-MM-dd, so it shows for today's list but not for an earlier date.
                if (queryTime == now) {
                    val view = findViewById<LinearLayout>(R.id.remindBtn)
                    view.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.remindBtn)
                        .onClick {
                            val v =
                                layoutInflater.inflate(R.layout.dialog_remind_ways, null, false)
                            val mailBtn = v.findViewById<TextView>(R.id.mailBtn)
                            val smsBtn = v.findViewById<TextView>(R.id.smsBtn)

                            // Mail is preselected and cannot be toggled, so it is always part of
                            // the reminder channels.
                            mailBtn.isSelected = true;
                            mailBtn.isEnabled = false;

                            val emailBtn = v.findViewById<TextView>(R.id.emailBtn)
                            smsBtn.onClick {
                                smsBtn.isSelected = !smsBtn.isSelected
                            }
                            emailBtn.onClick {
                                emailBtn.isSelected = !emailBtn.isSelected
                            }
                            val wxBtn = v.findViewById<TextView>(R.id.wxBtn)
                            wxBtn.onClick {
                                wxBtn.isSelected = !wxBtn.isSelected
                            }

                            val d = AlertDialog.Builder(mThis).setView(v).show()
                            // Colour 0 is fully transparent, so the dialog layout's own background
                            // shows instead of the default frame.
                            d.window?.setBackgroundDrawable(ColorDrawable(0))
                            d.setCanceledOnTouchOutside(true)
                            val closeBtn = v.findViewById<ImageView>(R.id.closeBtn)
                            closeBtn.onClick {
                                d.dismiss()
                            }
                            val okBtn = v.findViewById<TextView>(R.id.okBtn)
                            okBtn.onClick {
                                // Builds a comma-separated list that starts with MAIL_. For
                                // example, with SMS and WeChat toggled on it becomes
                                // MAIL_,SMS_,WECHAT_.
                                var ways = "MAIL_"

                                if (smsBtn.isSelected) {
                                    ways += ",SMS_"
                                }
                                if (emailBtn.isSelected) {
                                    ways += ",EMAIL_"
                                }
                                if (wxBtn.isSelected) {
                                    ways += ",WECHAT_"
                                }

                                // Both callbacks dismiss the progress indicator, so it is cleared
                                // whether the request succeeds or fails.
                                ProgressBarHelper.show(mThis)
                                d.dismiss()

                                Si.service.remindAllSign(
                                    queryTime,
                                    intent.getLongExtra("taskId", -1),
                                    ways
                                )
                                    .enqueue(object : ResultCallback<Any?>() {
                                        override fun onFailure(code: Int, msg: String) {
                                            ProgressBarHelper.dismiss(mThis)
                                            ToastUtils.showShort(msg)
                                        }

                                        override fun onResponse(result: Result<Any?>) {
                                            ProgressBarHelper.dismiss(mThis)
                                            ToastUtils.showShort("提醒成功!")
                                        }
                                    })
                            }
                        }
                    // Tells the adapter that rows can be reminded; this is set only for today's
                    // unsigned list.
                    adapter.needRemind = true
                }
                sta = -2
            }
            "SIGNIN_STATE_NORMAL" -> {
                StudentActionBarHelper.init(mThis, "签到正常", null, null, false, false)

                sta = 1
            }
            "SIGNIN_STATE_PROCESSED" -> {
                StudentActionBarHelper.init(mThis, "签到已处理", null, null, false, false)
                sta = 2
            }
            "SIGNIN_STATE_UNAPPROVE" -> {
                StudentActionBarHelper.init(mThis, "签到待审核", null, null, false, false)
                sta = 4
            }
            "SIGNIN_STATE_ERROR" -> {
                StudentActionBarHelper.init(mThis, "签到异常", null, null, false, false)
            }
            else -> {
                sta = 0
            }
        }

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mThis)

        // Opens the detail screen for the tapped student along with the query date; negative
        // positions are ignored.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (position < 0) {
                return@setOnItemClickListener
            }
            val signInfo = adapter.getItem(position) as SignInStudent
            TeacherSignInStudentDetailActivity.start(
                signInfo,
                intent.getStringExtra("KEY_TIME")
            )
        }

        // A read-only copy of the final code, so both listener objects read one fixed value.
        val fsta = sta

        pageUtil = PageHelper(
            object : PageHelper.OnLoadListener<SignInStudent> {
                override fun onLoad(refresh: Boolean, cb: ResultCallback<List<SignInStudent>?>) {
                    // Relies on PageHelper calling onLoad only after its constructor has returned
                    // and pageUtil is assigned, since pageNo is read through !!. The page size is
                    // fixed at 48, and the status code is sent as a string.
                    Si.service.listSignInStudent(
                        pageUtil!!.pageNo,
                        48,
                        intent.getLongExtra("taskId", 0),
                        fsta.toString(),
                        null,
                        intent.getStringExtra("KEY_TIME"),
                        owner
                    )
                        .enqueue(cb)
                }
            },
            refreshLayout,
            recyclerView,
            adapter,
            object : PageHelper.OnDataLoadedListener<SignInStudent> {
                // Stamps this list's status code onto every student of the loaded page in place,
                // which needs the page to be a mutable list.
                override fun onDataLoaded(data: List<SignInStudent>?) {
                    data as MutableList<SignInStudent>
                    var i = 0
                    while (i < data.size) {
                        data[i].requestStatus = fsta
                        i++
                    }
                }
            }
        )

        // Moves the header view out of the layout and into the adapter, so it scrolls as the
        // list's first row.
        val header = findViewById<View>(R.id.header)
        adapter.addHeaderView(header.removeFromParent())

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleError(event: HandleError) {

        // Removes the row whose student equals the one carried by the event, found through indexOf
        // on the adapter's data.
        adapter.remove(adapter.data.indexOf(event.signInStudent))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandlePhoto(event: HandlePhoto) {

        // Same removal as for HandleError, triggered when a photo event names the student.
        adapter.remove(adapter.data.indexOf(event.signInStudent))
    }

}
