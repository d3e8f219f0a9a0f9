/*
 * Shows the real name, node title and avatar of the user returned by systemUserInfo, along with
 * rows that open the user info, settings, feedback, notification and school mail screens. Profile
 * data comes from loadInfo, which runs on first creation behind a progress bar and runs again on
 * resume or when the fragment is shown, unless that progress bar is still up. The progress bar
 * also marks a request as in flight, so both the success and failure paths of loadInfo dismiss it.
 * The customer-service row makes the same user call and uses its result to start a Sobot chat
 * session.
 */
package com.lantabex.android.xiyou.teacher

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.sobot.chat.SobotApi
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.api.model.Information
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback

class MineFragment : Fragment() {

    /**
     * Both views are bound in onViewCreated and filled by loadInfo once its request returns.
     */
    internal lateinit var name: TextView
    internal lateinit var school: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        name =
                view.findViewById<View>(R.id.name) as TextView
        school =
                view.findViewById<View>(R.id.schoolSelector) as TextView

        view.findViewById<View>(R.id.user_info)
            .setOnClickListener { ActivityUtils.startActivity(UserInfoActivity::class.java) }
        view.findViewById<View>(R.id.setting)
            .setOnClickListener { ActivityUtils.startActivity(SettingActivity::class.java) }
        view.findViewById<View>(R.id.feedback)
            .setOnClickListener { ActivityUtils.startActivity(FeedBackActivity::class.java) }
        view.findViewById<View>(R.id.message)
            .setOnClickListener { ActivityUtils.startActivity(NotifyActivity::class.java) }
        view.findViewById<View>(R.id.schoolMailBtn)
            .setOnClickListener { ActivityUtils.startActivity(MessageActivity::class.java) }

        view.findViewById<View>(R.id.customerService).setOnClickListener {
                    // Shows a progress bar while the user lookup runs; the safe cast passes null
                    // rather than throwing if the context is not an Activity.
                    ProgressBarHelper.show(context as? Activity)
            Si.getService()
                .systemUserInfo()
                .enqueue(object : ResultCallback<User>() {
                    override fun onResponse(result: Result<User>) {
                        ProgressBarHelper.dismiss(context as? Activity)
                        // The chat session is keyed by the name and userId from the response, and
                        // a missing data payload leaves both null.
                        val information = Information()
                        information.realname = result.data?.name
                        information.uid = result.data?.userId
                        information.appkey =
                            "YOUR_SOBOT_APP_KEY"
                        SobotApi.startSobotChat(context, information)
                        SobotUIConfig.sobot_titleBgColor = R.color.J
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(context as? Activity)
                    }
                })
        }
    }

    /**
     * The progress bar is shown before the first request, so onResume, which runs afterwards,
     * finds it showing and does not start a second request.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ProgressBarHelper.show(activity)
        loadInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only when the fragment becomes visible and the progress bar does not already
        // mark a request in flight.
        if (!hidden && !ProgressBarHelper.isShow(activity)) {
            loadInfo()
        }
    }


    override fun onResume() {
        super.onResume()
        if (!ProgressBarHelper.isShow(activity)) {
            loadInfo()
        }
    }

    private fun loadInfo() {
        Si.getService()
            .systemUserInfo()
            .enqueue(object : ResultCallback<User>() {
                override fun onResponse(result: Result<User>) {

                    // The request may finish after the view is destroyed; in that case only the
                    // progress bar is dismissed and no views are touched.
                    val root = view
                    if (root == null) {
                        ProgressBarHelper.dismiss(activity)
                        return
                    }
                    name.text = result.data!!.realName
                    school.text = result.data!!.nodeTitle
                    // The avatar loads through Glide bound to this fragment, with a circular crop,
                    // the default avatar as placeholder and a cross-fade.
                    Glide.with(this@MineFragment)
                        .load(UrlUtil.getImageUrl(result.data!!.icon))
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.ic_avatar)
                                .circleCrop()
                        )
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(root.findViewById<View>(R.id.icon) as ImageView)
                    ProgressBarHelper.dismiss(activity)
                }

                // On failure the server message is shown in a toast and the progress bar is
                // cleared, so a later resume or show can load again.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(activity)
                }
            })

    }
}
