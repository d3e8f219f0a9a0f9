/*
 * Lets a student edit a task group's list of start/end time pairs and hands the group back to the
 * caller. onCreate casts the intent extra to a TaskGroup and binds SelectTimeAdapter to that
 * group's own taskTimeRanges list. Each row's pickers write the chosen strings straight into the
 * row's TimeRange, which is indexed like a list. The save button runs checkRanges, stores the
 * ranges as JSON in taskTimeRange, and returns the same intent with RESULT_OK. A footer row
 * appends empty ranges.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StudentSelectTimeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_time)

        val taskGroupInfo = intent.getSerializableExtra("TaskGroupInfo")

        val taskGroup: StudentTaskResponse.TaskGroup

        // A missing extra (null) or one of another type makes the cast throw, so the screen closes
        // without setting a result.
        try {
            taskGroup = taskGroupInfo as StudentTaskResponse.TaskGroup
        } catch (e: Exception) {
            finish()
            return
        }
        val rvTemp = findViewById<RecyclerView>(R.id.recyclerView)
        val manager = LinearLayoutManager(this)
        rvTemp.layoutManager = manager

        // Seeds one empty range so the user always starts with at least one editable row.
        if (taskGroup.taskTimeRanges == null || taskGroup.taskTimeRanges!!.isEmpty()) {
            taskGroup.taskTimeRanges = arrayListOf(StudentTaskResponse.TimeRange())
        }
        // The adapter receives the group's list itself, not a copy, so timeRanges read back on
        // save is that same list object.
        val adapter = SelectTimeAdapter(
            R.layout.layout_student_select_time_item,
            taskGroup.taskTimeRanges!!
        )
        adapter.bindToRecyclerView(rvTemp)
        StudentActionBarHelper.init(
            this, "实习时间", "保存",
            View.OnClickListener {
                // Reads back the list that was handed to the adapter, so the save sees what the
                // pickers wrote into each row.
                val ranges = adapter.timeRanges
                if (checkRanges(ranges)) {
                    val nTaskTimeRange = Gson().toJson(ranges)
                    taskGroup.taskTimeRange = nTaskTimeRange
                    // Reuses the incoming intent: the mutated group replaces the original extra
                    // under the same key.
                    setResult(Activity.RESULT_OK, intent.putExtra("TaskGroupInfo", taskGroup))
                    finish()
                } else {
                    ToastUtils.showShort("请完成所有的时间设置!")
                }
            }
        )

        val footerAddGroup = findViewById<View>(R.id.footer_add_group)
        footerAddGroup.onClick {
            adapter.addData(StudentTaskResponse.TimeRange())
        }
        (footerAddGroup.parent as ViewGroup).removeView(footerAddGroup)
        adapter.addFooterView(footerAddGroup)
    }

    /**
     * Returns false for an empty list or for any row that has no entries or a blank startTime or
     * endTime. A null list passes as true, but the save path always passes the adapter's non-null
     * list.
     */
    private fun checkRanges(taskTimeRanges: ArrayList<StudentTaskResponse.TimeRange>?): Boolean {
        if (taskTimeRanges != null && taskTimeRanges.isEmpty()) return false
        taskTimeRanges?.forEach {
            if (it.size < 1) return false
            if (StringUtils.isTrimEmpty(it.startTime) || StringUtils.isTrimEmpty(it.endTime)) return false
        }
        return true
    }

    inner class SelectTimeAdapter(
        layoutResId: Int,
        val timeRanges: ArrayList<StudentTaskResponse.TimeRange>
    ) :
        BaseQuickAdapter<StudentTaskResponse.TimeRange, BaseViewHolder>(layoutResId, timeRanges) {
        /**
         * stringArray is created afresh on every bind and is captured by both picker callbacks. It
         * holds the row's current start (slot 0) and end (slot 1), so each picker can check
         * against the other end.
         */
        override fun convert(helper: BaseViewHolder, item: StudentTaskResponse.TimeRange) {
            val stringArray = arrayOfNulls<String>(2)
            val startTime = helper.getView<TextView>(R.id.start_time_tv)
            // Labels are reset before the item's values are applied because recycled holders may
            // still show another row's times.
            startTime.text = "起始时间"
            val endTime = helper.getView<TextView>(R.id.end_time_tv)
            endTime.text = "结束时间"
            val deleteBtn = helper.getView<View>(R.id.delete)
            deleteBtn.onClick {
                // Uses adapterPosition at click time, so the right row is removed even after
                // earlier rows were deleted.
                this.remove(helper.adapterPosition)
            }
            // The size guards avoid index errors for rows with zero or one entry. For example, a
            // fresh TimeRange() shows both placeholders.
            if (item.size > 0 && !StringUtils.isTrimEmpty(item[0])) {
                helper.setText(R.id.start_time_tv, item[0])
                stringArray[0] = item[0]
            }
            if (item.size > 1 && !StringUtils.isTrimEmpty(item[1])) {
                helper.setText(R.id.end_time_tv, item[1])
                stringArray[1] = item[1]
            }
            val stLayout = helper.itemView.findViewById<LinearLayout>(R.id.start_time_container)
            stLayout.onClick {
                // With no stored start time the calendar stays null and the picker opens on its
                // own default date.
                var timeCalendar: Calendar? = null
                if (!StringUtils.isTrimEmpty(stringArray[0])) {
                    timeCalendar = Calendar.getInstance(Locale.getDefault())
                    timeCalendar.time = TimeUtils.string2Date(stringArray[0])
                }
                TimePickerView.Builder(
                    this@StudentSelectTimeActivity,
                    TimePickerView.OnTimeSelectListener { date, v ->
                        if (!StringUtils.isTrimEmpty(stringArray[1])) {
                            val startCalendar = Calendar.getInstance(Locale.getDefault())
                            startCalendar.time = date
                            val endCalendar = Calendar.getInstance(Locale.getDefault())
                            endCalendar.time = TimeUtils.string2Date(
                                stringArray[1],
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            )
                            // Rejects a start that is equal to or later than the end. For example,
                            // with end "2021-03-01 08:00:00", choosing 09:00 that day shows the
                            // toast and stores nothing.
                            if (startCalendar.after(endCalendar) || startCalendar == endCalendar) {
                                ToastUtils.showShort("起始时间不能晚于或等于结束时间!")
                                return@OnTimeSelectListener
                            }
                        }
                        val s = TimeUtils.date2String(
                            date,
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        )
                        startTime.text = s
                        stringArray[0] = s
                        // Rewrites the whole row from both slots. After the first start pick, the
                        // row holds two entries with slot 1 still null, which the isTrimEmpty
                        // checks treat as blank.
                        item.clear()
                        item.addAll(stringArray.toList() as List<String>)
                    }
                )
                    .setDate(timeCalendar)
                    .setType(booleanArrayOf(true, true, true, true, true, true))// 默认全部显示
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .build().show()
            }
            val enLayout = helper.itemView.findViewById<LinearLayout>(R.id.end_time_container)
            enLayout.onClick {
                // Mirrors the start picker, with the roles swapped: it preloads the stored end
                // time if there is one.
                var timeCalendar: Calendar? = null
                if (!StringUtils.isTrimEmpty(stringArray[1])) {
                    timeCalendar = Calendar.getInstance(Locale.getDefault())
                    timeCalendar!!.time = TimeUtils.string2Date(stringArray[1])
                }
                TimePickerView.Builder(
                    this@StudentSelectTimeActivity,
                    TimePickerView.OnTimeSelectListener { date, v ->
                        if (!StringUtils.isTrimEmpty(stringArray[0])) {
                            val startCalendar = Calendar.getInstance(Locale.getDefault())
                            startCalendar.time = TimeUtils.string2Date(
                                stringArray[0],
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            )
                            val endCalendar = Calendar.getInstance(Locale.getDefault())
                            endCalendar.time = date
                            // An end equal to or earlier than the stored start is refused, and the
                            // row is left unchanged.
                            if (endCalendar.before(startCalendar) || startCalendar == endCalendar) {
                                ToastUtils.showShort("结束时间不能早于或等于起始时间!")
                                return@OnTimeSelectListener
                            }
                        }
                        val s = TimeUtils.date2String(
                            date,
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        )
                        endTime.text = s
                        stringArray[1] = s
                        // The row again receives both slots, so the start chosen earlier is kept
                        // alongside the new end.
                        item.clear()
                        item.addAll(stringArray.toList() as List<String>)
                    }
                )
                    .setDate(timeCalendar)
                    .setType(booleanArrayOf(true, true, true, true, true, true))// 默认全部显示
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .build().show()
            }
        }
    }
}
