/*
 * Edits the base name, contact name and phone of the TaskGroupInfo passed as "TaskGroupInfo". On
 * confirm it writes the three fields into that object, posts it on EventBus and closes. Leaving
 * any other way posts nothing.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import org.greenrobot.eventbus.EventBus

/**
 * Sets the practice base and its contact for a task group passed as "TaskGroupInfo"; the same
 * info object is posted back, as SelectTeacherActivity does.
 */
class SelectBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_base)
        val info = intent.getSerializableExtra("TaskGroupInfo") as? TaskGroupInfo
        // A missing extra, or one of another type, closes the screen before any view is filled.
        if (info == null) {
            finish()
            return
        }
        val baseName = findViewById<EditText>(R.id.base_name)
        val contactName = findViewById<EditText>(R.id.contact_name)
        val contactTel = findViewById<EditText>(R.id.contact_tel)
        baseName.setText(info.baseName)
        contactName.setText(info.contactName)
        contactTel.setText(info.contactTel)
        StudentActionBarHelper.init(mThis, "实习基地", "确定", View.OnClickListener {
            // Only the base name is required, and a name of only spaces is rejected. The contact
            // fields are saved as entered, blank or not.
            if (StringUtils.isTrimEmpty(baseName.text.toString())) {
                ToastUtils.showShort("请设置实习基地!")
                return@OnClickListener
            }
            info.baseName = baseName.text.toString()
            info.contactName = contactName.text.toString()
            info.contactTel = contactTel.text.toString()
            // Posting happens before finish, so subscribers receive the updated info while this
            // screen is still closing.
            EventBus.getDefault().post(info)
            finish()
        })
    }
}
