/*
 * Lets a teacher pick the next-level person under a school node, listing the node's child nodes
 * followed by the users fetched for that node. `selectedUser` starts from the intent, changes
 * whenever a `SelectElementUserEvent` arrives, and is read by the confirm and search buttons. The
 * list adapter is only built after the user request succeeds. If the request fails, the screen
 * shows a toast and closes. Confirming posts `SelectElementUserFinishedEvent`, which this activity
 * also handles by finishing.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import kotlinx.android.synthetic.main.activity_teacher_select_next_element.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class TeacherSelectNextElementActivity : BaseActivity() {

    companion object {
        /**
         * The three keys used here must match the keys read back in `onCreate`.
         */
        fun start(previewElementName: String, node: SchoolNode, selectedUser: SchoolUser?) {
            ActivityUtils.startActivity(
                bundleOf("KEY_DATA" to node, "KEY_INFO" to previewElementName, "key_user" to selectedUser),
                TeacherSelectNextElementActivity::class.java
            )
        }
    }

    private var selectedUser: SchoolUser? = null

    override fun onGetContentView(): Int = R.layout.activity_teacher_select_next_element

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TeacherActionBarUtil.init(mThis, R.string.select_next)

        val node: SchoolNode = intent.getSerializableExtra("KEY_DATA") as SchoolNode
        val previewElementName: String? = intent.getStringExtra("KEY_INFO")
        // A safe cast, so a missing or differently typed extra leaves `selectedUser` null.
        selectedUser = intent.getSerializableExtra("key_user") as? SchoolUser
        // Calls the event handler directly so a preselected user fills the name and number fields
        // just as a later event would.
        selectedUser?.let {
            onSelectElementUserEvent(SelectElementUserEvent(it))
        }
        headerTxt.text = previewElementName + node.name
        val multiItems = ArrayList<MultiItemEntity>()
        // Child nodes go in first, so they appear above the users appended in the callback.
        multiItems.addAll(node.nodes ?: ArrayList())

        ProgressBarHelper.show(mThis)
        Si.service.sessionNodeUserList(node.id).enqueue(object : ResultCallback<List<SchoolUser>>() {
            override fun onResponse(result: Result<List<SchoolUser>>) {
                ProgressBarHelper.dismiss(mThis)
                node.users = result.data
                multiItems.addAll(node.users ?: ArrayList())
                // The header text as it stands now, plus `" > "`, is passed to the adapter as a
                // prefix.
                val adapter = SelectElementAdapter(multiItems, headerTxt.text.toString() + " > ")
                adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
            }

            // Without the user list there is nothing to choose, so the activity closes.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showLong(msg)
                finish()
            }
        })

        confirmBtn.onClick {
            if (selectedUser == null) {
                ToastUtils.showLong("请选择下一级人员!")
                return@onClick
            }

            // Only the event is posted here; closing happens in `onSelectElementFinishedUserEvent`
            // once this activity receives it.
            EventBus.getDefault().post(SelectElementUserFinishedEvent(selectedUser!!))
        }

        searchTxt.onClick {
            TeacherSearchNextElementActivity.start(selectedUser)
        }

        nameTxt.text
        noTxt.text
    }

    /**
     * Runs on the main thread, so the text views can be updated even if the event was posted from
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementUserEvent(event: SelectElementUserEvent) {
        nameTxt.text = event.user.name
        noTxt.text = event.user.no
        selectedUser = event.user
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementFinishedUserEvent(event: SelectElementUserFinishedEvent) {
        finish()
    }
}
