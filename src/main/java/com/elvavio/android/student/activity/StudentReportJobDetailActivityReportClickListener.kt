/*
 * Checks the job report form when its submit control is clicked, stopping at the first required
 * field that is still unset and showing a toast for it. Only when every field is set does it show
 * a progress bar and send the form through DataHelper.reportJob, with a ReportCallback wrapping
 * this listener to handle the reply.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.student.helper.DataHelper

internal class StudentReportJobDetailActivityReportClickListener(val activity: StudentReportJobDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // The branches run top to bottom, so each click reports just one missing field, in form
        // order. They test for null only, so a field set to an empty string passes.
        when {
            activity.params.jobCategory == null -> ToastUtils.showShort("请选择就业类别")
            activity.params.company == null -> ToastUtils.showShort("请填写公司名称")
            activity.params.companyCategory == null -> ToastUtils.showShort("请选择公司类型")
            activity.params.companyCode == null -> ToastUtils.showShort("请填写社会统一信用代码")
            activity.params.companyAdd == null -> ToastUtils.showShort("请填写公司地址")
            // This branch prompts for the industry category, separate from the jobCategory check.
            activity.params.industryCategory == null -> ToastUtils.showShort("请选择行业类别")
            activity.params.startTime == null -> ToastUtils.showShort("请选择就业开始时间")
            activity.params.endTime == null -> ToastUtils.showShort("请选择就业结束时间")
            activity.params.companyContactName == null -> ToastUtils.showShort("请填写单位负责人")
            activity.params.companyContactMobile == null -> ToastUtils.showShort("请填写联系电话")
            activity.params.companyContactEmail == null -> ToastUtils.showShort("请填写邮箱")
            activity.params.careerCategory == null -> ToastUtils.showShort("请选择职位类别")
            activity.params.jobName == null -> ToastUtils.showShort("请填写职位名称")
            activity.params.salary == null -> ToastUtils.showShort("请填写薪资")
            activity.params.counterparts == null -> ToastUtils.showShort("请选择是否对口")
            else -> {
                // The progress bar is shown before the request starts. ReportCallback receives
                // this listener and is where the response is handled.
                ProgressBarHelper.show(activity.mThis)
                DataHelper.reportJob(activity.params, ReportCallback(this))
            }
        }
    }
}
