/*
 * Lets the user type a link and hands it back to the caller. start opens this screen for a result.
 * The text watcher shows the clear icon only while the field holds text that isTrimEmpty does not
 * report as empty. The ok button either shows a prompt toast or finishes with RESULT_OK and puts
 * the text under the "link" extra.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

class StudentAddLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_add_link)

        StudentActionBarHelper.init(
            mThis,
            "添加链接"
        )

        findViewById<EditText>(R.id.info).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Checked in afterTextChanged, so the clear icon follows every edit, including
                // deletions.
                if (s.toString().isTrimEmpty()) {
                    findViewById<ImageView>(R.id.clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.clear).visibility = View.VISIBLE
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
            // Setting empty text fires afterTextChanged, which then hides the clear icon.
            findViewById<EditText>(R.id.info).setText("")
        }

        findViewById<TextView>(R.id.ok).onClick {
            // The untrimmed text is what gets returned, even though the emptiness check trims it.
            val msg = findViewById<EditText>(R.id.info).text.toString()

            if (msg.isTrimEmpty()) {
                ToastUtils.showShort("请添加链接！")
            } else {
                val intent = Intent()
                intent.putExtra("link", msg)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        /**
         * The caller gets the link in onActivityResult with this requestCode, read from the "link"
         * extra.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, StudentAddLinkActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
