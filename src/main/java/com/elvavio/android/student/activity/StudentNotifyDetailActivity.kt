/*
 * Displays one TaskMessage passed in through the intent, filling in the title, sender, time and
 * content, and hides the receivers section. When the message carries a resource id, it builds an
 * UploadResource whose path is derived from Si.baseUrl and shows an attachment row that opens a
 * download dialog. start() is the entry point, and it packs the message under the key that
 * onCreate reads.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.TaskMessage
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_message_detail.*
import org.jetbrains.anko.bundleOf

class StudentNotifyDetailActivity : BaseActivity() {

    override fun onGetContentView() = R.layout.activity_message_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "详情")
        // The extra must hold the TaskMessage that start() stored; if it is missing, the cast to a
        // non-null type throws.
        val task = intent.getSerializableExtra("KEY_DATA") as TaskMessage
        title1.text = task.title
        sender.text = task.senderName
        receivers_container.visibility = View.GONE
        // Unlike the list row, which formats createTime, this screen shows receiveTime.
        time.text = TimeUtil.getTimeString(task.receiveTime.toString())
        content.text = task.content
        if (!task.resId.isNullOrEmpty()) {
            val resource = UploadResource(task.resId)
            // base url without its last character and without the "/api" part
            resource.lisitPath = Si.baseUrl.substring(0, Si.baseUrl.length - 1).replace("/api", "")
            resource.resName = task.resName
            resource.resPath = task.resPath
            attach_container.visibility = View.VISIBLE
            // The click lambda captures this resource, so the dialog receives the id, name and
            // path set above.
            attach_container!!.onClick { DialogHelper.showDownLoad(mThis, resource, false) }
            attach_name.text = resource.resName
        }
    }

    companion object {
        fun start(task: TaskMessage) {
            val bundle = bundleOf("KEY_DATA" to task)
            ActivityUtils.startActivity(bundle, StudentNotifyDetailActivity::class.java)
        }
    }
}
