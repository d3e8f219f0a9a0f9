/*
 * Starts at the root nodes (load(null)). Each tap goes through open, which either descends into
 * the node's children, pushing the node onto path, or, for a node without children, hands the
 * current picks to SelectStudentActivity through sticky events. When OnSelectStudentComplete
 * arrives, its list replaces info.selectStudents, info is posted again and the count label is
 * updated. Back climbs path one level before it closes the screen.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Walks the organization tree down to a class, whose students are then picked in
 * SelectStudentActivity. The TaskGroupInfo posted sticky by the caller collects the picks and is
 * posted back after each pick; a sticky SelectedStudent names students already in other groups.
 */
class SelectNodeActivity : BaseActivity() {

    private var info: TaskGroupInfo? = null
    private val alreadySelects = ArrayList<Student>()

    /** The nodes walked into, so back returns to the parent level. */
    private val path = ArrayList<Node>()

    private val adapter = object : BaseQuickAdapter<Node, BaseViewHolder>(R.layout.layout_select_node_item) {
        override fun convert(helper: BaseViewHolder, item: Node) {
            helper.setText(R.id.name, item.label)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onInfoCome(info: TaskGroupInfo) {
        // Removing the sticky event once it is received keeps later subscribers from getting this
        // same info again.
        EventBus.getDefault().removeStickyEvent(info)
        this.info = info
        showCount()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAlreadySelectCome(event: SelectedStudent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Clearing first makes each event replace the list rather than add to it.
        alreadySelects.clear()
        alreadySelects.addAll(event.selectedStudents)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onSelectComplete(event: OnSelectStudentComplete) {
        // A completion that arrives before info has come is ignored.
        val info = info ?: return
        info.selectStudents.clear()
        // The event's list replaces the whole selection. A null list leaves no students selected.
        event.selects?.let { info.selectStudents.addAll(it) }
        EventBus.getDefault().post(info)
        showCount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_node)
        // Confirm only closes the screen, because the picks have already been posted back after
        // each completion.
        StudentActionBarHelper.init(mThis, "选择学生", "确定", android.view.View.OnClickListener { finish() })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setOnItemClickListener { _, _, position -> open(adapter.getItem(position)!!) }
        adapter.bindToRecyclerView(recyclerView)
        load(null)
    }

    private fun showCount() {
        // Shows "已选0人" until info has arrived.
        findViewById<TextView>(R.id.count).text = "已选${info?.selectStudents?.size ?: 0}人"
    }

    /**
     * Opens a node: its children when it has any, otherwise the student picker for it.
     */
    private fun open(node: Node) {
        ProgressBarHelper.show(mThis)
        Si.service.listNodeTree(node.id).enqueue(object : ResultCallback<RootNodeData>() {
            override fun onResponse(result: Result<RootNodeData>) {
                ProgressBarHelper.dismiss(mThis)
                val children = result.data?.nodetreeVOs
                // A node with no children, or a null result, counts as a leaf. The student screen
                // receives a new ArrayList holding the current picks, so its changes reach info
                // only through the completion event.
                if (children.isNullOrEmpty()) {
                    EventBus.getDefault().postSticky(OnSelectStudent(ArrayList(info?.selectStudents ?: ArrayList())))
                    EventBus.getDefault().postSticky(OnSelectStudentForSelectStudent(alreadySelects))
                    ActivityUtils.startActivity(Bundle().apply { putSerializable("node", node) }, SelectStudentActivity::class.java)
                } else {
                    // Only a node that has children is pushed, so after returning from the student
                    // screen the same level is still shown.
                    path.add(node)
                    adapter.setNewData(children)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun load(nodeId: String?) {
        ProgressBarHelper.show(mThis)
        Si.service.listNodeTree(nodeId).enqueue(object : ResultCallback<RootNodeData>() {
            override fun onResponse(result: Result<RootNodeData>) {
                ProgressBarHelper.dismiss(mThis)
                // A null result shows an empty list.
                adapter.setNewData(result.data?.nodetreeVOs ?: ArrayList())
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Tracing path [A, B] while B's children are shown: back pops B and loads A's children. From
     * [A], it pops A and loads the roots with a null id. With path empty, the screen closes.
     */
    override fun onBackPressed() {
        if (path.isEmpty()) {
            super.onBackPressed()
            return
        }
        path.removeAt(path.size - 1)
        load(path.lastOrNull()?.id)
    }
}
