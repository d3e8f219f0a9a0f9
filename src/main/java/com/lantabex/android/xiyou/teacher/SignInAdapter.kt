package com.lantabex.android.xiyou.teacher

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.teacher.activity.TeacherSignInListActivity

/**
 * The sign-in counts of the day picked on TeacherSignInHomeActivity's calendar; each count opens
 * the list of its students.
 */
class SignInAdapter : BaseQuickAdapter<SignInInfo.SignInDetail, BaseViewHolder>(R.layout.layout_sign_in_item) {

    /** The task selector index the counts were requested with, handed on to the student list. */
    private var owner = 0

    fun setOwner(owner: Int) {
        this.owner = owner
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: SignInInfo.SignInDetail) {
        helper.setText(R.id.normal, item.trueDate.toString())
                .setText(R.id.error, item.falseDate.toString())
                .setText(R.id.unSign, item.noSignDate.toString())
                .setText(R.id.unApprove, item.waitDate.toString())
                .setText(R.id.processed, (item.acceptDate + item.noacceptDate).toString())
        bindState(helper.getView(R.id.normalBtn), item, "SIGNIN_STATE_NORMAL")
        bindState(helper.getView(R.id.errorBtn), item, "SIGNIN_STATE_ERROR")
        bindState(helper.getView(R.id.unSignBtn), item, "SIGNIN_STATE_UNSIGNIN")
        bindState(helper.getView(R.id.unApproveBtn), item, "SIGNIN_STATE_UNAPPROVE")
        bindState(helper.getView(R.id.processedBtn), item, "SIGNIN_STATE_PROCESSED")
    }

    private fun bindState(view: View, item: SignInInfo.SignInDetail, state: String) {
        view.setOnClickListener {
            TeacherSignInListActivity.start(item.taskId, owner, state, item.queryTime ?: "")
        }
    }
}
