/*
 * Lets the user edit the start and end time pairs in a TaskGroupInfo taken from the intent, then
 * posts that same object on EventBus. onCreate reads the object, binds its taskTimeRanges list to
 * SelectTimeAdapter, and wires an add-group footer and the action-bar button. Each row's pickers
 * write the chosen times straight into that row's inner list, so the posted object already holds
 * the edits. The button calls checkRanges and posts only when every row has both times.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间选择
 */
class SelectTimeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_time)
        // A missing or wrongly typed extra makes the cast throw, and the screen closes at once
        // instead of running with no data.
        val taskGroupInfo: TaskGroupInfo = try {
            intent.getSerializableExtra("TaskGroupInfo") as TaskGroupInfo
        } catch (e: Exception) {
            finish()
            return
        }

        TeacherActionBarUtil.init(this, R.string.select_practice_time, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                // The object posted is the same instance the adapter edited in place, so
                // subscribers get every row change made on this screen.
                if (checkRanges(taskGroupInfo.taskTimeRanges!!)) {
                    EventBus.getDefault().post(taskGroupInfo)
                    finish()
                } else {
                    ToastUtils.showShort("请完成所有的时间设置!")
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(com.luck.picture.lib.R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts the screen with one blank row when there are no groups yet.
        if (taskGroupInfo.taskTimeRanges!!.size == 0) {
            taskGroupInfo.taskTimeRanges!!.add(ArrayList())
        }
        val adapter = SelectTimeAdapter(R.layout.layout_select_time_item, taskGroupInfo.taskTimeRanges!!)
        adapter.bindToRecyclerView(recyclerView)
        val footer: View = findViewById(R.id.footer_add_group)
        // The footer adds a new empty row, and with it a new empty list, to the same backing list
        // that checkRanges later checks.
        footer.setOnClickListener { adapter.addData(ArrayList()) }
        // The footer is removed from its layout parent first because a view can have only one
        // parent, and the adapter needs to own it.
        val parent = footer.parent as ViewGroup
        parent.removeView(footer)
        adapter.addFooterView(footer)


    }

    /**
     * Returns false as soon as a group is empty or its first or second entry is blank after
     * trimming, and true otherwise.
     */
    private fun checkRanges(taskTimeRanges: ArrayList<ArrayList<String>>): Boolean {
        for (strings in taskTimeRanges) {
            if (strings.size < 1 || StringUtils.isTrimEmpty(strings[0]) || StringUtils.isTrimEmpty(strings[1])) {
                return false
            }
        }
        return true
    }

    inner class SelectTimeAdapter(layoutResId: Int, data: ArrayList<ArrayList<String>>) : BaseQuickAdapter<ArrayList<String>, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder, item: ArrayList<String>) {
            // Holds this row's start at index 0 and end at index 1. Both picker callbacks read it
            // to compare times and write it back into the row, and it is rebuilt on each bind.
            val ss = arrayOfNulls<String>(2)
            val tvStart = helper.getView<TextView>(R.id.tvStart)
            val tvEnd = helper.getView<TextView>(R.id.tvEnd)
            helper.getView<View>(R.id.rlActionBar).setOnClickListener {
                // The index is looked up at click time because earlier removals shift positions.
                // indexOf matches by content, so identical rows resolve to the first one.
                val index = data.indexOf(item)
                remove(index)
            }
            // Clears both fields first so a recycled view shows no text left over from another
            // row.
            helper.setText(R.id.tvStart, "")
            helper.setText(R.id.tvEnd, "")
            if (item.size > 0 && !StringUtils.isTrimEmpty(item[0])) {
                helper.setText(R.id.tvStart, item[0])
                ss[0] = item[0]
            }
            if (item.size > 1 && !StringUtils.isTrimEmpty(item[1])) {
                helper.setText(R.id.tvEnd, item[1])
                ss[1] = item[1]
            }
            tvStart.setOnClickListener {
                var startCalendar: Calendar? = null
                if (!StringUtils.isTrimEmpty(ss[0])) {
                    startCalendar = Calendar.getInstance(Locale.getDefault())
                    // Parses the stored value with the library's default date pattern to preset
                    // the picker.
                    startCalendar.time = TimeUtils.string2Date(ss[0])
                }

                val pvTime = TimePickerView.Builder(this@SelectTimeActivity, object : TimePickerView.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View?) {
                        // Seconds are set to zero because the picker hides them, and the stored
                        // values end in ":00". Equal minutes then compare exactly.
                        date.seconds = 0
                        if (!StringUtils.isTrimEmpty(ss[1])) {
                            val thisCal = Calendar.getInstance(Locale.getDefault())
                            thisCal.time = date
                            val otherCal = Calendar.getInstance(Locale.getDefault())
                            otherCal.time = TimeUtils.string2Date(ss[1], SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                            // For example, a start of 10:30 against a stored end of 10:30 is
                            // rejected, and so is 10:31.
                            if (thisCal.after(otherCal) || thisCal == otherCal) {
                                ToastUtils.showShort("起始时间不能晚于或等于结束时间!")
                                return
                            }
                        }
                        val time = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
                        tvStart.text = time
                        // A pick of 10:30 is shown as "10:30" and stored as "10:30:00", so the
                        // seconds pattern used in the comparisons can parse it.
                        ss[0] = "$time:00"
                        item.clear()
                        // The row's list is replaced with both slots of ss, so it always has two
                        // entries after any pick.
                        item.addAll(Arrays.asList(*ss) as List<String>)
                    }
                }).setDate(startCalendar).setType(booleanArrayOf(true, true, true, true, true, false))
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .build()
                pvTime.show()


            }
            tvEnd.setOnClickListener {
                var endCalendar: Calendar? = null
                if (!StringUtils.isTrimEmpty(ss[1])) {
                    endCalendar = Calendar.getInstance(Locale.getDefault())
                    endCalendar.time = TimeUtils.string2Date(ss[1])
                }

                val pvTime = TimePickerView.Builder(this@SelectTimeActivity, object : TimePickerView.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View?) {
                        date.seconds = 0
                        if (!StringUtils.isTrimEmpty(ss[0])) {
                            val thisCal = Calendar.getInstance(Locale.getDefault())
                            thisCal.time = TimeUtils.string2Date(ss[0], SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                            val otherCal = Calendar.getInstance(Locale.getDefault())
                            otherCal.time = date
                            // For example, an end of 10:29 or 10:30 against a stored start of
                            // 10:30 is rejected.
                            if (otherCal.before(thisCal) || thisCal == otherCal) {
                                ToastUtils.showShort("结束时间不能早于或等于起始时间!")
                                return
                            }
                        }
                        val time = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
                        tvEnd.text = time
                        // The end is stored with ":00" added, the same way as the start, so both
                        // compare at the same precision.
                        ss[1] = "$time:00"
                        item.clear()
                        item.addAll(Arrays.asList(*ss) as List<String>)
                    }
                }).setDate(endCalendar).setType(booleanArrayOf(true, true, true, true, true, false))
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .build()
                pvTime.show()
            }


        }


    }

}
