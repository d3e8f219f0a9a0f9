/*
 * Edits or shows one profile-style value, with the mode chosen by the step extra that start puts
 * in the intent. Some steps save through Si.service.updateUser (name, sex, email), and others only
 * hand the edited value back to the caller in KEY_INFO as the activity result. A text watcher and
 * checkEnable keep the action bar's done button disabled until the value differs from the one
 * passed in. The three sex buttons act as a single-choice group, and the selected button sets sex.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinandroid.net.library.EmojiTools

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.singleLine

/**
 * Extra keys for the value, the blank-allowed flag and the length limit. start and onCreate write
 * the same strings as literals, so these constants must keep those values.
 */
const val KEY_INFO = "KEY_INFO"
const val KEY_EMPTYABLE = "KEY_EMPTYABLE"
const val KEY_LIMIT = "KEY_LIMIT"

class StudentEditInfoActivity : BaseActivity() {
    companion object {
        /**
         * Launches the editor for a result under requestCode. mode picks the branch in onCreate, a
         * limit of zero or less means no length cap, and emptyable lets a blank input still enable
         * the done button.
         */
        fun start(
            activity: Activity,
            mode: Int,
            info: String,
            requestCode: Int = 1,
            title: String? = null,
            limit: Int = -1,
            emptyable: Boolean = false
        ) {
            val intent = Intent(activity, StudentEditInfoActivity::class.java)
            intent.putExtras(
                bundleOf(
                    "step" to mode,
                    "KEY_INFO" to info,
                    "title" to title,
                    "KEY_LIMIT" to limit,
                    "KEY_EMPTYABLE" to emptyable
                )
            )
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Sex code sent by step 2: tapping male sets 1, female sets 2 and secret sets 0. It starts at
     * 0 and is not set from the initial selection, only by taps.
     */
    var sex: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_edit_info)
        // A missing step extra gives -1, which is the read-only branch.
        val step: Int = intent.getIntExtra("step", -1)
        val limit: Int = intent.getIntExtra("KEY_LIMIT", -1)
        val emptyable: Boolean = intent.getBooleanExtra("KEY_EMPTYABLE", false)
        // With limit 20, a LengthFilter(20) stops input past 20 characters; the default of -1 adds
        // no filter.
        if (limit > 0) {
            // 最大长度限制
            findViewById<EditText>(R.id.info).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    limit
                )
            )
        }
        val oldInfo: String? = intent.getStringExtra("KEY_INFO")
        bindTextView(oldInfo, findViewById(R.id.info))
        if (!StringUtils.isTrimEmpty(oldInfo)) {
            findViewById<ImageView>(R.id.clear).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.info).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // && binds tighter than ||, so done is disabled when the text equals the old
                // value, or when it is blank and blanks are not allowed. With the old value Tom,
                // typing Tom disables it, typing only spaces disables it unless emptyable is set,
                // and anything else enables it.
                if (s.toString() == oldInfo || StringUtils.isTrimEmpty(s.toString()) && !emptyable) {
                    StudentActionBarHelper.disableTxtBtn(mThis)
                } else {
                    StudentActionBarHelper.enableTxtBtn(mThis)
                }
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.clear).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        findViewById<ImageView>(R.id.clear).onClick {
            findViewById<EditText>(R.id.info).setText("")
        }
        // Shared by the name and sex steps. Success shows a custom toast, returns RESULT_OK
        // without data and closes the screen; failure only dismisses the progress bar, leaving the
        // screen open for another try.
        val callback = object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                // The custom success toast is placed near the top, 60dp down.
                ToastUtils.make().setGravity(Gravity.TOP, 0, ConvertUtils.dp2px(60f))
                    .show(ViewUtils.layoutId2View(R.layout.layout_toast_change_success))
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }
        }
        // Any step other than those listed below gets no action bar setup here.
        when (step) {
            -1 -> {
                //  只读展示
                StudentActionBarHelper.init(mThis, intent.getStringExtra("title"))
                findViewById<EditText>(R.id.info).isEnabled = false
                findViewById<EditText>(R.id.info).singleLine = false
                findViewById<ImageView>(R.id.clear).visibility = View.GONE
            }
            // Sends the trimmed text as the new name.
            1 -> {
                //  修改昵称
                StudentActionBarHelper.init(mThis, "昵称", "完成", {
                    ProgressBarHelper.show(mThis)
                    Si.service.updateUser(
                        name = findViewById<EditText>(R.id.info).text.toString()
                            .trim()
                    ).enqueue(callback)
                }, enableBtnTxt = false)
            }
            // The initial selection below does not change sex. Only a tap on a sex button sets it,
            // and the same tap runs checkEnable.
            2 -> {
                //  修改性别
                StudentActionBarHelper.init(mThis, "性别", "完成", {
                    ProgressBarHelper.show(mThis)
                    Si.service.updateUser(
                        sex = sex
                    ).enqueue(callback)
                }, enableBtnTxt = false)
                findViewById<FrameLayout>(R.id.text_info).visibility = View.GONE
                findViewById<LinearLayout>(R.id.sex_info).visibility = View.VISIBLE
                // Selects the button matching the old value; any other value leaves all three
                // unselected.
                when (oldInfo) {
                    "男" -> {
                        findViewById<ImageView>(R.id.male).isSelected = true
                    }
                    "女" -> {
                        findViewById<ImageView>(R.id.female).isSelected = true
                    }
                    "保密" -> {
                        findViewById<ImageView>(R.id.secret).isSelected = true
                    }
                }
            }
            // Makes no server call. The trimmed text goes back to the caller, but only if it
            // contains no emoji.
            3 -> {
                //  按传入标题编辑文本
                val title = intent.getStringExtra("title")
                StudentActionBarHelper.init(mThis, title, "完成", {
                    if (EmojiTools.containsEmoji(findViewById<EditText>(R.id.info).text.toString())) {
                        ToastUtils.showShort("不能包含表情,请重新输入!")
                        return@init
                    }
                    ProgressBarHelper.show(mThis)
                    // putExtra returns the launching intent itself, so the result carries KEY_INFO
                    // plus every extra the activity was started with.
                    setResult(Activity.RESULT_OK, intent.putExtra("KEY_INFO", findViewById<EditText>(R.id.info).text.toString().trim()))
                    finish()
                }, enableBtnTxt = false)
            }
            // Uses the same picker as step 2, but the chosen label is returned in KEY_INFO instead
            // of being saved. With nothing selected, it returns an empty string.
            4 -> {
                //  修改性别
                StudentActionBarHelper.init(mThis, "性别", "完成", {
                    ProgressBarHelper.show(mThis)
                    val info: String =
                        if (findViewById<ImageView>(R.id.male).isSelected) {
                            "男"
                        } else if (findViewById<ImageView>(R.id.female).isSelected) {
                            "女"
                        } else if (findViewById<ImageView>(R.id.secret).isSelected) {
                            "保密"
                        } else {
                            ""
                        }
                    setResult(Activity.RESULT_OK, intent.putExtra("KEY_INFO", info))
                    finish()
                }, enableBtnTxt = false)
                findViewById<FrameLayout>(R.id.text_info).visibility = View.GONE
                findViewById<LinearLayout>(R.id.sex_info).visibility = View.VISIBLE
                when (oldInfo) {
                    "男" -> {
                        findViewById<ImageView>(R.id.male).isSelected = true
                    }
                    "女" -> {
                        findViewById<ImageView>(R.id.female).isSelected = true
                    }
                    "保密" -> {
                        findViewById<ImageView>(R.id.secret).isSelected = true
                    }
                }
            }
            // Returns the trimmed text without any content check.
            5 -> {
                //  请假理由
                StudentActionBarHelper.init(mThis, "请假理由", "完成", {
                    setResult(Activity.RESULT_OK, intent.putExtra("KEY_INFO", findViewById<EditText>(R.id.info).text.toString().trim()))
                    finish()
                }, enableBtnTxt = false)
            }
            // The email is checked with RegexUtils.isEmail before the progress bar appears or any
            // request is sent. It is passed as the fourth argument of updateUser, with the other
            // arguments null.
            6 -> {
                //  绑定邮箱
                StudentActionBarHelper.init(mThis, "绑定邮箱", "完成", {
                    val taskBuilder = findViewById<EditText>(R.id.info).text.toString().trim()
                    if (!RegexUtils.isEmail(taskBuilder)) {
                        ToastUtils.showLong("邮箱格式输入错误,请重试!")
                        return@init
                    }
                    ProgressBarHelper.show(mThis)
                    Si.service.updateUser(
                        null, null, null, findViewById<EditText>(R.id.info).text.toString().trim(), null
                    ).enqueue(object : ResultCallback<Any>() {
                        // Uses its own callback rather than the shared one, so the bound address
                        // can be returned to the caller in KEY_INFO.
                        override fun onResponse(result: Result<Any>) {
                            ProgressBarHelper.dismiss(mThis)
                            ToastUtils.showShort("绑定成功!")
                            setResult(Activity.RESULT_OK, intent.putExtra("KEY_INFO", findViewById<EditText>(R.id.info).text.toString().trim()))
                            finish()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(mThis)
                            ToastUtils.showShort(msg)
                        }
                    })
                }, enableBtnTxt = false)
            }
        }
        // Each sex button ignores a tap when it is already selected. Otherwise it selects itself,
        // clears the other two so at most one is selected, sets its sex code and rechecks the done
        // button.
        findViewById<ImageView>(R.id.male).onClick {
            if (findViewById<ImageView>(R.id.male).isSelected) {
                return@onClick
            }
            findViewById<ImageView>(R.id.male).isSelected = true
            findViewById<ImageView>(R.id.female).isSelected = false
            findViewById<ImageView>(R.id.secret).isSelected = false
            this@StudentEditInfoActivity.sex = 1
            checkEnable(oldInfo)
        }
        findViewById<ImageView>(R.id.female).onClick {
            if (findViewById<ImageView>(R.id.female).isSelected) {
                return@onClick
            }
            findViewById<ImageView>(R.id.female).isSelected = true
            findViewById<ImageView>(R.id.male).isSelected = false
            findViewById<ImageView>(R.id.secret).isSelected = false
            this@StudentEditInfoActivity.sex = 2
            checkEnable(oldInfo)
        }
        findViewById<ImageView>(R.id.secret).onClick {
            if (findViewById<ImageView>(R.id.secret).isSelected) {
                return@onClick
            }
            findViewById<ImageView>(R.id.secret).isSelected = true
            findViewById<ImageView>(R.id.female).isSelected = false
            findViewById<ImageView>(R.id.male).isSelected = false
            this@StudentEditInfoActivity.sex = 0
            checkEnable(oldInfo)
        }
    }

    /**
     * Maps the selected button back to its label and compares that with the old value. If the old
     * value matches female, tapping male enables done, and tapping female again gives the same
     * label and disables it.
     */
    private fun checkEnable(oldInfo: String?) {
        val info: String =
            if (findViewById<ImageView>(R.id.male).isSelected) {
                "男"
            } else if (findViewById<ImageView>(R.id.female).isSelected) {
                "女"
            } else if (findViewById<ImageView>(R.id.secret).isSelected) {
                "保密"
            } else {
                ""
            }
        if (info == oldInfo) {
            StudentActionBarHelper.disableTxtBtn(mThis)
        } else {
            StudentActionBarHelper.enableTxtBtn(mThis)
        }
    }

}
