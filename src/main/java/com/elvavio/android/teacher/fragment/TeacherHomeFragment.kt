/*
 * Drives a teacher home screen made of an image banner, a set of shortcut buttons that open
 * feature activities, a customer-service button and a selection list with a header. All wiring
 * happens in onActivityCreated. The banner height is set in a posted runnable so it can use the
 * measured view width. onResume and onStop start and stop the banner's auto-play. The service
 * button fetches the current system user and opens a Sobot chat with that user's name and id.
 */
package com.elvavio.android.teacher.fragment

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.sobot.chat.SobotApi
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.api.model.Information
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ApproveActivity
import com.lantabex.android.xiyou.teacher.InspectActivity
import com.lantabex.android.xiyou.teacher.StatisticsActivity
import com.lantabex.android.xiyou.teacher.User
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.youth.banner.Banner
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.activity.TeacherManualTypeListActivity
import com.elvavio.android.teacher.activity.TeacherMessageActivity
import com.elvavio.android.teacher.activity.TeacherSignInHomeActivity
import com.elvavio.android.teacher.activity.TeacherStudentScoreListActivity
import com.elvavio.android.teacher.util.PaddingGlideImageLoader
import com.elvavio.android.teacher.widget.TeacherSelectionListWidget

import org.jetbrains.anko.wrapContent

class TeacherHomeFragment : BaseFragment() {
    override fun onGetContentView(): Int {
        return R.layout.fragment_teacher_home
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The image loader and the three drawable ids must both be set before start() is called in
        // the posted block below.
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(PaddingGlideImageLoader())
        requireView().findViewById<Banner>(R.id.banner)
            .setImages(listOf(R.drawable.ic_ban1, R.drawable.ic_ban2, R.drawable.ic_ban3))
        // Posting defers the sizing until after layout, when the width is known. For example, a
        // 1000 px wide view gives a 400 px banner, and 1001 px gives 400.4, which toInt truncates
        // to 400.
        view?.post {

            // Banner height is the view width divided by 2.5
            view?.findViewById<Banner>(R.id.banner)?.layoutParams?.height =
                if (view != null) {
                    (requireView().width / 2.5).toInt()
                } else {
                    // The fallback height is kept for the case where the fragment's view is
                    // not available here.
                    wrapContent
                }
            // The banner is started only after its height is assigned, so it first shows at its
            // final size.
            view?.findViewById<Banner>(R.id.banner)?.start()
        }
        requireView().findViewById<LinearLayout>(R.id.signInBtn).onClick {
            ActivityUtils.startActivity(TeacherSignInHomeActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.manualBtn).onClick {
            TeacherManualTypeListActivity.start()
        }
        requireView().findViewById<LinearLayout>(R.id.scoreBtn).onClick {
            ActivityUtils.startActivity(TeacherStudentScoreListActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.inspectBtn).onClick {
            ActivityUtils.startActivity(InspectActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.approveBtn).onClick {
            ActivityUtils.startActivity(ApproveActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.messageBtn).onClick {
            ActivityUtils.startActivity(TeacherMessageActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.statisticsBtn).onClick {
            ActivityUtils.startActivity(StatisticsActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.serverBtn).onClick {

            // The progress bar is shown before the request and dismissed in both callbacks, so it
            // is cleared whether the call succeeds or fails.
            ProgressBarHelper.show(context as? Activity)
            Si.service.systemUserInfo()
                .enqueue(object : ResultCallback<User>() {
                    override fun onResponse(result: Result<User>) {
                        ProgressBarHelper.dismiss(context as? Activity)
                        val information = Information()
                        // If the response has no data, the name and uid are set to null and the
                        // chat still opens.
                        information.realname = result.data?.name
                        information.uid = result.data?.userId
                        information.appkey = "YOUR_SOBOT_APP_KEY"
                        SobotApi.startSobotChat(context, information)
                        SobotUIConfig.sobot_titleBgColor = R.color.J
                    }

                    // On failure the message is shown as a short toast and no chat is started.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(context as? Activity)
                    }
                })
        }


        // The header layout is detached with removeFromParent and handed to the selection list's
        // adapter as a header view. Android views can have only one parent, which is why the
        // header has to be detached before it is added.
        requireView().findViewById<TeacherSelectionListWidget>(R.id.selectionListWidget).adapter.run {
            addHeaderView(requireView().findViewById<LinearLayout>(R.id.header).removeFromParent())
        }
    }

    /**
     * Auto-play is paused here and resumed in onResume, so the banner only cycles while the
     * fragment is visible.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner>(R.id.banner)?.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<Banner>(R.id.banner)?.startAutoPlay()
    }
}
