/*
 * Collects optional extra details for the student whose id comes from start, then sends them to
 * the server. Four grade fields are not typed here. Tapping one opens StudentEditInfoActivity with
 * its current text and a request code, and onActivityResult writes the returned KEY_INFO text back
 * into that field. The action bar's confirm button gathers every field, trimmed, into a
 * SupplementStudentInfoParam. An empty param closes the screen at once; otherwise submitMoreInfo
 * is queued and the screen closes only on success. A soft-keyboard listener pads the scroll view
 * so the lower fields stay reachable.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentEditInfoActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.SupplementStudentInfoParam
import com.elvavio.android.student.util.onClick

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.bottomPadding

class StudentSubmitMoreInfoActivity : BaseActivity() {

    override fun onGetContentView() = R.layout.activity_student_submit_more_info

    companion object {
        /**
         * The id is read back in onInitData, where -1 is used if the extra is absent.
         */
        fun start(id: Long) {
            ActivityUtils.startActivity(bundleOf(KEY_ID to id), StudentSubmitMoreInfoActivity::class.java)
        }
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<TextView>(R.id.ranking).onClick {
            start(REQUEST_CODE_EDIT_RANKING, "专业等级", findViewById<TextView>(R.id.ranking).text.toString())
        }
        findViewById<TextView>(R.id.pets).onClick {
            start(REQUEST_CODE_EDIT_PETS, "英语四六级", findViewById<TextView>(R.id.pets).text.toString())
        }
        findViewById<TextView>(R.id.ncre).onClick {
            start(REQUEST_CODE_EDIT_NCRE, "计算机等级", findViewById<TextView>(R.id.ncre).text.toString())
        }
        findViewById<TextView>(R.id.psc).onClick {
            start(REQUEST_CODE_EDIT_PSC, "普通话等级", findViewById<TextView>(R.id.psc).text.toString())
        }
        // On each keyboard change the scroll view's bottom padding is set to the keyboard height,
        // which is 0 when the keyboard is hidden. When the keyboard opens and the experience box
        // does not have focus, the view scrolls to the screen height, which smoothScrollTo clamps
        // to the bottom, so the lower inputs show.
        KeyboardUtils.registerSoftInputChangedListener(mThis, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                findViewById<ScrollView>(R.id.scrollView).bottomPadding = height
                if (findViewById<EditText>(R.id.experienceEdt).isFocused.not() && height > 0) {
                    findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, ScreenUtils.getScreenHeight())
                }
            }
        })
    }

    /**
     * The values 3, 50 and true pass through unchanged to StudentEditInfoActivity, and a null
     * content becomes an empty string.
     */
    private fun start(requestCode: Int, title: String, content: String?) {
        StudentEditInfoActivity.start(mThis, 3, content ?: "", requestCode, title, 50, true)
    }

    override fun onInitData() {
        super.onInitData()
        val id = intent.getLongExtra(KEY_ID, -1L)
        // id is read once here, before any click, and the listener captures it.
        StudentActionBarHelper.init(mThis, "其他信息", "确定", View.OnClickListener {
            ProgressBarHelper.show(mThis)
            val supplementStudentInfoParam = SupplementStudentInfoParam(id,
                    findViewById<TextView>(R.id.ranking).text.toString().trim(),
                    findViewById<TextView>(R.id.pets).text.toString().trim(),
                    findViewById<TextView>(R.id.ncre).text.toString().trim(),
                    findViewById<TextView>(R.id.psc).text.toString().trim(),
                    findViewById<EditText>(R.id.experienceEdt).text.toString().trim(),
                    findViewById<EditText>(R.id.specialityEdt).text.toString().trim(),
                    findViewById<EditText>(R.id.addressEdt).text.toString().trim()

            )
            // Nothing filled in: close without calling the server
            if (supplementStudentInfoParam.isEmpty()) {
                // The same success toast as a real submit is shown, so the user sees no difference
                // when nothing was sent.
                ToastUtils.showShort("提交成功!")
                ProgressBarHelper.dismiss(mThis)
                finish()
                return@OnClickListener
            }

            Si.service.submitMoreInfo(supplementStudentInfoParam).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("提交成功!")
                    ProgressBarHelper.dismiss(mThis)
                    finish()
                }

                // On failure the screen stays open with the entered values, so the user can tap
                // confirm again.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled edit leaves the field as it was.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CODE_EDIT_RANKING) {
            // The request code tells which field the returned KEY_INFO text belongs to. A missing
            // extra sets the text to null, which a TextView shows as empty.
            findViewById<TextView>(R.id.ranking).text = data?.getStringExtra("KEY_INFO")
        } else if (requestCode == REQUEST_CODE_EDIT_PETS) {
            findViewById<TextView>(R.id.pets).text = data?.getStringExtra("KEY_INFO")
        } else if (requestCode == REQUEST_CODE_EDIT_NCRE) {
            findViewById<TextView>(R.id.ncre).text = data?.getStringExtra("KEY_INFO")
        } else if (requestCode == REQUEST_CODE_EDIT_PSC) {
            findViewById<TextView>(R.id.psc).text = data?.getStringExtra("KEY_INFO")
        }
    }

}
