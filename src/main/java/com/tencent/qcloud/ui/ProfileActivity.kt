/*
 * Shows one user's profile, given by the "identify" extra, with the actions allowed for that user.
 * onCreate first fills fields from the cached FriendshipInfo entry through showProfile, then calls
 * the backend checkRelation. Only a non-empty ContactNode list leads on to
 * TIMFriendshipManager.getUsersProfile, whose callback fills the custom fields and decides whether
 * the block switch, chat button and add button show. The block switch calls blockUser; on success
 * it posts a BlockEvent, and on failure it flips itself back. Friend deletion and group changes go
 * through FriendshipManagerPresenter, which answers in onDelFriend and onChangeGroup. categoryStr
 * holds the current group name for the picker and those callbacks.
 */
package com.tencent.qcloud.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.tencent.TIMCallBack
import com.tencent.TIMConversationType
import com.tencent.TIMFriendResult
import com.tencent.TIMFriendStatus
import com.tencent.TIMFriendshipManager
import com.tencent.TIMUserProfile
import com.tencent.TIMValueCallBack
import com.tencent.qcloud.presentation.event.FriendshipEvent
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView
import com.tencent.qcloud.timchat.model.FriendshipInfo
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.ContactNode
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_profile.*

import org.greenrobot.eventbus.EventBus

/**
 * Request codes. onActivityResult matches the literals 100 and 200, which equal these two
 * constants, and the remark editor is given 200.
 */
const val CHANGE_CATEGORY_CODE = 100
const val CHANGE_REMARK_CODE = 200

/**
 * 好友资料
 */
class ProfileActivity : BaseActivity(), FriendshipManageView, View.OnClickListener {

  /**
   * Id of the profiled user. It is read with !! throughout onCreate, so the launching intent must
   * supply it.
   */
  var identify: String? = null

  // 分组名称
  private var categoryStr: String? = null

  private var friendshipManagerPresenter: FriendshipManagerPresenter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_profile)
    StudentActionBarHelper.init(mThis, "个人详情")
    identify = intent.getStringExtra("identify")
    friendshipManagerPresenter = FriendshipManagerPresenter(this)
    // The progress indicator is dismissed only in the getUsersProfile callback. The checkRelation
    // empty and failure paths close the activity instead.
    ProgressBarHelper.show(mThis)
    // Fills name, id, remark and group from the local cache right away. Users not in the cache
    // keep the layout defaults until the network answer arrives.
    showProfile(identify!!)
    // Single-element id list for getUsersProfile, so the profile answer is expected at index 0.
    val identifys = ArrayList<String>()
    identifys.add(identify!!)
    // One callback serves both switch directions. It reads the switch state again when the
    // response arrives.
    val callback = object : ResultCallback<Any>() {

      override fun onResponse(result: Result<Any>) {
        // Posts the switch state as it is when the response arrives, which is the state just
        // confirmed by the server.
        EventBus.getDefault().post(
            BlockEvent(identify!!, blockBtn.isChecked)
        )
      }

      override fun onFailure(code: Int, msg: String) {
        // The server call failed, so the switch is flipped back to match the unchanged server
        // state.
        blockBtn.isChecked = !blockBtn.isChecked
      }
    }
    // The switch state is read as the requested state: checked sends 1 (block) and unchecked sends
    // 0.
    blockBtn.onClick {
      if (blockBtn.isChecked) {
        Si.service.blockUser(identify!!, 1).enqueue(callback)
      } else {
        Si.service.blockUser(identify!!, 0).enqueue(callback)
      }
    }
    // Opens a one-to-one (C2C) chat with this user and closes the profile screen.
    btnChat.onClick {
      val intent = Intent(this@ProfileActivity, ChatActivity::class.java)
      intent.putExtra("identify", identify)
      intent.putExtra("type", TIMConversationType.C2C)
      startActivity(intent)
      finish()
    }
    ProgressBarHelper.show(mThis)
    Si.service.checkRelation(identify!!).enqueue(object : ResultCallback<List<ContactNode>>() {

      override fun onResponse(result: Result<List<ContactNode>>) {
        // A null or empty relation list counts as "user not found". The screen shows a toast and
        // closes without loading the profile.
        if (result.data.isNullOrEmpty()) {
          ToastUtils.showShort("未查询到该用户信息")
          finish()
          return
        }
        val callBack = object : TIMValueCallBack<List<TIMUserProfile>> {
          override fun onError(i: Int, s: String) {
            ProgressBarHelper.dismiss(mThis)
            ToastUtils.showShort(s)
          }
          override fun onSuccess(timUserProfiles: List<TIMUserProfile>) {
            // Takes the first profile, since the request asked for exactly one id.
            val profile = timUserProfiles[0]
            profile.nickName.bindTextView(name)
            // Custom fields are byte arrays decoded as UTF-8 by Kotlin's String(ByteArray).
            // Missing or empty fields leave their views unchanged.
            val phone = profile.customInfo["Tag_Profile_Custom_Mobile"]
            if (phone != null && phone.isNotEmpty()) {
              phoneEdt.text = String(phone)
            }
            val nodeName = profile.customInfo["Tag_Profile_Custom_NodeName"]
            if (nodeName != null && nodeName.isNotEmpty()) {
              clazz.text = String(nodeName)
            }
            val sexInfo = profile.customInfo["Tag_Profile_Custom_Sex"]
            if (sexInfo != null && sexInfo.isNotEmpty()) {
              // "1" shows 男 (male), "2" shows 女 (female), and any other number, for example "0",
              // shows 保密 (undisclosed).
              val sexValue = String(sexInfo).toInt()
              sex.text = if (sexValue == 1) "男" else if (sexValue == 2) "女" else "保密"
            }
            val sid = profile.customInfo["Tag_Profile_Custom_Sid"]
            if (sid != null && sid.isNotEmpty()) {
              no.text = String(sid)
            }
            // Relation data comes from the first ContactNode returned by checkRelation.
            val contactNode: ContactNode? = result.data?.get(0)
            val block = contactNode?.relation?.block
            // Block value 0 means not blocked and 1 means blocked; both show the switch only when
            // the signed-in user's type is 1. Value 2 turns off chat and leaves the switch hidden.
            if (block != null) {
              if (block == 0) {
                if (UserHelper.getUser()?.userType == 1) {
                  blockContainer.visibility = View.VISIBLE
                }
              } else if (block == 1) {
                blockBtn.isChecked = true
                if (UserHelper.getUser()?.userType == 1) {
                  blockContainer.visibility = View.VISIBLE
                }
              } else if (block == 2) {
                btnChat.isEnabled = false
              }
            }
            // Being a friend hides the switch whatever the block value, overriding the rules
            // above.
            if (FriendshipInfo.getInstance().isFriend(identify)) {
              blockContainer.visibility = View.GONE
            }
            // These rules run after the block rules, so they win. For example, if block is 1, the
            // signed-in user type is 1 and this profile's type is 1, the switch is checked but
            // hidden.
            val type = profile.customInfo["Tag_Profile_Custom_UserType"]
            if (type != null && type.isNotEmpty()) {
              if (String(type).toInt() == 1) {
                noTxt.text = "学工号"
                blockContainer.visibility = View.GONE
              } else {
                noTxt.text = "学号"
              }
            }

            // The callback can arrive after the activity is destroyed, and Glide refuses to start
            // a load for a destroyed activity.
            if (!mThis.isDestroyed) {
              Glide.with(mThis)
                  .load(profile.faceUrl)
                  .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                  .transition(DrawableTransitionOptions().crossFade())
                  .into(avatar)
            }
            // The add button shows only for non-friends. Its "id" and "name" extras are the ones
            // AddFriendActivity reads.
            if (!FriendshipInfo.getInstance().isFriend(identify)) {
              btnAdd.visibility = View.VISIBLE
              btnAdd.onClick {
                val intent = Intent(mThis, AddFriendActivity::class.java)
                intent.putExtra("id", identify)
                intent.putExtra("name", profile.nickName)
                mThis.startActivity(intent)
              }
            }
            ProgressBarHelper.dismiss(mThis)
          }
        }
        // Runs only on the checkRelation success path, so the profile fetch always follows the
        // relation check.
        TIMFriendshipManager.getInstance().getUsersProfile(identifys, callBack)
      }

      // A failed relation check shows the message and closes the screen.
      override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        finish()
      }

    })
  }

  /**
   * Acts only when FriendshipInfo has a cached profile for this id. Otherwise nothing here is
   * filled or wired.
   */
  private fun showProfile(identify: String) {
    val friendProfile = FriendshipInfo.getInstance().getProfile(identify)
    if (friendProfile != null) {
      val name = friendProfile.name
      name.bindTextView(findViewById<TextView>(R.id.name))
      (findViewById<LineControllerView>(R.id.id)).content = friendProfile.identify
      (findViewById<LineControllerView>(R.id.remark)).content = friendProfile.remark
      val remarkBtn = findViewById<LineControllerView>(R.id.remark)
      remarkBtn.onClick {
        val title = getString(R.string.profile_remark_edit)
        // Opens the remark editor with the current remark. Saving goes through setRemarkName, and
        // onActivityResult code 200 puts the returned "result" into the remark row.
        EditActivity.navToEdit(this@ProfileActivity, title, remarkBtn.content, 200, object : EditActivity.EditInterface {
          override fun onEdit(content: String, cb: TIMCallBack) {
            FriendshipManagerPresenter.setRemarkName(friendProfile.identify, content, cb)
          }

        }, 20)
      }
      val groupName = findViewById<LineControllerView>(R.id.group)
      // Stores the default group label when the group is null or empty. For example, groupName ""
      // gives categoryStr the default label, while the row set below still shows "".
      categoryStr = friendProfile.groupName?.takeIf { it.isNotEmpty() } ?: getString(R.string.default_group_name)
      groupName.content = friendProfile.groupName
      (findViewById<LineControllerView>(R.id.blackList)).setCheckListener { buttonView, ischecked ->
        if (ischecked) {
          // Only checking the row adds to the blacklist; unchecking does nothing. The screen
          // closes only if the first result's status is success.
          FriendshipManagerPresenter.addBlackList(listOf(identify), object : TIMValueCallBack<List<TIMFriendResult>> {
            override fun onSuccess(list: List<TIMFriendResult>) {
              if (list[0].status === TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
                Toast.makeText(this@ProfileActivity,
                    getString(R.string.profile_black_succ), Toast.LENGTH_SHORT).show()
                finish()
              }
            }

            override fun onError(i: Int, s: String) {
              ToastUtils.showShort(s)
            }
          })
        }
      }
    }
  }

  /**
   * btnDel asks the presenter to delete the friend, with the result in onDelFriend. category opens
   * the group picker, with the result in onChangeGroup.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.btnDel -> {
        friendshipManagerPresenter!!.delFriend(identify)
      }
      R.id.category -> {
        val friendshipInfo = FriendshipInfo.getInstance()
        // Replaces only the first "" entry with the default label. This lets picker entries
        // compare directly with categoryStr, which uses the same label.
        val groupsStr = friendshipInfo.groupsArray
        // 第一个空分组名显示为默认分组名
        for (i in groupsStr.indices) {
          if (groupsStr[i] == "") {
            groupsStr[i] = getString(R.string.default_group_name)
            break
          }
        }
        ListPickerDialog().show(groupsStr, supportFragmentManager, DialogInterface.OnClickListener { di, position ->
          if (groupsStr[position] == categoryStr) {
            return@OnClickListener
          }
          // Turns the default label back into null for both the old and the new group. For
          // example, moving from the default group to "A" calls changeFriendGroup(identify, null,
          // "A").
          friendshipManagerPresenter!!.changeFriendGroup(identify,
              if (categoryStr == getString(R.string.default_group_name)) null else categoryStr,
              if (groupsStr[position] == getString(R.string.default_group_name)) null else groupsStr[position])
        })
      }
      else -> {
      }
    }
  }

  /**
   * Code 100 reads the "category" extra and code 200 reads "result". Other codes and non-OK
   * results are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      100 -> {
        if (resultCode == Activity.RESULT_OK) {
          (findViewById<LineControllerView>(R.id.category)).content = data?.getStringExtra("category")
        }
      }
      200 -> {
        if (resultCode == Activity.RESULT_OK) {
          val result = data?.getStringExtra("result")
          (findViewById<LineControllerView>(R.id.remark)).content = result
        }
      }
      else -> {
      }
    }
  }

  /**
   * Adding is handled in AddFriendActivity, so this does nothing.
   */
  override fun onAddFriend(status: TIMFriendStatus) {

  }

  /**
   * Success shows a toast and closes the screen. Unknown shows a failure toast and stays open.
   * Other statuses are silent.
   */
  override fun onDelFriend(status: TIMFriendStatus) {
    when (status) {
      TIMFriendStatus.TIM_FRIEND_STATUS_SUCC -> {
        Toast.makeText(this, resources.getString(R.string.profile_del_succeed),
            Toast.LENGTH_SHORT).show()
        finish()
      }
      TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN -> Toast.makeText(this,
          resources.getString(R.string.profile_del_fail), Toast.LENGTH_SHORT).show()
      else -> {
      }
    }
  }

  /**
   * A null group name is shown as the default label.
   */
  override fun onChangeGroup(status: TIMFriendStatus, groupName: String?) {
    val view = findViewById<LineControllerView>(R.id.category)
    // 未分组时显示默认分组名
    val group = if (groupName == null) {
      getString(R.string.default_group_name)
    } else {
      groupName
    }
    // Success and unknown both update the row and categoryStr and notify other screens; unknown
    // also shows the error toast. Any other status resets only the row to the default label and
    // leaves categoryStr unchanged.
    when (status) {
      TIMFriendStatus.TIM_FRIEND_STATUS_SUCC -> {
        view.content = group
        categoryStr = group
        // 将分组信息通知其他界面
        FriendshipEvent.getInstance().OnFriendGroupChange()
      }
      TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN -> {
        Toast.makeText(this, getString(R.string.change_group_error), Toast.LENGTH_SHORT).show()
        view.content = group
        categoryStr = group
        // 将分组信息通知其他界面
        FriendshipEvent.getInstance().OnFriendGroupChange()
      }
      else -> {
        Toast.makeText(this, getString(R.string.change_group_error), Toast.LENGTH_SHORT).show()
        view.content = getString(R.string.default_group_name)
      }
    }
  }

  companion object {
    /**
     * Starts this screen with the "identify" extra that onCreate reads.
     */
    fun navToProfile(context: Context?, identify: String?) {
      val intent = Intent(context, ProfileActivity::class.java)
      intent.putExtra("identify", identify)
      context?.startActivity(intent)
    }
  }
}
