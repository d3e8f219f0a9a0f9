/*
 * Binds a two-level list for building a new task. Header rows (TaskGroup) show a numbered label, a
 * delete button and an expand toggle. Each task row (TaskGroupInfo) lets the user edit a group
 * name and open pickers for time, tutor, base, attachments, students and practice type. Most
 * pickers are separate activities that receive the row's TaskGroupInfo in a Bundle, and their
 * result comes back to onSelect as a TaskGroupInfo event. onSelect finds the matching row through
 * maps, which convert keeps current, copies the fields onto the adapter's own object and rebinds
 * that row.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.lantabex.android.xiyou.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

// 创建新任务adapter
class NewTaskGroupAdapter(data: ArrayList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        // 一级
        const val TYPE_LEVEL_0 = 999999999
        // 二级
        const val TYPE_TASK = 999999998
    }

    // 存储 ViewHolder 与选择对象的映射
    private val maps: HashMap<TaskGroupInfo, BaseViewHolder> = HashMap()
    // 实习类型列表
    val practiceWays = ArrayList<PracticeWay>()
    /**
     * Holds one index shared by every row: the last practice type picked in any row, used to
     * preselect the picker the next time it opens in any row.
     */
    val options = intArrayOf(0)

    /**
     * Each item's itemType must equal one of these two constants, because any other type falls
     * through the when in convert without binding.
     */
    init {
        addItemType(TYPE_LEVEL_0, R.layout.layout_expandable_lv0_item)
        addItemType(TYPE_TASK, R.layout.layout_new_task_group_item)
    }

    /**
     * Runs only while this adapter is registered with EventBus. It applies results from the picker
     * activities to the row they came from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelect(info: TaskGroupInfo) {
        // The lookup depends on TaskGroupInfo equality and hashing, because the event object is
        // matched against the keys by hash here and with == below. If no key matches, nothing
        // changes.
        val holder = maps[info]
        maps.forEach {
            if (it.key == info) {
                // 给数据赋值
                if (it.key.taskTimeRanges !== info.taskTimeRanges) {
                    // The identity check above guards this clear: if both sides shared one list,
                    // clearing first would empty the source and addAll would then copy nothing.
                    it.key.taskTimeRanges!!.clear()
                    it.key.taskTimeRanges!!.addAll(info.taskTimeRanges!!)
                    // taskTimeRange keeps the JSON text of the list, which convert shows as the
                    // time label.
                    it.key.taskTimeRange = Gson().toJson(info.taskTimeRanges)
                }
                it.key.tutorId = info.tutorId
                it.key.tutorName = info.tutorName
                it.key.baseId = info.baseId
                it.key.baseName = info.baseName
                it.key.contactName = info.contactName
                it.key.contactTel = info.contactTel
                // Uses the same guard as the time ranges: the copy is skipped when both objects
                // hold the same list instance.
                if (it.key.attachesArr !== info.attachesArr) {
                    it.key.attachesArr.clear()
                    it.key.attachesArr.addAll(info.attachesArr)
                }
                // holder is null if this row was never bound. Calling convert directly redraws the
                // row in place without notifying the adapter.
                if (holder != null) {
                    convert(holder, it.key)
                }
                // Stops at the first equal key, so at most one row is updated per event.
                return
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            TYPE_TASK -> {
                val info = item as TaskGroupInfo
                // A HashMap put on an equal key keeps the old key object. Removing first makes the
                // key the instance bound now, which is the object onSelect later writes into.
                maps.remove(info)
                maps[info] = helper

                val groupNameEdit = helper.getView<EditText>(R.id.group_name_edit)
                // 防止EditText数据重影
                val oldWatcher = groupNameEdit.getTag(R.id.view_tag)
                // A recycled view still carries the watcher of the item it showed before. Without
                // removing it, setText would write this row's name into the other item's
                // groupName.
                if (oldWatcher is TextWatcher) {
                    groupNameEdit.removeTextChangedListener(oldWatcher)
                }
                groupNameEdit.setText(info.groupName)
                val newWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        info.groupName = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                }
                groupNameEdit.addTextChangedListener(newWatcher)
                // Storing the watcher in the tag lets the next bind of this view find and detach
                // it.
                groupNameEdit.setTag(R.id.view_tag, newWatcher)

                // The time, teacher, base and attachment pickers each get this row under the key
                // "TaskGroupInfo". Their result returns through onSelect.
                helper.getView<View>(R.id.set_time).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putSerializable("TaskGroupInfo", info)
                    ActivityUtils.startActivity(bundle, SelectTimeActivity::class.java)
                }

                helper.getView<View>(R.id.set_teacher).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putSerializable("TaskGroupInfo", info)
                    ActivityUtils.startActivity(bundle, SelectTeacherActivity::class.java)
                }

                helper.getView<View>(R.id.set_base).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putSerializable("TaskGroupInfo", info)
                    ActivityUtils.startActivity(bundle, SelectBaseActivity::class.java)
                }

                helper.getView<View>(R.id.set_attach).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putSerializable("TaskGroupInfo", info)
                    ActivityUtils.startActivity(bundle, SelectAttachActivity::class.java)
                }

                helper.getView<View>(R.id.set_student).setOnClickListener {
                    // 发射信号
                    EventBus.getDefault().postSticky(info)
                    // The second event carries students already chosen by other rows. Both are
                    // posted sticky, so a subscriber that registers after this call still receives
                    // them.
                    EventBus.getDefault()
                        .postSticky(SelectedStudent(getSelectedStudents(info)))
                    ActivityUtils.startActivity(SelectNodeActivity::class.java)
                }

                helper.getView<View>(R.id.set_type).setOnClickListener {
                    // An empty practiceWays list means the types are not loaded yet, so a toast is
                    // shown instead of the picker.
                    if (practiceWays.size != 0) {
                        val typePicker = OptionsPickerView.Builder(
                            recyclerView.context,
                            OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                                options[0] = options1
                                // 修改 TaskGroupInfo 里的字段
                                info.modeId = practiceWays[options1].id
                                info.modeName = practiceWays[options1].name
                                // Updates only the label, without rebinding the whole row.
                                helper.setText(R.id.type, info.modeName)
                            }).build()
                        typePicker.setPicker(practiceWays)
                        typePicker.setSelectOptions(options[0])
                        typePicker.show()
                    } else {
                        ToastUtils.showShort("请先选择实习类型!")
                    }
                }

                helper.setText(R.id.time, info.taskTimeRange)
                    .setText(R.id.teacher, info.tutorName)
                    .setText(R.id.base, info.baseName)
                    .setText(R.id.attach, info.getAttachesArr_2())
                    .setText(R.id.student,
                        if (info.selectStudents.size > 0) "已选${info.selectStudents.size}人" else "已选0人"
                    )

                // 按分配方式显示或隐藏选择学生入口
                if (info.arrangeType == 1) {
                    // arrangeType 1 passes true and 2 passes false. Any other value leaves the
                    // visibility this view had for the item it last showed.
                    helper.setGone(R.id.set_student, true)
                } else if (info.arrangeType == 2) {
                    helper.setGone(R.id.set_student, false)
                }
            }
            TYPE_LEVEL_0 -> {
                val taskGroup = item as TaskGroup
                // 隐藏删除一级
                if (taskGroup.index == 0) {
                    helper.setGone(R.id.delete, false)
                } else {
                    helper.setGone(R.id.delete, true)
                }
                // The group number is built from index + 1, so index 0 is shown as group 1.
                helper.setText(R.id.group_no,
                    "分组" + NumberToChn.numberToChn(taskGroup.index + 1)
                )
                helper.getView<View>(R.id.delete).setOnClickListener {
                    val context = it.context
                    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                    builder.setTitle("提示")
                    builder.setMessage("确定要删除该分组吗?")
                    builder.setPositiveButton(R.string.ok) { _, _ ->
                        // 删除当前分组
                        remove(data.indexOf(item))
                        // 删除其子项
                        val indexOf = data.indexOf(item.getSubItem(0))
                        // The child's index is looked up after the header is removed, so it
                        // already reflects the shift. A collapsed group's child is not in data,
                        // which gives -1. Only sub-item 0 is removed.
                        if (indexOf != -1) {
                            remove(indexOf)
                        }
                    }
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.show()
                }
                helper.itemView.setOnClickListener { v ->
                    val pos = helper.adapterPosition
                    // adapterPosition is read at click time because deleting rows above shifts
                    // positions after binding.
                    if (taskGroup.isExpanded) {
                        collapse(pos)
                        helper.setText(R.id.collapse, R.string.expand)
                    } else {
                        expand(pos)
                        helper.setText(R.id.collapse, R.string.collapse)
                    }
                }
                // Resets the toggle text from the group's state, since a recycled view may still
                // show another group's label.
                if (taskGroup.isExpanded) {
                    helper.setText(R.id.collapse, R.string.collapse)
                } else {
                    helper.setText(R.id.collapse, R.string.expand)
                }
            }
        }
    }

    /**
     * Collects the students selected by every other task row in data. This list is posted to the
     * student picker so it can see which students are taken.
     */
    private fun getSelectedStudents(info: TaskGroupInfo): ArrayList<Student> {
        val list = ArrayList<Student>()
        data.forEach {
            if (it.itemType == TYPE_TASK) {
                // Compares by identity to skip the row asking. return@forEach acts as continue,
                // not as a return from the method.
                if (info === it) {
                    return@forEach
                }
                // Mutates the other rows' Student objects: each student gets its owning row's
                // group name, or a fixed placeholder when that name is blank.
                val tmp = (it as TaskGroupInfo).selectStudents
                tmp.forEach { student ->
                    if (StringUtils.isTrimEmpty(it.groupName)) {
                        student.groupName = "已被其他分组选择"
                    } else {
                        student.groupName = it.groupName
                    }
                }
                list.addAll(tmp)
            }
        }
        return list
    }
}
