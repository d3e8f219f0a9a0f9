/*
 * Shows a student's sign-in record for one task as a month calendar. onCreate builds the task
 * picker popup and the calendar, then fetches the student's tasks. The first task becomes
 * taskItem, and loadMonthSignInfo fetches its details for a month, turns them into marks and
 * redraws the adapter. Picking another task, swiping to another month or tapping back-to-today all
 * reload through loadMonthSignInfo, sharing taskItem and currentDate. The progress bar is shown
 * before each request and dismissed in its callbacks.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.ldf.calendar.component.CalendarAttr
import com.ldf.calendar.component.CalendarViewAdapter
import com.ldf.calendar.interf.OnSelectDateListener
import com.ldf.calendar.model.CalendarDate
import com.ldf.calendar.view.Calendar
import com.ldf.calendar.view.MonthPager
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.CustomDayView
import com.lantabex.android.xiyou.teacher.SignInInfo
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs
import kotlin.math.sqrt

import kotlinx.android.synthetic.main.activity_student_sign_in_list.*

import razerdp.basepopup.BasePopupWindow

class StudentSignInListActivity : BaseActivity() {

    private var calendarAdapter: CalendarViewAdapter? = null
    /**
     * Date whose month is shown in the header and reloaded when a new task is picked; replaced by
     * refreshClickDate, onPageSelected and back-to-today.
     */
    private var currentDate: CalendarDate? = null

    /**
     * Starts at the adapter's current-day page and is updated on each page selection.
     */
    private var mCurrentPage = MonthPager.CURRENT_DAY_INDEX
    /**
     * One-element array holding the index of the last task picked in the popup.
     */
    private val options = intArrayOf(0)
    private val tasks = ArrayList<StudentTaskResponse.TaskDetail>()
    /**
     * Built from details for the loaded month; day clicks compare its keys with "yyyy-M-d" strings
     * and treat the value "4" as not openable.
     */
    var marks: HashMap<String, String>? = null
    private val details = ArrayList<SignInInfo.SignInDetail>()
    /**
     * Task whose records are shown; null until the task list arrives, and loadMonthSignInfo does
     * nothing but dismiss the progress bar while it is null.
     */
    internal var taskItem: StudentTaskResponse.TaskDetail? = null
    private var currentCalendars = ArrayList<Calendar>()
    private var onSelectDateListener: OnSelectDateListener? = null
    /**
     * Keeps onWindowFocusChanged from jumping back to today more than once.
     */
    private var initiated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_sign_in_list)
        StudentActionBarHelper.init(mThis, "签到记录")
        val popup = Spinner(mThis)
        // Index i reads tasks directly, so the popup adapter must hold the same list, as set when
        // the task list arrives. Months are 1-based in CalendarDate as used here and 0-based in
        // java.util.Calendar, so month 3 becomes index 2.
        popup.adapter?.setOnSingleItemClickListener { _, _, i ->
            popup.dismiss()
            options[0] = i
            taskItem = tasks[i]
            task.text = taskItem!!.title
            ProgressBarHelper.show(mThis)
            val instance = java.util.Calendar.getInstance(Locale.getDefault())
            instance.set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
            loadMonthSignInfo(instance.timeInMillis)
        }
        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                popup_shadow.visibility = View.GONE
            }
        })
        popup.setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(popupView: View?, anchorView: View?, showAnimation: Boolean): Boolean {
                popup_shadow.visibility = View.VISIBLE
                return true
            }
        })
        // Before the task list has loaded, or when it came back empty, tapping does nothing.
        task.onClick {
            if (tasks.size == 0) return@onClick
            popup.showPopupWindow(R.id.anchor_view)
        }
        calendar_view.viewHeight = ConvertUtils.dp2px(228f)
        initCurrentDate()
        initCalendarView()
        initToolbarClickListener()
        Log.e("ldf", "OnCreated")
        ProgressBarHelper.show(this)
        // On a non-empty list the progress bar stays up and is dismissed when the month request
        // ends; on an empty list or failure it is dismissed here.
        Si.service.listStudentTasks(1, 9999).enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
            override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                if (result.data != null && result.data!!.isNotEmpty()) {
                    tasks.clear()
                    tasks.addAll(result.data!!)
                    popup.adapter?.setNewData(tasks)
                    taskItem = result.data!![0]
                    task.text = taskItem!!.title
                    loadMonthSignInfo(System.currentTimeMillis())
                } else {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("暂无任务!")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }
        })
    }

    /**
     * Requests one month for taskItem, with time formatted as "yyyy-MM", so month index 2 is sent
     * with month part "03".
     */
    private fun loadMonthSignInfo(time: Long) {
        if (taskItem == null) {
            ProgressBarHelper.dismiss(mThis)
            return
        }
        Si.service.studentSignInfo(taskItem!!.id, TimeUtils.millis2String(time, SimpleDateFormat("yyyy-MM", Locale.getDefault())))
                .enqueue(object : ResultCallback<List<SignInInfo.SignInDetail>>() {
                    override fun onResponse(result: Result<List<SignInInfo.SignInDetail>>) {
                        details.clear()
                        // Each detail is stamped with the current task id before it is stored.
                        for (detail in result.data!!) {
                            detail.taskId = taskItem!!.id
                        }
                        details.addAll(result.data!!)
                        // Marks are rebuilt from scratch for the requested month, replacing those
                        // of the previous month. The calendar is then redrawn so they show, and
                        // the header is re-synced from currentDate.
                        marks = SignInInfo.getMarkDataForApp(TimeUtils.millis2String(time, SimpleDateFormat("yyyy-MM", Locale.getDefault())), details)
                        calendarAdapter!!.setMarkData(marks)
                        calendarAdapter!!.invalidateCurrentCalendar()
                        refreshClickDate(currentDate!!)
                        ProgressBarHelper.dismiss(mThis)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort(msg)
                    }
                })

    }

    /**
     * Jumps to today once, the first time the window gains focus. If the task list has not yet
     * arrived, the load inside returns at once and dismisses the bar.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !initiated) {
            onClickbackTodayButtonBtn()
            initiated = true
        }
    }

    private fun initToolbarClickListener() {
        back_today_button.onClick {
            onClickbackTodayButtonBtn()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initCurrentDate() {
        // The no-argument CalendarDate is both the starting date here and the date back-to-today
        // moves to.
        currentDate = CalendarDate()
        show_year_view.text = currentDate!!.year.toString() + "年"
        show_month_view.text = currentDate!!.month.toString() + ""
    }

    private fun initCalendarView() {
        // Must run first: the adapter receives onSelectDateListener at construction, and reversing
        // the order would hand it null.
        initListener()
        val dayView = CustomDayView(mThis, R.layout.custom_day)

        calendarAdapter = CalendarViewAdapter(
                mThis,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Monday,
                dayView)
        initcalendarView()
    }

    private fun initListener() {
        onSelectDateListener = object : OnSelectDateListener {
            override fun onSelectDate(date: CalendarDate) {
                refreshClickDate(date)
                val instance = java.util.Calendar.getInstance(Locale.getDefault())
                instance.set(date.year, date.month - 1, date.day)
                // Today asks the server whether it can be signed. Any other day opens its details
                // only from the loaded marks.
                if (TimeUtils.isToday(instance.time)) {
                    ProgressBarHelper.show(mThis)
                    // Uses 0 as the task id when no task has been loaded.
                    Si.service.isSign(taskItem?.id ?: 0L).enqueue(object : ResultCallback<Int>() {
                        override fun onResponse(result: Result<Int>) {
                            ProgressBarHelper.dismiss(mThis)
                            // A result of 0 from isSign means today cannot be signed, so a custom
                            // toast is shown near the top in place of the detail screen. Any other
                            // value, including null, opens the detail screen when a task is loaded.
                            if (result.data == 0) {
                                ToastUtils.make().setGravity(Gravity.TOP, 0, ConvertUtils.dp2px(170f))
                                    .show(ViewUtils.layoutId2View(R.layout.layout_toast_no_sign_day))
                            } else {
                                taskItem?.let { StudentSignInDetailActivity.start(it.id, instance.timeInMillis) }
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }
                    })
                } else {
                    // The key is built without zero padding, so month 3 day 5 gives a key ending
                    // in "-3-5". A day with no entry, or with value "4", opens nothing. Map keys
                    // are unique, so at most one entry can match.
                    if (marks != null) {
                        for (entry in marks!!.entries) {
                            if (entry.key == TimeUtils.millis2String(instance.timeInMillis,
                                            SimpleDateFormat("yyyy-M-d", Locale.getDefault())
                                    ) && entry.value != "4") {
                                StudentSignInDetailActivity.start(taskItem!!.id, instance.timeInMillis)
                            }
                        }
                    }
                }
            }

            override fun onSelectOtherMonth(offset: Int) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据
                calendar_view.selectOtherMonth(offset)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun refreshClickDate(date: CalendarDate) {
        currentDate = date
        show_year_view.text = date.year.toString() + "年"
        show_month_view.text = date.month.toString() + ""
    }

    private fun initcalendarView() {
        calendar_view.adapter = calendarAdapter
        calendar_view.currentItem = MonthPager.CURRENT_DAY_INDEX
        // Page alpha is sqrt(1 - |position|): the centred page at 0 is fully opaque, a page
        // halfway off at 0.5 gets about 0.71, and one fully off at 1 gets 0.
        calendar_view.setPageTransformer(false) { page, position -> page.alpha = sqrt((1 - abs(position)).toDouble()).toFloat() }
        calendar_view.addOnPageChangeListener(object : MonthPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                ProgressBarHelper.show(mThis)
                mCurrentPage = position
                currentCalendars = calendarAdapter!!.pagers
                if (currentCalendars[position % currentCalendars.size] != null) {
                    val calendar = currentCalendars[position % currentCalendars.size]
                    currentDate = calendar.seedDate
                    show_year_view.text = calendar.seedDate.year.toString() + "年"
                    show_month_view.text = calendar.seedDate.month.toString() + ""
                    val instance = java.util.Calendar.getInstance(Locale.getDefault())
                    instance.set(calendar.seedDate.year, calendar.seedDate.month - 1, calendar.seedDate.day)
                    loadMonthSignInfo(instance.timeInMillis)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    /**
     * notifyDataChanged moves the calendar to today before the header and currentDate are updated
     * and today's month is reloaded.
     */
    private fun onClickbackTodayButtonBtn() {
        ProgressBarHelper.show(mThis)
        val date: CalendarDate = CalendarDate()
        calendarAdapter!!.notifyDataChanged(date)
        refreshClickDate(date)
        currentDate = date
        val instance = java.util.Calendar.getInstance(Locale.getDefault())
        instance.set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
        loadMonthSignInfo(instance.timeInMillis)
    }
}
