/*
 * Shows one job posting's details to a student and lets them apply for it or toggle a saved
 * (collected) mark on it. The static start checks the job on the server before opening the screen,
 * and hands over the list's Position. onCreate then asks the server for the job again, then for
 * the applied state, then for the collected state, each call nested in the previous one's success.
 * The progress circle clears only after the last call succeeds, and any failure along the chain
 * closes the screen. bind and bindCompany fill the job and company sections from the server's
 * copy, merged with a few fields taken from the list item.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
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
import com.lantabex.android.xiyou.teacher.Company
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_position_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

class PositionDetailActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity?, position: Position?) {

            // The progress circle is dismissed in both the success and the failure callback, so it
            // never stays on screen after the request ends.
            ProgressBarHelper.show(activity) // 显示进度圈

            Si.service.jobInfo(position?.jobId)
                    .enqueue(object : ResultCallback<Position>() {
                        override fun onResponse(result: Result<Position>) {
                            ProgressBarHelper.dismiss(activity) // 隐藏进度圈
                            // A value of -1 in either status field marks the job as deleted, and
                            // the screen is not opened. A null result.data makes both comparisons
                            // false, so the screen opens.
                            if (result.data?.enableStatus == -1 ||
                                    result.data?.examineStatus == -1) {
                                ToastUtils.showShort("该职位已删除，无法查看")
                            } else {
                                // The caller's position goes into the extras, not result.data.
                                // onCreate reads it back as "position" and fetches the job again.
                                ActivityUtils.startActivity(
                                    bundleOf("position" to position),
                                    PositionDetailActivity::class.java
                                )
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(activity) // 隐藏进度圈
                        }
                    }
                )
        }
    }

    /**
     * collect.isSelected is the only record of the saved state. The click handler reads it to
     * choose between delCollect and addCollect, so the icon, the text and the flag must change
     * together.
     */
    fun collected() {
        collect.isSelected = true
        collect_img.imageResource = R.drawable.ic_sc1
        collect_txt.text = "取消收藏"
    }

    fun unCollected() {
        collect.isSelected = false
        collect_img.imageResource = R.drawable.ic_sc2
        collect_txt.text = "收藏"
    }

    /**
     * This is delivered on the main thread because it changes views. It sets the apply button to
     * the same "submitted" state that onCreate shows when jobApplied returns a non-empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJobApplied(appliedEvent: JobAppliedEvent) {
        apply_job.isEnabled = false
        apply_job.text = "已提交"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_position_detail)

        StudentActionBarHelper.init(mThis, "职位详情")

        val position = intent.getSerializableExtra("position") as Position

        // The progress circle is dismissed only at the end of the isCollect success callback. The
        // failure paths call finish() instead.
        ProgressBarHelper.show(mThis)

        apply_job.onClick {
            JobApplyActivity.start(position.jobId)
        }

        collect.onClick {
            // The button is disabled until the request returns, so repeated taps can't send
            // overlapping add or delete calls. Both callbacks re-enable it, and a failure leaves
            // the saved state as it was.
            collect.isEnabled = false
            if (collect.isSelected) {
                Si.service.delCollect(position.jobId, "JOB", 1)
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("取消成功")
                                unCollected()
                                collect.isEnabled = true
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                collect.isEnabled = true
                            }

                        })
            } else {
                Si.service.addCollect(position.jobId, "JOB", position.jobName)
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("收藏成功")
                                collected()
                                collect.isEnabled = true
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                collect.isEnabled = true
                            }

                        })
            }
        }

        // The header (avatar, creator, company name, period) is filled from the list's position,
        // not from result.data.
        Si.service.jobInfo(position.jobId).enqueue(object : ResultCallback<Position>() {
            override fun onResponse(result: Result<Position>) {

                Glide.with(mThis)
                        .load(UrlUtil.getImageUrl(position.icon ?: ""))
                        .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(avatar)

                // The creator name is bound first. If creatorJobName is non-null, the text is
                // replaced with both joined by " · ", for example "A" and "B" give "A · B".
                position.creatorName.bindTextView(name_and_position)
                position.creatorJobName?.let {
                    name_and_position.text = position.creatorName + " · " + it
                }

                (if (isTrimEmpty(position.bizShortname)) position.bizName else position.bizShortname).bindTextView(company)

                period.text = PositionFragment.PositionAdapter.getPeriod(position)

                // 用列表传入的职位补上 icon 和 monthCount
                result.data?.icon = position.icon
                result.data?.monthCount = position.monthCount
                // bind runs before the applied and collected states are known. The apply button's
                // text and enabled state are set again further down the chain.
                bind(result.data!!)

                // The outer result (applied list) is captured and read inside the nested isCollect
                // callback, so both states are applied in one step once the second response
                // arrives.
                Si.service.jobApplied(position.jobId).enqueue(object : ResultCallback<Any>() {

                    override fun onResponse(result: Result<Any>) {
                        val jobId = position.jobId
                        Si.service.isCollect(jobId, "JOB")
                                .enqueue(object : ResultCallback<Any>() {
                                    // Only a non-null empty list counts as not collected. Any
                                    // other value, including null data, shows the collected state.
                                    override fun onResponse(result2: Result<Any>) {
                                        // 是否收藏
                                        if ((result2.data as List<Any>?)?.isEmpty() == true) {
                                            unCollected()
                                        } else {
                                            collected()
                                        }
                                        // 是否已提交
                                        if ((result.data as List<Any>?)?.isEmpty() == true) {
                                            apply_job.isEnabled = true
                                            apply_job.text = "去投递"
                                        } else {
                                            apply_job.isEnabled = false
                                            apply_job.text = "已提交"
                                        }
                                        // This is the only place in onCreate where the progress
                                        // circle shown at the start is dismissed.
                                        ProgressBarHelper.dismiss(mThis)
                                    }

                                    // A failure at any stage of the chain shows the message and
                                    // closes the screen, so a half-filled page is never left open.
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
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    fun bind(item: Position) {

        // Any one of these status values disables applying. The two -1 checks match the deleted
        // test in start.
        if (item.enableStatus == 4 || item.examineStatus == 2 ||
                item.enableStatus == -1 || item.examineStatus == -1 || // 职位已删除
                item.businessInfo.status == -1 || item.businessInfo.status == 0)
        {
            apply_job.isEnabled = false
        }


        // iconRes stays 0 unless the company is authenticated. In that case vip keeps whatever
        // image the layout gives it.
        var iconRes = 0
        if (item.userCompanyAuthStatus) {
            iconRes = R.drawable.ic_jb3
        }
        if (iconRes != 0) {
            vip.imageResource = iconRes
        }

        item.distName.bindTextView(city)
        item.jobName.bindTextView(job_title)
        salary.text = PositionFragment.PositionAdapter.getSalary(item)

        // A null or zero recruitEndTime counts as no deadline, and the deadline row is made
        // visible only for a positive value.
        if ((item.recruitEndTime ?: 0) > 0) {
            deadlineContainer.visibility = View.VISIBLE
            deadline.text = TimeUtils.millis2String(item.recruitEndTime!!,
                    SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()))
        }

        // Values other than 1 and 2 leave can_regular's text unchanged.
        when (item.jobRegularChoose) {
            1 -> can_regular.text = "提供转正"
            2 -> can_regular.text = "不提供转正"
        }

        education.text = getEducation(item.educationClaim)
        education_background.text = getEducation(item.educationClaim)

        if (!isTrimEmpty(item.majorClaim)) {
            item.majorClaim.bindTextView(major)
        }

        item.jobRequirement.bindTextView(content)

        "${item.internshipWeekDay}天".bindTextView(day)

        // monthCount comes from the list item, copied in before bind is called. When it is above
        // zero, the range reads as start month " --- " end month, each in the format yyyy年MM月.
        if (item.monthCount > 0) {
            (TimeUtils.millis2String(item.internshipStartTime,
                    SimpleDateFormat("yyyy年MM月", Locale.getDefault())) + " --- " +
                    TimeUtils.millis2String(item.internshipEndTime,
                            SimpleDateFormat("yyyy年MM月", Locale.getDefault()))).bindTextView(range)
        }

        // The company card is filled from businessInfo. The header's company field is filled
        // separately in onCreate, from the list item.
        bindCompany(item.businessInfo)

        item.jobAddress.bindTextView(job_address)

        // Opens the company detail screen for businessInfo's bizId.
        company_info.onClick {
            CompanyDetailActivity.start(item.businessInfo.bizId)
        }

        // 福利待遇
        if (!isTrimEmpty(item.jobWelfare)) {
            item.jobWelfare.bindTextView(treatment)
            treatment_container.visibility = View.VISIBLE
        }

        // 标签
        if (!isTrimEmpty(item.jobMarks)) {
            // Marks are split on commas and only the first three are shown. For example, "a,b,c,d"
            // puts a, b and c into tag_1 to tag_3 and drops d.
            item.jobMarks.split(",").forEachIndexed { i, mark ->
                val textView: TextView? = when (i) {
                    0 -> tag_1
                    1 -> tag_2
                    2 -> tag_3
                    else -> null
                }
                textView?.text = mark
                textView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the company card: the logo with a placeholder and circle crop, then the short name,
     * industry and scale.
     */
    private fun bindCompany(item: Company) {
        Glide.with(mThis)
                .load(UrlUtil.getImageUrl(item.bizLogoUrl))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(company_avatar)

        item.bizShortname.bindTextView(company_name)
        item.bizIndustryName.bindTextView(type)
        item.scaleRange.bindTextView(scale)

        // type_and_scale is made visible only when the industry name is not blank.
        if (!isTrimEmpty(item.bizIndustryName)) {
            type_and_scale.visibility = View.VISIBLE
        }
    }
}
