/*
 * Shows a student list fetched remotely, either by the intent's node id or by its task id, and
 * lets the teacher check students before posting the final choice as OnSelectStudentComplete and
 * finishing. Two sticky events supply earlier picks (selects) and students already assigned
 * (alreadySelects); either may arrive before or after the list loads, so their handlers only
 * refresh the view once adapter exists. Already-assigned rows are shown checked, disabled and
 * labelled with their group, and are left out of every count. After each change checkSelectStatus
 * recomputes the select-all highlight and the confirm button's count.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectStudentActivity : BaseActivity() {

    private var selectAll: TextView? = null
    private var confirmTxt: TextView? = null
    /**
     * Null until a list response arrives, so the event handlers return early before then.
     */
    var adapter: StudentAdapter? = null

    /**
     * Read from the intent; when both node and task are present only node is used to load the
     * list.
     */
    private var node: Node? = null
    /**
     * Picks made before this screen opened; confirm merges the current checks into it, keeping
     * picks that are not in this list.
     */
    val selects: ArrayList<Student> = ArrayList()
    /**
     * Students that cannot be picked again; convert reads their groupName.
     */
    val alreadySelects: ArrayList<Student> = ArrayList()
    private var task: Task? = null

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal fun onSelectCome(selects: OnSelectStudent) {
        // Removed so the same sticky event is not delivered again; unlike onAlreadySelectCome this
        // appends without clearing first.
        EventBus.getDefault().removeStickyEvent(selects)
        this.selects.addAll(selects.selects!!)
        if (adapter == null) return
        // The adapter keeps its own copy, which convert uses up as rows are first bound.
        adapter!!.selects.clear()
        adapter!!.selects.addAll(this.selects)
        adapter!!.notifyDataSetChanged()
        checkSelectStatus()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAlreadySelectCome(event: OnSelectStudentForSelectStudent) {
        EventBus.getDefault().removeStickyEvent(event)
        alreadySelects.clear()
        alreadySelects.addAll(event.selectedStudents)
        if (adapter == null) return
        adapter!!.notifyDataSetChanged()
        checkSelectStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_student)

        TeacherActionBarUtil.init(
            this,
            R.string.select_practice_student,
            object : TeacherActionBarUtil.OnBtnClickListener {
                override fun onClick(btn: View) {
                    toggleSelectAll(btn)
                }
            })
        confirmTxt = findViewById(R.id.action_bar_btn)
        confirmTxt!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // newly selected students that were not already assigned
                    val unSelectedList =
                        ArrayList<Student>()
                    val removeList =
                        ArrayList<Student>()
                    // Collects rows checked now that are not already assigned.
                    for (student in adapter!!.data) {
                        if (student.isSelect) {
                            if (!alreadySelects.contains(student)) {
                                unSelectedList.add(student)
                            }
                        }
                    }
                    // For each earlier pick shown in this list, drop it if it is no longer
                    // checked, and take it out of unSelectedList so it is not added twice. Earlier
                    // picks absent from this list stay. Example: selects {A,B,X}, list {A,B,C},
                    // checked A and C gives {A,X,C}.
                    for (student in selects) {
                        if (adapter!!.data.contains(student)) {
                            if (!unSelectedList.contains(student)) {
                                removeList.add(student)
                            }
                        }
                        if (unSelectedList.contains(student)) {
                            unSelectedList.remove(student)
                        }
                    }
                    selects.removeAll(removeList)
                    selects.addAll(unSelectedList)
                    // Copies fields so the id and name pairs match, with sid replacing studentNum
                    // only when it is non-null.
                    for (student in selects) {
                        student.studentId = student.userId
                        student.studentName = student.realName
                        student.studentNum = student.sid ?: student.studentNum
                    }
                    EventBus.getDefault().post(OnSelectStudentComplete(selects))
                    finish()
                } catch (e: Exception) {
                }
            }
        })
        selectAll = findViewById(R.id.action_bar_text_btn)
        // Hidden until checkSelectStatus finds at least one row.
        selectAll!!.text = "全选"
        selectAll!!.visibility = View.GONE
        try {
            // A missing extra makes the cast throw, which leaves node null.
            node = intent.getSerializableExtra("node") as Node
        } catch (e: Exception) {
        }
        try {
            task = intent.getSerializableExtra("task") as Task
        } catch (e: java.lang.Exception) {
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // If neither extra is present, no request is made and adapter stays null.
        if (node != null) {
            findViewById<TextView>(R.id.centre_title).text = node!!.label
            ProgressBarHelper.show(this)
            Si.getService()!!.listStudent(node!!.id)
                .enqueue(object : ResultCallback<List<Student>>() {
                    override fun onResponse(result: Result<List<Student>>) {
                        ProgressBarHelper.dismiss(this@SelectStudentActivity)
                        if (result.data == null) {
                            return
                        }
                        val selectedList =
                            ArrayList<Student>()
                        // Keeps only the assigned students that appear in this list, matched by
                        // equals, storing the instance from alreadySelects because it carries the
                        // groupName.
                        for (student in result.data!!) {
                            if (alreadySelects.contains(student)) {
                                selectedList.add(
                                    alreadySelects[alreadySelects.indexOf(student)]
                                )
                            }
                            // Earlier picks start out checked.
                            if (selects.contains(student)) {
                                student.isSelect = true
                            }
                        }

                        alreadySelects.clear()
                        alreadySelects.addAll(selectedList)
                        // Passing selects lets convert re-check earlier picks on first bind.
                        adapter = StudentAdapter(R.layout.layout_task_attach_item, result.data!!, selects)
                        adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                                view: View,
                                i: Int
                            ) {
                                // Flips the row's own flag; confirm and checkSelectStatus read
                                // these flags rather than any separate list.
                                val student = adapter.getItem(i) as Student?
                                student!!.isSelect = !student.isSelect
                                adapter.notifyDataSetChanged()
                                checkSelectStatus()
                            }
                        }
                        adapter!!.bindToRecyclerView(recyclerView)
                        adapter!!.setEmptyView(R.layout.layout_empty_student)
                        checkSelectStatus()
                    }

                    override fun onFailure(
                        code: Int,
                        msg: String
                    ) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })
        } else if (task != null) {
            // Page 1 with size 9999 asks for the whole roster in one request.
            Si.getService()!!.listTaskStudent(task!!.id!!, 1, 9999)
                .enqueue(object : ResultCallback<List<Student>>() {
                    override fun onResponse(result: Result<List<Student>>) {
                        ProgressBarHelper.dismiss(this@SelectStudentActivity)
                        if (result.data == null) {
                            return
                        }
                        for (student in result.data!!) {
                            // Task rows arrive with studentId and studentName, so they are copied
                            // into the fields convert displays and confirm copies back.
                            student.userId = student.studentId
                            student.realName = student.studentName
                            if (selects.contains(
                                    student
                                )
                            ) {
                                student.isSelect = true
                            }
                        }
                        adapter = StudentAdapter(R.layout.layout_task_attach_item, result.data!!, selects)
                        adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                                view: View,
                                i: Int
                            ) {
                                val student = adapter.getItem(i) as Student?
                                student!!.isSelect = !student.isSelect
                                adapter.notifyDataSetChanged()
                                checkSelectStatus()
                            }
                        }
                        adapter!!.bindToRecyclerView(recyclerView)
                        adapter!!.setEmptyView(R.layout.layout_empty_student)
                        checkSelectStatus()
                    }

                    override fun onFailure(
                        code: Int,
                        msg: String
                    ) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })
        }
    }

    inner class StudentAdapter(layoutResId: Int, data: List<Student>, selects: ArrayList<Student>) :
        BaseQuickAdapter<Student, BaseViewHolder>(
            layoutResId, data
        ) {
        /**
         * Each item found here is marked selected and removed on its first bind, so a later
         * uncheck is not overridden when the row is bound again.
         */
        val selects = ArrayList<Student>()

        init {
            this.selects.addAll(selects)
        }

        override fun convert(
            helper: BaseViewHolder,
            item: Student
        ) {
            helper.setText(R.id.student_name, item.realName)
            // Rows are recycled, so the label and enabled state are reset before the assigned case
            // may change them.
            helper.setText(R.id.student_id, "")
            helper.itemView.isEnabled = true
            helper.itemView.findViewById<View>(R.id.check).isEnabled = true
            // Assigned rows are checked and disabled no matter what their isSelect flag says.
            if (alreadySelects.contains(item)) {
                //已经被选择了的人
                helper.setChecked(R.id.check, true)
                helper.itemView.isEnabled = false
                helper.itemView.findViewById<View>(R.id.check).isEnabled = false
                helper.setText(
                    R.id.student_id,
                    "(" + alreadySelects[alreadySelects.indexOf(item)].groupName + ")"
                )
            } else {
                if (selects.contains(item)) {
                    item.isSelect = true
                    selects.remove(item)
                }
                helper.setChecked(R.id.check, item.isSelect)
            }
        }
    }

    fun checkSelectStatus() {
        // The select-all button appears only when the list has rows.
        if (adapter!!.data.size == 0) {
            selectAll!!.visibility = View.GONE
        } else {
            selectAll!!.visibility = View.VISIBLE
        }
        var selected =
            0
        // Counts checked rows that are not already assigned.
        for (student in adapter!!.data) {
            if (student.isSelect) {
                if (!alreadySelects.contains(student)) {
                    selected++
                }
            }
        }
        // Highlights select-all when every pickable row is checked. Example: 10 rows, 3 assigned
        // and 7 others checked gives 7 == 10 - 3. In the node branch alreadySelects has been
        // trimmed to this list's members, so this subtraction holds there.
        if (selected == adapter!!.data.size - alreadySelects.size) {
            selectAll!!.isSelected = true
            selectAll!!.setTextColor(resources.getColor(R.color.color_tab_text_selected))
        } else {
            selectAll!!.isSelected = false
            selectAll!!.setTextColor(resources.getColor(R.color.text_light))
        }
        checkConfirm(selected)
    }

    @SuppressLint("SetTextI18n")
    private fun checkConfirm(selected: Int) {
        // The number shown counts only new picks, not assigned students.
        confirmTxt!!.text = "确定($selected)"
    }

    private fun toggleSelectAll(btn: View) {
        // The button's selected state is set by checkSelectStatus, so it tells whether every
        // pickable row is already checked.
        if (!btn.isSelected()) {
            for (student in adapter!!.data) {
                // Assigned rows get the flag as well, but they render from alreadySelects and are
                // left out of the counts.
                student.isSelect = true
            }
        } else {
            for (student in adapter!!.data) {
                student.isSelect = false
            }
            // Clears pending earlier picks so convert does not re-check them on the next bind.
            adapter!!.selects.clear()
        }
        adapter!!.notifyDataSetChanged()
        checkSelectStatus()
    }
}
