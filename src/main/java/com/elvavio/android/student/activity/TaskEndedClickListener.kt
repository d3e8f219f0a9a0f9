/*
 * Item click handler the activity installs for aborted tasks (status 5). Any tap on a result slot
 * only shows this toast.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

object TaskEndedClickListener : Function3<BaseQuickAdapter<*, *>, View, Int, Unit> {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ToastUtils.showShort("实习任务已终止,不能上传实习成果")
    }

}
