/*
 * Opens a screen that receives a title and an info string. start puts both in the launch bundle
 * under KEY_TITLE and the literal key "KEY_INFO", and onInitData reads them back from the intent
 * under the same keys.
 */
package com.elvavio.android.student.activity

import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import org.jetbrains.anko.bundleOf

const val KEY_TITLE = "KEY_TITLE"
const val KEY_MAX_LENGTH = "KEY_MAX_LENGTH"
const val KEY_HINT = "KEY_HINT"
const val KEY_CONTENT = "KEY_CONTENT"

class StudentInfoActivity : BaseActivity() {

    override fun onGetContentView() = R.layout.activity_student_info

    override fun onInitData() {
        super.onInitData()
        val title = intent.getStringExtra(KEY_TITLE)
        val info = intent.getStringExtra("KEY_INFO")
    }

    companion object {
        /**
         * The literal "KEY_INFO" must match the key read in onInitData, because no shared constant
         * exists for it.
         */
        fun start(title: String, info: String) {
            ActivityUtils.startActivity(
                bundleOf(KEY_TITLE to title, "KEY_INFO" to info),
                StudentInfoActivity::class.java
            )
        }
    }

}
