/*
 * Builds the student profile screen: after the layout is inflated, it shows a progress indicator,
 * requests personal info asynchronously and fills the avatar, name and school views from the
 * reply. It then wires each menu row to open its activity. Two rows depend on settings: the online
 * resume row appears only when the current school needs it, and a second request sets the score
 * row's label and target. Once the view is laid out, it registers with the default EventBus so
 * avatar, user-info and sticky leave-list events can update or drive the screen. It unregisters in
 * onDestroy.
 */
package com.elvavio.android.student.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMeFragmentStartLeaveList
import com.lantabex.android.xiyou.student.ChangeAvatarActivity
import com.lantabex.android.xiyou.student.ChangeAvatarEvent
import com.lantabex.android.xiyou.student.ChangeUserInfoEvent
import com.lantabex.android.xiyou.student.MyCollectActivity
import com.lantabex.android.xiyou.student.MyJobActivity
import com.lantabex.android.xiyou.student.StudentAddressListActivity
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity
import com.lantabex.android.xiyou.student.StudentSettingActivity
import com.lantabex.android.xiyou.student.StudentSignInListActivity
import com.lantabex.android.xiyou.student.StudentUserInfoActivity
import com.lantabex.android.xiyou.student.WebViewActivity
import com.lantabex.android.xiyou.teacher.ShowPracticeResponse
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.activity.StudentMyPracticeAndCreditsScoreActivity
import com.elvavio.android.student.activity.StudentMyPracticeAndCreditsScoreAllActivity
import com.elvavio.android.student.activity.StudentMyPracticeManualActivity
import com.elvavio.android.student.activity.StudentReportJobActivity
import com.elvavio.android.student.util.onClick

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentMeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_student_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both callbacks of the request below dismiss this indicator, so it stays up until a reply
        // or a failure arrives.
        ProgressBarHelper.show(activity)
        Si.service.getPersonalInfo().enqueue(object : ResultCallback<User>() {
            override fun onResponse(result: Result<User>) {
                ProgressBarHelper.dismiss(activity)
                // The reply can arrive after the fragment has lost its activity or view. Returning
                // here keeps activity!! and requireView from throwing.
                if (activity == null || this@StudentMeFragment.view == null) return
                // A null icon is passed on as an empty string, and circleCrop makes the loaded
                // avatar round.
                Glide.with(activity!!).load(UrlUtil.getImageUrl(result.data?.icon ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(requireView().findViewById<ImageView>(R.id.avatar))
                // Null data leaves the name and school blank rather than failing, because the
                // null-aware calls yield null text.
                requireView().findViewById<TextView>(R.id.name).text = result.data?.realName
                requireView().findViewById<TextView>(R.id.schoolSelector).text =
                    result.data?.schoolName
            }

            override fun onFailure(code: Int, msg: String) {
                // On failure the message is shown and the indicator cleared, but the views keep
                // their inflated content.
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
            }
        })
        // Each row below opens its screen by class through ActivityUtils, with no extras passed.
        requireView().findViewById<ImageView>(R.id.avatar).onClick {
            ActivityUtils.startActivity(ChangeAvatarActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.info_container).onClick {
            ActivityUtils.startActivity(StudentUserInfoActivity::class.java)
        }
        requireView().findViewById<ImageView>(R.id.setting).onClick {
            ActivityUtils.startActivity(StudentSettingActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.sign_in_container).onClick {
            ActivityUtils.startActivity(StudentSignInListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.address_container).onClick {
            ActivityUtils.startActivity(StudentAddressListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.leave_container).onClick {
            ActivityUtils.startActivity(StudentMyLeaveListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.job_container).onClick {
            ActivityUtils.startActivity(MyJobActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.collect_container).onClick {
            ActivityUtils.startActivity(MyCollectActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.manualContainer).onClick {
            ActivityUtils.startActivity(StudentMyPracticeManualActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.myJobsContainer).onClick {
            ActivityUtils.startActivity(StudentReportJobActivity::class.java)
        }
        // Comparing with true treats an unset school as not needing a resume, so in that case the
        // row is hidden.
        if (XiYouHelper.school?.needOnlineResume() == true) {
            requireView().findViewById<LinearLayout>(R.id.onlineResumeContainer).setVisibility(
                View.VISIBLE
            )
            // The URL is fetched again on each tap rather than cached, with the indicator covering
            // the wait.
            requireView().findViewById<LinearLayout>(R.id.onlineResumeContainer).onClick {
                ProgressBarHelper.show(activity)
                Si.service.getUrlByCode()
                    .enqueue(object : ResultCallback<String>() {
                        override fun onResponse(result: Result<String>) {
                            ProgressBarHelper.dismiss(activity)
                            // Null data is passed as an empty string.
                            WebViewActivity.start(result.data ?: "")
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.onlineResumeContainer).setVisibility(
                View.GONE
            )
        }
        // Registration is posted so that it runs after every click listener above is set. A sticky
        // StudentMeFragmentStartLeaveList delivered on registration can then click leave_container
        // and reach a listener. The isRegistered check avoids a second register when the view is
        // recreated for the same fragment, which EventBus would reject.
        view.post {
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }
        Si.service.appShowPractice().enqueue(object : ResultCallback<ShowPracticeResponse>() {
            override fun onResponse(result: Result<ShowPracticeResponse>) {
                // Only the view is checked here, because nothing below uses the activity directly.
                if (this@StudentMeFragment.view == null) return
                // The result is read as a score mode. 0 hides the row, and 1 to 3 choose a label
                // and target. Any other nonzero value shows the row with its inflated label and no
                // click action.
                val selectedReturnWay = SiHelper.convertResponseToVO(result.data)
                if (selectedReturnWay != 0) {
                    showScoreWay(selectedReturnWay)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.score_container).setVisibility(
                        View.GONE
                    )
                }
            }

            override fun onFailure(code: Int, msg: String) {

            }

            // 1: practice points, 2: credits, 3: innovation and entrepreneurship
            private fun showScoreWay(selectedReturnWay: Int?) {
                // For a mode of 2, the row becomes visible, gets the second label, and a tap calls
                // StudentMyPracticeAndCreditsScoreActivity.start(2).
                requireView().findViewById<LinearLayout>(R.id.score_container).setVisibility(
                    View.VISIBLE
                )
                if (selectedReturnWay != null && selectedReturnWay == 1) {
                    requireView().findViewById<TextView>(R.id.scoreTxt).text = "实践积分"
                    requireView().findViewById<LinearLayout>(R.id.score_container).onClick {
                        StudentMyPracticeAndCreditsScoreActivity.start(1)
                    }
                } else if (selectedReturnWay != null && selectedReturnWay == 2) {
                    requireView().findViewById<TextView>(R.id.scoreTxt).text = "我的学分"
                    requireView().findViewById<LinearLayout>(R.id.score_container).onClick {
                        StudentMyPracticeAndCreditsScoreActivity.start(2)
                    }
                } else if (selectedReturnWay != null && selectedReturnWay == 3) {
                    requireView().findViewById<TextView>(R.id.scoreTxt).text = "创新创业"
                    requireView().findViewById<LinearLayout>(R.id.score_container).onClick {
                        // Mode 3 opens a separate activity that takes no mode argument.
                        StudentMyPracticeAndCreditsScoreAllActivity.start(
                        )
                    }
                }
            }
        })
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. It uses activity!!
     * and requireView, so it works only while the fragment has an activity and a view.
     */
    @Subscribe
    fun onChangeAvatar(event: ChangeAvatarEvent) {
        // The newly chosen file is shown at once, with the same placeholder and crop as the server
        // icon, without fetching personal info again.
        Glide.with(activity!!).load(event.file)
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(requireView().findViewById<ImageView>(R.id.avatar))
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops all three subscriber methods from receiving further events for this fragment
        // instance.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartLeaveList(event: StudentMeFragmentStartLeaveList) {
        // Removing the sticky event first means it is handled once. Otherwise each later
        // registration would replay it and reopen the leave list.
        EventBus.getDefault().removeStickyEvent(event)
        // performClick runs the listener set on leave_container in onViewCreated, which opens
        // StudentMyLeaveListActivity.
        requireView().findViewById<LinearLayout>(R.id.leave_container).performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChanged(event: ChangeUserInfoEvent) {
        // This repeats the initial personal-info request and fills the same three views, so edits
        // made on other screens show without recreating this one.
        Si.service.getPersonalInfo().enqueue(object : ResultCallback<User>() {
            override fun onResponse(result: Result<User>) {
                ProgressBarHelper.dismiss(activity)
                // This is the same guard as in the first request, because the event and the reply
                // can arrive after the view is gone.
                if (activity == null || this@StudentMeFragment.view == null) return
                Glide.with(activity!!).load(UrlUtil.getImageUrl(result.data?.icon ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(requireView().findViewById<ImageView>(R.id.avatar))
                requireView().findViewById<TextView>(R.id.name).text = result.data?.realName
                requireView().findViewById<TextView>(R.id.schoolSelector).text =
                    result.data?.schoolName
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
            }
        })
    }
}
