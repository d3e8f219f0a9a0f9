/*
 * Binds each unsubmitted student's name, class, number and avatar, and gives the row a remind
 * button. The button sends one reminder request for that student, carrying this adapter's owner
 * index, and reports the outcome in a toast.
 */
package com.lantabex.android.xiyou.teacher

import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.jalsatix.android.Si
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

/**
 * Students who have not handed in their journal; the remind button reminds that one student.
 * [owner] is the task selector index the list was requested with.
 */
class TeacherUnSubmitStudentAdapter(private val owner: Int?) : BaseAdapter<Student, BaseViewHolder>(R.layout.layout_uncommit_student_item) {

    override fun convert(helper: BaseViewHolder, item: Student) {
        helper.setText(R.id.name, item.studentName)
                .setText(R.id.class_name, item.nodeTitle)
                .setText(R.id.stu_no, item.sid)
                .setGone(R.id.remind, true)
        // The listener is set anew on each bind, so a recycled row always reminds the student it
        // currently shows.
        helper.getView<android.view.View>(R.id.remind).setOnClickListener {
            Si.service.oneRemindLog(OneRemindRequest(item.taskName, item.studentId, item.taskId, owner))
                    .enqueue(object : ResultCallback<Boolean>() {
                        override fun onResponse(result: Result<Boolean>) {
                            // Only a true result counts as success; false or a null data field
                            // both show the once-in-24-hours message.
                            if (result.data == true) {
                                ToastUtils.showShort("提醒成功!")
                            } else {
                                ToastUtils.showShort("24小时内只能提醒一次!")
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
        }
        // The avatar path is turned into a full address first; the placeholder shows while
        // loading, and the image is cropped to a circle and cross-faded in.
        Glide.with(helper.itemView)
                .load(UrlUtil.getImageUrl(item.icon))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.getView<ImageView>(R.id.avatar))
    }
}
