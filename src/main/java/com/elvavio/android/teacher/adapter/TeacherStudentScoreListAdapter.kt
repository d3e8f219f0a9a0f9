/*
 * Lists students' scores using the sign-in row layout, with the remind button always hidden. The
 * adapter subscribes to the default EventBus for Score events. onScore finds the matching row,
 * copies the new scores into it and refreshes only that row. Subscription follows the
 * RecyclerView's window state through a listener added in onAttachedToRecyclerView; that listener
 * is removed, and the adapter unregistered, in onDetachedFromRecyclerView.
 */
package com.elvavio.android.teacher.adapter

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.BaseAdapter
import com.lantabex.android.xiyou.teacher.Score
import com.lantabex.android.xiyou.teacher.UrlUtil
import kotlinx.android.synthetic.main.layout_sign_in_list_student_item.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherStudentScoreListAdapter :
    BaseAdapter<Score, BaseViewHolder>(R.layout.layout_sign_in_list_student_item) {
    /**
     * Registers on creation; unregisters when the RecyclerView leaves its window or the adapter is
     * detached from it, and registers again when the RecyclerView returns to a window.
     */
    init {
        EventBus.getDefault().register(this)
    }
    override fun convert(helper: BaseViewHolder, item: Score) {
        helper.itemView.apply {
            // 姓名
            nameTxt.text = item.realName
            // 学号
            numberTxt.text = item.studentNum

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

            // 隐藏提醒按钮
            remindBtn.isGone = true
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, where changing adapter data and calling
     * notifyItemChanged belong.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScore(score: Score) {
        for ((index, item) in data.withIndex()) {
            // A row matches only when taskId, studentId and version all equal the event's. For
            // example, an event at version 2 leaves a row for the same student and task at version
            // 1 unchanged. Only the first match is updated before the loop breaks.
            if (score.taskId == item.taskId && score.studentId == item.studentId && score.version == item.version) {
                // Only roleScore and score are copied; the row's name, number and avatar fields
                // stay as they were.
                item.roleScore = score.roleScore
                item.score = score.score
                notifyItemChanged(index)
                break
            }
        }
    }

    /**
     * While the RecyclerView is out of its window the adapter is unregistered. Non-sticky Score
     * events posted in that time never reach onScore, so those rows keep their old scores.
     */
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            val owner = this@TeacherStudentScoreListAdapter
            // EventBus throws if the same subscriber registers twice, hence the isRegistered
            // guard; the unregister path is guarded the same way.
            if (!EventBus.getDefault().isRegistered(owner)) EventBus.getDefault().register(owner)
        }

        override fun onViewDetachedFromWindow(v: View) {
            val owner = this@TeacherStudentScoreListAdapter
            if (EventBus.getDefault().isRegistered(owner)) EventBus.getDefault().unregister(owner)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The listener is added here and removed in onDetachedFromRecyclerView, so it lives only
        // while the adapter is set on this RecyclerView.
        recyclerView.addOnAttachStateChangeListener(windowListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        // Unregisters here as well, since once the listener is removed no later window detach
        // would unregister the adapter.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
