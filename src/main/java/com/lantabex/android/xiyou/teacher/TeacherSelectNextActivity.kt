/*
 * Shows the first root from Si.service.sessionUserNodeTreeList and one tappable row for each of
 * that root's child nodes. Tapping the root or a row opens TeacherSelectNextElementActivity for
 * that node with the current selectedUser. The search entry opens TeacherSearchNextElementActivity
 * in the same way. selectedUser follows SelectElementUserEvent, so later taps carry the latest
 * choice, and the screen closes on SelectElementUserFinishedEvent. The tree is loaded once, in
 * onCreate.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import kotlinx.android.synthetic.main.activity_teacher_select_next.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class TeacherSelectNextActivity : BaseActivity() {
    /**
     * Each click handler reads this field when it is tapped, not when it is created, so launches
     * always pass the newest selection.
     */
    var selectedUser: SchoolUser? = null

    companion object {
        fun start(selectedUser: SchoolUser?) {
            ActivityUtils.startActivity(
                bundleOf("key_user" to selectedUser),
                TeacherSelectNextActivity::class.java
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TeacherActionBarUtil.init(mThis, R.string.select_next)

        //搜索
        searchTxt.onClick {
            // The search screen preloads this user, if one is set, into its name and number
            // fields.
            TeacherSearchNextElementActivity.start(selectedUser)
        }

        // On success the spinner is dismissed at the end of onResponse; on failure the activity
        // finishes instead.
        ProgressBarHelper.show(mThis)
        Si.service.sessionUserNodeTreeList().enqueue(object : ResultCallback<List<SchoolNode>>() {
            override fun onResponse(result: Result<List<SchoolNode>>) {
                // Null data and an empty list both give a null root. The name is then left blank,
                // and no rows are added.
                val roots = result.data as List<SchoolNode>?
                val root = roots?.firstOrNull()

                // root
                rootNameTxt.text = root?.name
                rootNameTxt.onClick {
                    // If the list came back empty, there is no root and tapping the name does
                    // nothing.
                    root?.let { TeacherSelectNextElementActivity.start("", it, selectedUser) }
                }
                //  elements
                root?.nodes?.forEachIndexed { i, node ->
                    val itemView =
                        layoutInflater.inflate(R.layout.layout_school_element_list_item, null)
                    itemView.findViewById<TextView>(R.id.elementsNameTxt).text = node.name
                    // Only the last row is marked. For example, with 3 nodes, i == 2 hides that
                    // row's divider and adds 100 px of bottom padding.
                    if (i == root.nodes!!.size - 1) {
                        itemView.findViewById<View>(R.id.bottomLine).visibility = View.INVISIBLE
                        itemView.setPadding(0, 0, 0, 100)
                    }
                    itemView.onClick {
                        TeacherSelectNextElementActivity.start("", node, selectedUser)
                    }
                    // Rows are appended in the order the list gives them.
                    findViewById<LinearLayout>(R.id.elementsContainer).addView(itemView)
                }
                ProgressBarHelper.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showLong(msg)
                // Any load error closes the screen, because without the tree there is nothing to
                // select.
                finish()
            }
        })
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_teacher_select_next
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementUserEvent(event: SelectElementUserEvent) {
        // Only the field changes; this screen shows no selected name.
        selectedUser = event.user
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementFinishedUserEvent(event: SelectElementUserFinishedEvent) {
        finish()
    }

}
