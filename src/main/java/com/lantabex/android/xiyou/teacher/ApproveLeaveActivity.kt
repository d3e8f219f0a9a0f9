/*
 * Shows one leave application to a teacher and submits the teacher's decision on it. onCreate
 * takes an Approve from the intent, wires the decision radio group and the confirm button, then
 * fetches the full detail to fill in the student fields, up to three attachment images and the
 * approval log. For "pass and next", the next approver arrives as a SelectElementUserFinishedEvent
 * on EventBus, and onSelectElementFinishedUserEvent stores it in selectedUser, which the confirm
 * handler reads when it builds the request. After a successful submit, the same Approve object is
 * posted on EventBus and the screen closes.
 */
package com.lantabex.android.xiyou.teacher

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApproveLeaveActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_leave)
        // The progress bar stays up until the detail request below has rendered everything, or
        // until a failure closes the screen.
        ProgressBarHelper.show(this)
        val data = intent.getSerializableExtra("approve")
        // The intent extra "approve" must hold an Approve. If it does not, the screen closes
        // before any view or request is set up.
        if (data !is Approve) {
            ToastUtils.showShort("数据加载错误!")
            finish()
            return
        }
        val backBtn = findViewById<RadioButton>(R.id.back1)
        val nopassBtn = findViewById<RadioButton>(R.id.nopass)
        // This list is shared by the image click handlers and is rebuilt from the loaded images on
        // every click.
        val images = ArrayList<LocalMedia>()
        val nameTxt = findViewById<TextView>(R.id.nameTxt)
        val idTxt = findViewById<TextView>(R.id.idTxt)
        val classTxt = findViewById<TextView>(R.id.classTxt)
        val taskNameTxt = findViewById<TextView>(R.id.leave_task)
        val leaveTimeTxt = findViewById<TextView>(R.id.leave_time)
        val leaveReasonTxt = findViewById<TextView>(R.id.leave_reason)
        val docTxt = findViewById<TextView>(R.id.leave_doc)
        val passBtn = findViewById<RadioButton>(R.id.pass)
        val reasonContainer = findViewById<View>(R.id.reason_container)

        val container = findViewById<ScrollView>(R.id.container)
        val reasonEt = findViewById<EditText>(R.id.reasonEt)

        TeacherActionBarUtil.init(this, R.string.approve_leave)

        // Action codes sent to the server: both passAndNext and pass send 1, back1 sends 2 and
        // nopass sends 3. If no button is checked, the action falls back to 1. These are the same
        // codes the log rendering below shows as 通过, 驳回 and 未通过.
        findViewById<TextView>(R.id.confirmBtn).onClick {
            val action = if (findViewById<RadioButton>(R.id.passAndNext).isChecked) {
                1
            } else if (passBtn.isChecked) {
                1
            } else if (backBtn.isChecked) {
                2
            } else if (nopassBtn.isChecked) {
                3
            } else {
                1
            }
            val reason = reasonEt.text.toString()
            // A non-blank reason is required unless pass or passAndNext is checked. This means
            // that when no button is checked, a reason is required even though the action sent is
            // 1.
            if (!passBtn.isChecked && !findViewById<RadioButton>(R.id.passAndNext).isChecked) {
                if (StringUtils.isTrimEmpty(reasonEt.text.toString())) {
                    ToastUtils.showShort("请输入原因!")
                    return@onClick
                }
            }
            // Pass-and-next cannot be submitted until a next approver has arrived through the
            // event handler.
            if (findViewById<RadioButton>(R.id.passAndNext).isChecked) {
                if (selectedUser == null) {
                    ToastUtils.showLong("请选择下一级人员！")
                    return@onClick
                }
            }
            ProgressBarHelper.show(this)
            // The request sends applyId, the action code, the reason, two nulls, applyType and
            // applyUserId. The `!!` on applyUserId throws if it is null. The next approver's id
            // and name are sent only for passAndNext and are null otherwise.
            Si.service.approval(
                data.applyId,
                action,
                reason,
                null,
                null,
                data.applyType,
                data.applyUserId!!,
                if (findViewById<RadioButton>(R.id.passAndNext).isChecked) selectedUser?.userId?.toLong() else null,
                if (findViewById<RadioButton>(R.id.passAndNext).isChecked) selectedUser?.name else null,
            ).enqueue(object : ResultCallback<Any>() {
                // The progress bar is not dismissed here because the activity finishes right away.
                // Subscribers receive the same Approve object this screen was opened with.
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("审批完成!")
                    EventBus.getDefault().post(data)
                    finish()
                }

                // On failure the screen stays open with its selections intact, so the teacher can
                // submit again.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(this@ApproveLeaveActivity)
                }
            })
        }
        // Rejecting choices (back1 and nopass) show the reason input, and only passAndNext shows
        // the next-approver section. The scroll is posted so it runs after the newly visible
        // reason container has been laid out.
        findViewById<RadioGroup>(R.id.approveRG).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.back1 -> {
                    reasonContainer.visibility = View.VISIBLE
                    container.post { container.fullScroll(View.FOCUS_DOWN) }
                    findViewById<LinearLayout>(R.id.nextContainer).visibility = View.GONE
                }
                R.id.nopass -> {
                    reasonContainer.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.nextContainer).visibility = View.GONE
                    container.post { container.fullScroll(View.FOCUS_DOWN) }
                }
                R.id.pass -> {
                    reasonContainer.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.nextContainer).visibility = View.GONE
                }
                R.id.passAndNext -> {
                    reasonContainer.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.nextContainer).visibility = View.VISIBLE
                }
            }
        }
        // The current selection is passed along so the selector can start from it. The result
        // comes back through onSelectElementFinishedUserEvent.
        findViewById<TextView>(R.id.changeNextBtn).onClick {
            TeacherSelectNextActivity.start(selectedUser)
        }

        // The detail is fetched again by applyId, and every displayed field comes from this
        // response rather than from the intent extra.
        Si.service.approveDetail(data.applyId).enqueue(object : ResultCallback<Approve>() {
            override fun onResponse(result: Result<Approve>) {
                nameTxt.text = result.data!!.username
                idTxt.text = result.data!!.sid
                classTxt.text = result.data!!.nodeTitle
                // Each slash in the task name becomes a line break, so "A/B" shows as two lines.
                taskNameTxt.text = result.data!!.taskname!!.replace("/", "\n")
                // Leave start and end are shown on two lines, each formatted as yyyy-MM-dd HH:mm
                // in the device locale.
                leaveTimeTxt.text =
                    "${
                        TimeUtils.millis2String(
                            result.data!!.leaveStart,
                            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        )
                    }\n" +
                            TimeUtils.millis2String(
                                result.data!!.leaveOver,
                                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                            )
                leaveReasonTxt.text = result.data!!.applyReason

                if (!StringUtils.isTrimEmpty(result.data!!.url)) {
                    // url holds comma-separated paths, and trailing empty pieces are dropped. For
                    // example, "a.jpg,b.jpg," yields two entries.
                    val urls = result.data!!.url!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // One slot per URL, still null until Glide delivers that file. Storing by
                    // index keeps preview order equal to URL order whatever order the downloads
                    // finish in.
                    val loaded = arrayOfNulls<LocalMedia>(urls.size)
                    for (i in urls.indices) {
                        var img: ImageView? = null
                        // Only the first three URLs have image views. Any later index leaves img
                        // null and is skipped.
                        when (i) {
                            0 -> {
                                img = findViewById(R.id.doc_image)
                            }
                            1 -> {
                                img = findViewById(R.id.doc_image1)
                            }
                            2 -> {
                                img = findViewById(R.id.doc_image2)
                            }
                        }
                        if (img != null) {
                            // The document text is cleared as soon as at least one image slot is
                            // used.
                            docTxt.text = ""
                            img.visibility = View.VISIBLE
                            img.setOnClickListener {
                                // The preview opens at this image's position among the images
                                // loaded so far, kept in URL order.
                                val media = loaded[i] ?: return@setOnClickListener
                                images.clear()
                                images.addAll(loaded.filterNotNull())
                                // The start position is found by identity in the filtered list. If
                                // loaded is [A, null, C] and the third image is tapped, the list
                                // is [A, C] and the preview opens at index 1.
                                PictureSelectorHelper.preview(mThis, images, images.indexOfFirst { it === media })
                            }
                            // Glide loads to a file rather than a bitmap, so the same path serves
                            // both the preview's LocalMedia and the decoded bitmap. The
                            // placeholder color shows while the file loads.
                            Glide.with(this@ApproveLeaveActivity)
                                .asFile()
                                .load(UrlUtil.getImageUrl(urls[i]))
                                .apply(RequestOptions().placeholder(R.color.text_light))
                                .into(object : ImageViewTarget<File?>(img) {
                                    override fun setResource(file: File?) {
                                        if (file != null) {
                                            loaded[i] =
                                                LocalMedia(file.path, 0, PictureMimeType.ofImage(), ".JPEG")
                                            img.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                                        }
                                    }
                                })
                        }
                    }
                }
                // The log list is cleared before rebuilding so that entries are never duplicated.
                findViewById<LinearLayout>(R.id.logContainer).removeAllViews()
                findViewById<LinearLayout>(R.id.logContainer).visibility = View.VISIBLE

                // The pending next auditor is shown as the last log entry
                if (!result.data?.nextAuditUserName.isNullOrEmpty()) {
                    // The appended entry has status 0, which falls to the else branch below and is
                    // shown as 待审批.
                    result.data?.approvalLogs?.add(Approve.Log(result.data?.nextAuditUserName!!, 0, 0))
                }
                result.data?.approvalLogs?.forEachIndexed { index, item ->
                    val logView = layoutInflater.inflate(R.layout.layout_log_list_item, null)
                    val nameTxt = logView.findViewById<TextView>(R.id.nameTxt)
                    nameTxt.text = item.name
                    val timeTxt = logView.findViewById<TextView>(R.id.timeTxt)
                    timeTxt.text = item.timeToString()
                    // Status 1 is shown as passed in green, 2 as returned in red, 3 as not passed
                    // in red, and any other value as pending in green.
                    when (item.status) {
                        1 -> {
                            logView.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_gc)
                            logView.findViewById<TextView>(R.id.statusTxt).run {
                                text = "通过"
                                setTextColor(Color.parseColor("#1BB362"))
                            }
                        }
                        2 -> {
                            logView.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_rc)
                            logView.findViewById<TextView>(R.id.statusTxt).run {
                                text = "驳回"
                                setTextColor(Color.parseColor("#ffff575b"))
                            }
                        }
                        3 -> {
                            logView.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_rc)
                            logView.findViewById<TextView>(R.id.statusTxt).run {
                                text = "未通过"
                                setTextColor(Color.parseColor("#ffff575b"))
                            }
                        }
                        else -> {
                            logView.findViewById<ImageView>(R.id.iconImg).setImageResource(R.drawable.ic_gc)
                            logView.findViewById<TextView>(R.id.statusTxt).run {
                                text = "待审批"
                                setTextColor(Color.parseColor("#1BB362"))
                            }
                        }
                    }
                    findViewById<LinearLayout>(R.id.logContainer).addView(logView)
                    // The first entry hides its top connector and the last hides its bottom one;
                    // a single entry hides both.
                    if (index == 0) {
                        logView.findViewById<View>(R.id.topLine).visibility = View.INVISIBLE
                    }
                    // The size used here includes the pending entry appended above, so when that
                    // entry is present it is the one treated as last.
                    if (index == result.data?.approvalLogs?.size?.minus(1)) {
                        logView.findViewById<View>(R.id.bottomLine).visibility = View.INVISIBLE
                    }
                }
                // The progress bar opened at the start of onCreate is dismissed here, only after
                // the whole detail has been rendered.
                ProgressBarHelper.dismiss(this@ApproveLeaveActivity)
            }

            // Without the detail there is nothing to review, so the screen closes.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort("数据加载错误!")
                finish()
            }
        })
    }

    /**
     * Only the event handler below sets this. It is read by the confirm handler and passed to the
     * selector.
     */
    var selectedUser: SchoolUser? = null

    /**
     * Runs on the main thread, so it can write the next approver's name and number into the views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementFinishedUserEvent(event: SelectElementUserFinishedEvent) {
        findViewById<TextView>(R.id.nextNameTxt).text = event.user.name
        findViewById<TextView>(R.id.nextId).text = event.user.no
        selectedUser = event.user
    }
}
