/*
 * Shows the teacher home shortcut buttons as two swipeable pages of a banner. The init block
 * inflates the container into this FrameLayout, then inflates two row layouts with no parent,
 * wires each button's click and passes both rows to the banner as pages. The message button opens
 * the teacher message screen. The service button first requests the current user's details,
 * showing a progress bar until the request answers, and then opens the customer-service chat. The
 * other buttons use the handler fields declared above init.
 */
package com.elvavio.android.teacher.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.bingoogolapple.bgabanner.BGABanner

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.sobot.chat.SobotApi
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.api.model.Information
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.activity.TeacherMessageActivity

class TeacherHomButtonsWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These handler fields must stay declared above init, because Kotlin runs initializers in
     * declaration order and init reads them.
     */
    private val signInClick: (View) -> Unit = {

    }

    private val manualClick: (View) -> Unit = {

    }

    private val scoreClick: (View) -> Unit = {

    }

    private val inspectClick: (View) -> Unit = {

    }

    private val approveClick: (View) -> Unit = {

    }

    private val statisticsClick: (View) -> Unit = {

    }

    init {
        // Attaching to this is what lets the later lookup of buttonsContainer find the banner.
        View.inflate(context, R.layout.widget_teacher_home_buttons, this)
        View.inflate(context, R.layout.layout_teacher_home_buttons_row1, null).apply {
            findViewById<LinearLayout>(R.id.signInBtn).onClick(action = signInClick)
            findViewById<LinearLayout>(R.id.manualBtn).onClick(action = manualClick)
            findViewById<LinearLayout>(R.id.scoreBtn).onClick(action = scoreClick)
            findViewById<LinearLayout>(R.id.inspectBtn).onClick(action = inspectClick)

            // This runs inside apply, so at the setData call this is row 1 and view is row 2.
            View.inflate(context, R.layout.layout_teacher_home_buttons_row2, null).also { view ->
                view.findViewById<LinearLayout>(R.id.approveBtn).onClick(action = approveClick)
                view.findViewById<LinearLayout>(R.id.messageBtn).onClick {
                    ActivityUtils.startActivity(TeacherMessageActivity::class.java)
                }
                view.findViewById<LinearLayout>(R.id.statisticsBtn).onClick(action = statisticsClick)
                // Loads the current user and opens the customer-service chat with it
                view.findViewById<LinearLayout>(R.id.serverBtn).onClick {
                    // The cast gives null when the widget's context is not an Activity.
                    ProgressBarHelper.show(context as? Activity)
                    Si.service.systemUserInfo().enqueue(object : ResultCallback<User>() {
                        override fun onResponse(result: Result<User>) {
                            // Both callbacks dismiss the progress bar, so it clears whether the
                            // request succeeds or fails.
                            ProgressBarHelper.dismiss(context as? Activity)
                            val info = Information()
                            // When result.data is null, name and uid stay null and the chat still
                            // opens.
                            info.realname = result.data?.name
                            info.uid = result.data?.userId
                            info.appkey = "YOUR_SOBOT_APP_KEY"
                            SobotApi.startSobotChat(context, info)
                            SobotUIConfig.sobot_titleBgColor = R.color.J
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(context as? Activity)
                        }
                    })
                }

                // The list order sets the page order: row 1 first, then row 2.
                this@TeacherHomButtonsWidget.findViewById<BGABanner>(R.id.buttonsContainer).setData(arrayListOf<View>(this, view))
            }
        }

    }
}
