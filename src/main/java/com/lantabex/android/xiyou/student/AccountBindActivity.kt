/*
 * Shows the user's bound phone and email, and links each to the screen that adds or changes it.
 * onCreate sets the layout and action bar, starts loadInfo, and shows the phone button only when
 * the current school's needChangeAccount returns true. loadInfo shows a progress bar and enqueues
 * the userInfo request; the response sets each button's selected state, label and click target
 * from whether that field is blank. Every change screen is started with request code 666, and any
 * RESULT_OK return reruns loadInfo so the views show the new data. A failed fetch toasts its
 * message and closes the activity.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

class AccountBindActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bind)
        StudentActionBarHelper.init(mThis, "账号与绑定")
        loadInfo()


        // A null school makes this comparison false, so the phone button is hidden then too.
        if (XiYouHelper.school?.needChangeAccount() == true) {
            findViewById<TextView>(R.id.bind_phone).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.bind_phone).visibility = View.GONE
        }


    }


    private fun loadInfo() {
        ProgressBarHelper.show(mThis)
        // The request runs asynchronously, so the views are filled later in the callback, after
        // onCreate has returned.
        Si.service.userInfo().let {
            it.enqueue(object : ResultCallback<User>() {
                override fun onResponse(result: Result<User>) {
                    // A blank or whitespace-only cellphone leaves the button unselected; it binds a
                    // number on the step that sets a new one.
                    if (StringUtils.isTrimEmpty(result.data?.cellphone)) {
                        findViewById<TextView>(R.id.bind_phone).isSelected = false
                        findViewById<TextView>(R.id.bind_phone).onClick {
                            startActivityForResult(Intent(mThis, ChangePhoneStep2Activity::class.java), 666)
                        }
                    } else {
                        // A non-blank phone is shown, and the button becomes a selected 换绑 control
                        // that opens the full change flow instead of the first-bind step.
                        findViewById<TextView>(R.id.phoneEdt).text = result.data?.cellphone ?: ""
                        findViewById<TextView>(R.id.bind_phone).isSelected = true
                        findViewById<TextView>(R.id.bind_phone).text = "换绑"
                        findViewById<TextView>(R.id.bind_phone).onClick {
                            val intent = Intent(mThis, ChangePhoneActivity::class.java)
                            startActivityForResult(intent, 666)
                        }

                    }
                    // Email uses the same blank test, with a null value turned into an empty
                    // string first.
                    if (StringUtils.isTrimEmpty(result.data?.email ?: "")) {
                        findViewById<TextView>(R.id.bind_email).isSelected = false
                        findViewById<TextView>(R.id.bind_email).onClick {
                            // With no email on record the editor gets an empty current value; when
                            // rebinding it gets the email shown on screen.
                            StudentEditInfoActivity.start(mThis, 6, "", 666)
                        }
                    } else {
                        findViewById<TextView>(R.id.email).text = result.data?.email ?: ""
                        findViewById<TextView>(R.id.bind_email).isSelected = true
                        findViewById<TextView>(R.id.bind_email).text = "换绑"
                        findViewById<TextView>(R.id.bind_email).onClick {
                            // The email is read from the view at click time, and the view holds
                            // the value set just above.
                            StudentEditInfoActivity.start(mThis, 6, findViewById<TextView>(R.id.email).text.toString(), 666)
                        }
                    }
                    // The progress bar is dismissed only on success; on failure the activity
                    // finishes instead.
                    ProgressBarHelper.dismiss(mThis)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    finish()
                }
            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload, and the request code is not checked; every launch here
        // uses 666 anyway.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        loadInfo()
    }

}
