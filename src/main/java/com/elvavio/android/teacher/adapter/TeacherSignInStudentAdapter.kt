/*
 * Shows one row per student in a sign-in list, with name, student number and a circular avatar
 * loaded through Glide behind a placeholder. When needRemind is set, each row's remind button
 * sends a remindSign request for that student and task. A progress bar is shown before the request
 * and dismissed in both the success and the failure callbacks. A toast then reports the outcome.
 */
package com.elvavio.android.teacher.adapter

import androidx.core.view.isGone

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.BaseAdapter
import com.lantabex.android.xiyou.teacher.SignInStudent
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.layout_sign_in_list_student_item.view.*

open class TeacherSignInStudentAdapter :
    BaseAdapter<SignInStudent, BaseViewHolder>(R.layout.layout_sign_in_list_student_item) {

    // Read only inside convert, so changing it affects only rows bound afterwards; rows already on
    // screen keep their button state until they are rebound.
    var needRemind: Boolean = false

    override fun convert(helper: BaseViewHolder, item: SignInStudent) {
        helper.itemView.apply {
            // 姓名
            nameTxt.text = item.username
            // 学号
            numberTxt.text = item.sid

            // 头像
            Glide.with(context)
                .load(UrlUtil.getImageUrl(item.icon))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_avatar)
                        .circleCrop()
                )
                .transition(DrawableTransitionOptions().crossFade())
                .into(avatarImg)

            // 提醒学生签到
            remindBtn.isGone = !needRemind
            // The click handler is set again on every bind, so it always acts on the item
            // currently bound to this row.
            remindBtn.onClick {
                // The safe cast gives null when the row's context is not a BaseActivity. The same
                // cast is repeated in each callback, so show and dismiss reach the same activity.
                ProgressBarHelper.show(context as? BaseActivity)
                Si.service.remindSign(item.studentId, item.taskId)
                    .enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ProgressBarHelper.dismiss(context as? BaseActivity)
                            ToastUtils.showShort("提醒成功!")
                        }

                        // The progress bar is also dismissed on failure, so it is closed whichever
                        // callback runs. The toast shows the message passed to this callback.
                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(context as? BaseActivity)
                            ToastUtils.showShort(msg)
                        }

                    })
            }
        }
    }
}
