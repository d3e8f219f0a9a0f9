/*
 * Handles the reply to an unlike request for one essay. On success it clears thumbTime, has the
 * activity redraw the like state and posts LikeEvent(0, item). On failure it adds one to
 * thumbCount (a null count stays null), shows a network-error toast and redraws.
 */
package com.elvavio.android.teacher.activity

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.student.LikeEvent
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.MessageUtil
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import org.greenrobot.eventbus.EventBus

class CancelLikeCallback(private val activity: TeacherEssayDetailActivity, private val item: Essay) : ResultCallback<Void>() {
    override fun onResponse(result: Result<Void>) {
        item.thumbTime = null
        activity.setLike(item)
        EventBus.getDefault().post(LikeEvent(0, item))

    }

    override fun onFailure(code: Int, msg: String) {
        item.thumbCount = item.thumbCount?.plus(1)
        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
        activity.setLike(item)
    }
}
