/*
 * Lets the user send a friend request to the user whose id comes in the "id" intent extra. The
 * action bar's send action first asks the backend through addFriendCheck whether a request is
 * allowed. Only a true answer passes the nickname, group and message fields to
 * FriendshipManagerPresenter.addFriend. The presenter reports back through onAddFriend, which
 * turns each TIMFriendStatus into a toast, and may close the screen or offer to remove the target
 * from the user's own blacklist. The presenter is assigned at the end of onCreate, before any tap
 * can run the send callback that uses it.
 */
package com.tencent.qcloud.ui

import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.tencent.TIMFriendResult
import com.tencent.TIMFriendStatus
import com.tencent.TIMValueCallBack
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity

class AddFriendActivity : BaseActivity(), FriendshipManageView {
    /**
     * Target user id from the "id" extra. The launching intent must supply it, because both the
     * send check and the blacklist removal read it with !!.
     */
    private var idStr: String? = null

    private var presenter: FriendshipManagerPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        idStr = intent.getStringExtra("id")

        setContentView(R.layout.activity_add_friend)
        // Builds the action bar with the "添加好友" title and a "发送" action. The lambda runs on each
        // tap, so each tap makes its own addFriendCheck call.
        StudentActionBarHelper.init(mThis, "添加好友", "发送", {
            Si.service.addFriendCheck(idStr!!).enqueue(object : ResultCallback<Boolean>() {
                override fun onResponse(result: Result<Boolean>) {
                    // result.data is a nullable Boolean, so a null answer is handled like false
                    // and shows the "too frequent" toast without sending anything.
                    if (result.data == true) {
                        // Arguments are the id, nickname, group and message. If the group row
                        // still shows the default group label, an empty string is sent in its
                        // place, so the label text is never sent as a group name.
                        presenter!!.addFriend(idStr,
                                findViewById<EditText>(R.id.editNickname).text.toString(),
                                if (findViewById<LineControllerView>(R.id.group).getContent() == getString(R.string.default_group_name))
                                    ""
                                else
                                    findViewById<LineControllerView>(R.id.group).getContent(),
                                findViewById<EditText>(R.id.editMessage).text.toString())
                    } else ToastUtils.showShort("操作过于频繁，请稍后重试!")
                }

                // When the check call itself fails, the server message is shown and no request is
                // sent.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
        })

        // Header shows the "name" extra, and the id row shows idStr.
        val name = findViewById<TextView>(R.id.name)
        name.text = intent.getStringExtra("name")
        val idText = findViewById<LineControllerView>(R.id.id)
        idText.setContent(idStr)

        presenter = FriendshipManagerPresenter(this)

    }


    /**
     * Success, pending, "other side forbids adding" and "in their blacklist" each show a toast and
     * close the screen. "In my blacklist" opens a confirm dialog instead. Any other status shows a
     * generic error and leaves the screen open so the user can retry.
     */
    override fun onAddFriend(status: TIMFriendStatus) {
        when (status) {
            TIMFriendStatus.TIM_FRIEND_STATUS_SUCC -> {
                Toast.makeText(this, resources.getString(R.string.add_friend_added), Toast.LENGTH_SHORT).show()
                finish()
            }
            TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING -> {
                Toast.makeText(this, resources.getString(R.string.add_friend_succeed), Toast.LENGTH_SHORT).show()
                finish()
            }
            TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD -> {
                Toast.makeText(this, resources.getString(R.string.add_friend_refuse_all), Toast.LENGTH_SHORT).show()
                finish()
            }
            TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST -> {
                Toast.makeText(this, resources.getString(R.string.add_friend_to_blacklist), Toast.LENGTH_SHORT).show()
                finish()
            }
            // Confirming removes only the target from the user's own blacklist. The friend request
            // is not sent again, so the user has to tap send once more.
            TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST -> NotifyDialog().show(getString(R.string.add_friend_del_black_list), supportFragmentManager, DialogInterface.OnClickListener { dialog, which ->
                FriendshipManagerPresenter.delBlackList(listOf(idStr!!), object : TIMValueCallBack<List<TIMFriendResult>> {
                    override fun onError(code: Int, msg: String) {
                        Toast.makeText(this@AddFriendActivity, resources.getString(R.string.add_friend_del_black_err), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(timFriendResults: List<TIMFriendResult>) {
                        Toast.makeText(this@AddFriendActivity, resources.getString(R.string.add_friend_del_black_succ), Toast.LENGTH_SHORT).show()
                    }
                })
            })
            else -> Toast.makeText(this, resources.getString(R.string.add_friend_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Required by FriendshipManageView; this screen never deletes friends or changes groups, so
     * this method and onChangeGroup do nothing.
     */
    override fun onDelFriend(status: TIMFriendStatus) {
    }

    override fun onChangeGroup(status: TIMFriendStatus, groupName: String) {

    }


}
