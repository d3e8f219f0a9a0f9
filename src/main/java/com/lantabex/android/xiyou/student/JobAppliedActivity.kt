/*
 * Shows one job application: the Position handed over by start fills the views at once, and its
 * status and applyProgresses decide which stage views are shown or selected. A request for the
 * job's details by jobId then loads the logo and, if an invitation exists, fills the interview
 * section. The progress bar stays up until either callback runs.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.isTrimEmpty
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_job_applied.*
import org.jetbrains.anko.bundleOf
import java.text.SimpleDateFormat
import java.util.Locale

class JobAppliedActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_applied)
        StudentActionBarHelper.init(mThis, "投递详情")

        // The extra must be a Position, or the cast throws.
        val position = intent.getSerializableExtra("position") as Position

        // Dismissed in onResponse and in onFailure.
        ProgressBarHelper.show(mThis)

        jobInfo.onClick {
            PositionDetailActivity.start(mThis, position)
        }

        jobTitle.text = position.jobName
        city.text = position.distName
        company.text = position.bizName
        salary.text = PositionFragment.PositionAdapter.getSalary(position)

        // The container is shown whenever the list exists, even when it is empty.
        if (position.applyProgresses != null) {
            progressContainer.visibility = View.VISIBLE
        }

        // At most one status view is shown. Statuses 2 and 5 both show noPass. Status 1 shows read
        // instead of applied once any progress has the event "view". Other values show nothing.
        when (position.status) {
            1 -> {
                if (position.applyProgresses?.any { it.event == "view" } == true) {
                    read.visibility = View.VISIBLE
                } else {
                    applied.visibility = View.VISIBLE
                }
            }
            2 -> {
                noPass.visibility = View.VISIBLE
            }
            3 -> {
                interview.visibility = View.VISIBLE
            }
            4 -> {
                hired.visibility = View.VISIBLE
            }
            5 -> {
                noPass.visibility = View.VISIBLE
            }
        }

        // The list length picks the furthest stage. For example, three entries show readed and
        // invite but select only invite. A null list or any other size leaves these views as laid
        // out.
        when (position.applyProgresses?.size) {
            1 -> {
                receive.isSelected = true
            }
            2 -> {
                readed.visibility = View.VISIBLE
                readed.isSelected = true
            }
            3 -> {
                readed.visibility = View.VISIBLE
                invite.visibility = View.VISIBLE
                invite.isSelected = true
            }
        }

        // Each pair uses the first progress with that event. A missing event leaves its pair
        // untouched.
        setDate(receiveDate, receiveTime, position.applyProgresses?.firstOrNull { it.event == "receive" }?.time)
        setDate(readedDate, readedTime, position.applyProgresses?.firstOrNull { it.event == "view" }?.time)
        setDate(inviteDate, inviteTime, position.applyProgresses?.firstOrNull { it.event == "invite" }?.time)

        Si.service.jobInfo(position.jobId).enqueue(object : ResultCallback<Position>() {
            override fun onResponse(result: Result<Position>) {
                ProgressBarHelper.dismiss(mThis)
                // Glide cannot load into a destroyed activity, so the views are only touched while
                // the screen is alive. The bar is dismissed before this check.
                if (this@JobAppliedActivity.isFinishing || this@JobAppliedActivity.isDestroyed) {
                    return
                }
                // A null logo url becomes an empty string before UrlUtil builds the address, and
                // the placeholder stays in that case.
                Glide.with(mThis)
                    .load(UrlUtil.getImageUrl(result.data?.businessInfo?.bizLogoUrl ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(avatar)

                // The title comes from the response, while contact, time, address and note come
                // from the passed Position.
                if (position.applyProgresses?.any { it.event == "invite" } == true) {
                    interviewContainer.visibility = View.VISIBLE
                    Glide.with(mThis)
                        .load(UrlUtil.getImageUrl(result.data?.icon ?: ""))
                        .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(jobAvatar)

                    // A null creatorName leaves the name part blank.
                    val titleTxt = "${result.data?.creatorName ?: ""}向你发来了面试邀请"

                    name.text = titleTxt
                    progressTxt.text = titleTxt

                    contactName.text = position.inviteLinkName
                    phoneEdt.text = position.inviteLinkTel
                    // Shows month-day, the full weekday name in the default locale, then hours and
                    // minutes.
                    time.text = TimeUtils.millis2String(position.inviteTime
                        ?: 0L, SimpleDateFormat("MM-dd(EEEE) HH:mm", Locale.getDefault()))
                    address.text = position.inviteLinkAddress

                    if (!position.comment.isTrimEmpty()) {
                        psContainer.visibility = View.VISIBLE
                        ps.text = position.comment
                    }
                }
            }

            // Only a short toast is shown, and the fields already filled from the Position stay as
            // they are.
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Splits one timestamp across two views in the default locale. For example, 14:05 on 3 March
     * gives "03-03" and "14:05". A null time keeps the current text.
     */
    private fun setDate(date: TextView, timeText: TextView, milliss: Long?) {
        if (milliss == null) {
            return
        }
        date.text =
            TimeUtils.millis2String(milliss, SimpleDateFormat("MM-dd", Locale.getDefault()))
        timeText.text =
            TimeUtils.millis2String(milliss, SimpleDateFormat("HH:mm", Locale.getDefault()))
    }

    companion object {
        /**
         * Puts the position under the "position" key that onCreate reads.
         */
        fun start(position: Position?) {
            ActivityUtils.startActivity(bundleOf("position" to position), JobAppliedActivity::class.java)
        }

    }
}
