/*
 * Item-click handler that ignores the item and position and only toasts that uploads are
 * unavailable before the task starts.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

object StudentTaskDetailActivityBind12 : (BaseQuickAdapter<*, *>, View, Int) -> Unit {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ToastUtils.showShort("实习任务未开始,暂不能上传实习成果")
    }
}
