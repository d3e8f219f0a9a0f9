/*
 * Shows one leave request: each onResume fetches the record for the "id" extra, and bindData fills
 * the text fields, works out the leave length, picks a status icon, shows up to three attachment
 * thumbnails and rebuilds the approval-log list. The edit button appears only for auditStatus 2,
 * and it opens StudentEditLeaveActivity with the record from the latest response. A LeaveEditEvent
 * delivered on the main thread triggers the same reload. No state is kept in fields, so every
 * reload redraws the whole screen from the response.
 */
package com.lantabex.android.xiyou.student

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Approve
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

class StudentLeaveDetailActivity : BaseActivity() {

    /**
     * Only the layout and action bar are set up here; the first fetch happens in onResume, which
     * follows onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_leave_detail)

        StudentActionBarHelper.init(mThis, "请假详情")

    }

    private fun loadDetail(){

        // A missing extra yields -1, and that value is still sent to approveDetail unchanged.
        val leaveId = intent.getLongExtra("id", -1L)
        ProgressBarHelper.show(mThis)
        Si.service.approveDetail(leaveId).enqueue(object : ResultCallback<Approve>(){
            override fun onResponse(t: Result<Approve>) {
                // The non-null assertion throws if a successful response carries no data, and in
                // that case the progress bar is not dismissed.
                bindData(t.data!!)
                ProgressBarHelper.dismiss(mThis)

                // The listener is set again on every successful load and captures this response's
                // data, so the edit screen always receives the most recently fetched record.
                findViewById<TextView>(R.id.edit).onClick {

                    ActivityUtils.startActivity(bundleOf(
                        "leave" to t.data
                    ), StudentEditLeaveActivity::class.java)

                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                // On failure the message is shown and the screen closes rather than showing empty
                // fields.
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The record reloads each time the screen returns to the foreground, for example after
        // coming back from the edit screen.
        loadDetail()
    }

    private fun bindData(item: Approve) {
        findViewById<TextView>(R.id.leave_title).bindTextView("${item.username}的请假")
        findViewById<TextView>(R.id.time).bindTextView(TimeUtils.millis2String(item.applyTime!!))
        findViewById<TextView>(R.id.type).bindTextView(item.type)
        findViewById<TextView>(R.id.startTime)
            .bindTextView(TimeUtils.millis2String(item.leaveStart))
        findViewById<TextView>(R.id.finishTime)
            .bindTextView(TimeUtils.millis2String(item.leaveOver))

        // Each unit is the remainder left after the larger units. For example, 95,400,000 ms gives
        // day=1, hour=26-24=2 and min=1590-120-1440=30, which produces "1天2小时30分". Leftover
        // seconds are dropped, and zero parts are left out. A span under one minute, or a negative
        // span, gives empty text.
        val total = (item.leaveOver - item.leaveStart)
        val day = (total/1000/60/60/24)
        val hour = (total/1000/60/60) - day*24
        val min = (total/1000/60) - 60*hour - day*24*60
        var timeTxt = ""
        if (day > 0){
            timeTxt =   "${day}天"
        }
        if (hour > 0){
            timeTxt += "${hour}小时"
        }
        if (min > 0){
            timeTxt += "${min}分"
        }

        findViewById<TextView>(R.id.range_text).text   = timeTxt

        findViewById<TextView>(R.id.back_reason).bindTextView(item.auditReason)
        // The reason box and edit button are hidden first, so statuses other than 2 and 3 leave
        // them hidden, and a reload after a status change doesn't keep stale visibility.
        findViewById<LinearLayout>(R.id.back_reason_container).visibility = View.GONE
        findViewById<TextView>(R.id.edit).visibility = View.GONE
        // Status 2 shows the reason and the edit button, and status 3 shows only the reason. Any
        // other value keeps whatever icon the layout already has.
        when(item.auditStatus){
            0 -> findViewById<ImageView>(R.id.status).imageResource =  R.drawable.ic_e3
            1 -> findViewById<ImageView>(R.id.status).imageResource =  R.drawable.ic_e4
            2 -> {
                findViewById<ImageView>(R.id.status).imageResource =  R.drawable.ic_e1
                findViewById<LinearLayout>(R.id.back_reason_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit).visibility = View.VISIBLE
            }
            3 ->{
                findViewById<ImageView>(R.id.status).imageResource =  R.drawable.ic_e2
                findViewById<LinearLayout>(R.id.back_reason_container).visibility = View.VISIBLE
            }
        }

        // All slots are reset to hidden, and only those that receive an attachment below are shown
        // again.
        findViewById<ImageView>(R.id.img1).visibility = View.GONE
        findViewById<ImageView>(R.id.img2).visibility = View.GONE
        findViewById<ImageView>(R.id.img3).visibility = View.GONE

        findViewById<TextView>(R.id.reason).bindTextView(item.applyReason)
        findViewById<TextView>(R.id.tasks).bindTextView(item.taskname?.replace("/", "\n"))
        // A null url gives no attachments. Blank entries are dropped, so "a.jpg,,b.jpg" yields two
        // items.
        val docList =  item.url?.split(",") ?: arrayListOf()

        val list = docList.filter {
            !StringUtils.isTrimEmpty(it)
        }

        if (list.isNotEmpty()){
            val mainMediaList = ArrayList<LocalMedia>()

            findViewById<TextView>(R.id.no_doc).visibility = View.GONE
            list.forEachIndexed { index, doc ->
                val itemView : ImageView? = when (index) {
                    0 -> findViewById(R.id.img1)
                    1 -> findViewById(R.id.img2)
                    2 -> findViewById(R.id.img3)
                    else -> null
                }

                // The list is built while looping, but each click lambda holds the same list
                // object, so by the time of a click it contains every attachment. The index
                // selects where the preview starts.
                mainMediaList.add(
                    LocalMedia(UrlUtil.getImageUrl(doc), 0, PictureMimeType.ofImage(), ".JPEG")
                )

                itemView?.onClick {
                    PictureSelectorHelper.preview(mThis, mainMediaList, index)
                }

                itemView?.visibility = View.VISIBLE

                // Only three image slots exist; further attachments are only added to the preview list
                if (itemView != null) {
                    // Thumbnails show the placeholder while loading, then are center-cropped with
                    // 5dp rounded corners and faded in.
                    Glide.with(mThis as FragmentActivity).load(UrlUtil.getImageUrl(doc))
                        .apply(RequestOptions().placeholder(R.drawable.bg_ph) .transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f))))
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(itemView)
                }
            }
        }

        // Old rows are cleared so that reloading doesn't stack duplicate entries.
        findViewById<LinearLayout>(R.id.logContainer).removeAllViews()
        findViewById<LinearLayout>(R.id.logContainer).visibility = View.VISIBLE

        // Show the pending approver as the last log entry
        if (!item.nextAuditUserName.isNullOrEmpty()){
            // The pending approver is appended to the record's own list with status 0, which falls
            // into the "待审批" branch below.
            item.approvalLogs?.add(Approve.Log(item.nextAuditUserName!!, 0,0))
        }

        item.approvalLogs?.forEachIndexed { index, log ->
            val inflate = layoutInflater.inflate(R.layout.layout_log_list_item, null)

            inflate.findViewById<TextView>(R.id.nameTxt).text = log.name
            inflate.findViewById<TextView>(R.id.timeTxt).text = log.timeToString()
            // Status 1 shows as approved in green, and 2 and 3 show in red with the reject icon.
            // Status 0 and any unknown value show as pending.
            when(log.status){
                1 -> {
                    inflate.findViewById<ImageView>(R.id.iconImg).imageResource = R.drawable.ic_gc
                    inflate.findViewById<TextView>(R.id.statusTxt).text = "通过"
                    inflate.findViewById<TextView>(R.id.statusTxt).textColor = Color.parseColor("#1BB362")
                }
                2 -> {
                    inflate.findViewById<ImageView>(R.id.iconImg).imageResource = R.drawable.ic_rc
                    inflate.findViewById<TextView>(R.id.statusTxt).text = "驳回"
                    inflate.findViewById<TextView>(R.id.statusTxt).textColor = Color.parseColor("#ffff575b")
                }
                3 -> {
                    inflate.findViewById<ImageView>(R.id.iconImg).imageResource = R.drawable.ic_rc
                    inflate.findViewById<TextView>(R.id.statusTxt).text = "未通过"
                    inflate.findViewById<TextView>(R.id.statusTxt).textColor = Color.parseColor("#ffff575b")
                }
                else -> {
                    inflate.findViewById<ImageView>(R.id.iconImg).imageResource = R.drawable.ic_gc
                    inflate.findViewById<TextView>(R.id.statusTxt).text = "待审批"
                    inflate.findViewById<TextView>(R.id.statusTxt).textColor = Color.parseColor("#1BB362")
                }
            }
            findViewById<LinearLayout>(R.id.logContainer).addView(inflate)

            // The first row hides its upper connector and the last hides its lower one; a single
            // row hides both.
            if (index == 0){
                inflate.findViewById<View>(R.id.topLine).visibility = View.INVISIBLE
            }
            // The size is read after the pending entry was added, so that entry is treated as the
            // last row.
            if (index == (item.approvalLogs?.size ?: 0) - 1){
                inflate.findViewById<View>(R.id.bottomLine).visibility = View.INVISIBLE
            }
        }

    }

    /**
     * When an edit is reported, the detail is fetched again, using the same path as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLeaveEdit(event: LeaveEditEvent){
        loadDetail()
    }
}
