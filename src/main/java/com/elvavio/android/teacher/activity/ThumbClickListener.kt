/*
 * Click action for the like button. It disables the button against repeat taps and changes the
 * local thumbCount first. It then sends unlike when the button is selected and like otherwise,
 * each with its own callback.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si

internal class ThumbClickListener(private val activity: TeacherEssayDetailActivity, private val item: Essay) : (View) -> Unit {
    override fun invoke(view: View) {
        view.isEnabled = false

        if (view.isSelected) {
            item.thumbCount = item.thumbCount?.dec()
            Si.service.unlike(item.pluginKey, item.id).enqueue(CancelLikeCallback(activity, item))
        } else {
            item.thumbCount = item.thumbCount?.inc()
            Si.service.like(item.pluginKey, item.id, item.studentId).enqueue(LikeCallback(activity, item))
        }
    }
}
