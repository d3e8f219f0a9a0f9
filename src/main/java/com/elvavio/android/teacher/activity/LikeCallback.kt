/*
 * Handles the reply to a like request for one essay. On success thumbTime is set to the current
 * epoch milliseconds as a string, the activity redraws and LikeEvent(1, item) is posted. On
 * failure thumbCount drops by one (a null count stays null), a toast is shown and the activity
 * redraws.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.student.LikeEvent
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.MessageUtil
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus

class LikeCallback(private val activity: TeacherEssayDetailActivity, private val item: Essay) : ResultCallback<Void>() {
    override fun onResponse(result: Result<Void>) {
        item.thumbTime = "" + System.currentTimeMillis()
        activity.setLike(item)
        EventBus.getDefault().post(LikeEvent(1, item))
    }

    override fun onFailure(code: Int, msg: String) {
        item.thumbCount = item.thumbCount?.minus(1)
        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
        activity.setLike(item)
    }
}
