/*
 * Shows the student profile tab: it fetches the user's info to fill the avatar, name and school,
 * and makes each row open its own screen. A progress indicator is shown before the request and
 * dismissed on both success and failure. The fragment registers on EventBus in a block posted
 * after the view is created, so events land once the layout exists. Avatar changes arrive as
 * events and reload the avatar image, and a sticky event can ask the tab to open the leave list by
 * clicking that row.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMeFragmentStartLeaveList
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentMeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 用户信息
        ProgressBarUtil.show(activity)
        Si.getInstance().service.userInfo().enqueue(object : ResultCallback<User>() {
            override fun onResponse(result: Result<User>) {
                // Dismissed before the view check, so the indicator is cleared even when the
                // response is dropped.
                ProgressBarUtil.dismiss(activity)
                // The response is ignored if it arrives after the fragment is detached or its view
                // is destroyed.
                if (this@StudentMeFragment.view == null) return
                // The avatar comes from the URL built by UrlUtil.getImageUrl, cropped to a circle,
                // with ic_avatar shown until it loads.
                Glide.with(activity!!)
                    .load(UrlUtil.getImageUrl(result.data!!.avatar))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(requireView().findViewById<ImageView>(R.id.avatar))
                requireView().findViewById<TextView>(R.id.name).text = result.data!!.name
                requireView().findViewById<TextView>(R.id.school).text = result.data!!.schoolName
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarUtil.dismiss(activity)
            }
        })
        // 头像
        requireView().findViewById<ImageView>(R.id.avatar).setOnClickListener {
            ActivityUtils.startActivity(ChangeAvatarActivity::class.java)
        }
        // 用户信息
        requireView().findViewById<RelativeLayout>(R.id.info_container).setOnClickListener {
            ActivityUtils.startActivity(StudentUserInfoActivity::class.java)
        }
        // 设置
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
            ActivityUtils.startActivity(StudentSettingActivity::class.java)
        }
        // 我的日志
        requireView().findViewById<LinearLayout>(R.id.my_log).setOnClickListener {
            // One essay list screen serves both rows; argument 0 is used for the log row and 1 for
            // the summary row.
            StudentEssayListActivity.start(0)
        }
        // 总结
        requireView().findViewById<LinearLayout>(R.id.summary_container).setOnClickListener {
            StudentEssayListActivity.start(1)
        }
        // 我的签到
        requireView().findViewById<LinearLayout>(R.id.sign_in_container).setOnClickListener {
            ActivityUtils.startActivity(StudentSignInListActivity::class.java)
        }
        // 地址列表
        requireView().findViewById<LinearLayout>(R.id.address_container).setOnClickListener {
            ActivityUtils.startActivity(StudentAddressListActivity::class.java)
        }
        // 我的请假
        requireView().findViewById<LinearLayout>(R.id.leave_container).setOnClickListener {
            ActivityUtils.startActivity(StudentMyLeaveListActivity::class.java)
        }
        // 注册事件总线
        view.post {
            // Registering after the view exists means a pending sticky event is delivered when
            // requireView() already works; the isRegistered check covers the view being created
            // again.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }
    }

    /**
     * 修改头像
     */
    @Subscribe
    fun onChangeAvatar(event: ChangeAvatarEvent) {
        // This subscriber has no thread mode, so it runs on the posting thread and may fire while
        // there is no view; it returns early then.
        if (view == null) return
        Glide.with(activity!!)
            .load(event.file)
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(requireView().findViewById<ImageView>(R.id.avatar))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 打开我的请假列表
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartLeaveList(event: StudentMeFragmentStartLeaveList) {
        // Removed first so the sticky event is not delivered again on a later registration and
        // does not reopen the leave list.
        EventBus.getDefault().removeStickyEvent(event)
        // Clicking the row reuses its listener, which opens StudentMyLeaveListActivity.
        requireView().findViewById<LinearLayout>(R.id.leave_container).performClick()
    }
}
