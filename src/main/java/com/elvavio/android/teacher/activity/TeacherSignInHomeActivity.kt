/*
 * Shows a teacher's sign-in records for the chosen task on a calendar that switches between month
 * and week views, and lists the selected day's record underneath. At start-up the first task from
 * selectSignTasks(3) becomes the current task and the month containing the current time is loaded.
 * After that, a page change, return-to-today, a filter choice, or a HandleError or HandlePhoto
 * event reloads the month containing currentDate through loadMonthSignInfo. That loader replaces
 * the shared details list, pushes marks to calendarAdapter, and re-renders the day in currentDate
 * through refreshClickDate. Each reload shows the progress bar first, and loadMonthSignInfo
 * dismisses it on every outcome.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.ldf.calendar.Utils
import com.ldf.calendar.component.CalendarAttr
import com.ldf.calendar.component.CalendarViewAdapter
import com.ldf.calendar.interf.OnSelectDateListener
import com.ldf.calendar.model.CalendarDate
import com.ldf.calendar.view.Calendar
import com.ldf.calendar.view.MonthPager
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.CustomDayView
import com.lantabex.android.xiyou.teacher.HandleError
import com.lantabex.android.xiyou.teacher.HandlePhoto
import com.lantabex.android.xiyou.teacher.SignInAdapter
import com.lantabex.android.xiyou.teacher.SignInInfo
import com.lantabex.android.xiyou.teacher.Task
import com.lantabex.android.xiyou.teacher.ThemeDayView
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.TaskSelector
import com.elvavio.android.student.util.onClick

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherSignInHomeActivity : BaseActivity() {


    /**
     * Created in initCalendarView during onCreate and never reset, so later code dereferences it
     * with !!.
     */
    private var calendarAdapter: CalendarViewAdapter? = null
    /**
     * 当前日期
     */
    var currentDate: CalendarDate? = null
    /**
     * 上下文
     */
    private var context: Context? = null
    /**
     * 是否完成初始化
     */
    private var initiated = false
    /**
     * Must be built by initListener before the CalendarViewAdapter constructor runs, because the
     * adapter receives this listener at construction.
     */
    private var onSelectDateListener: OnSelectDateListener? = null
    /**
     * Sign-in details of the loaded month for the current task; refilled after each successful
     * load and searched by refreshClickDate for the selected day.
     */
    private val details = ArrayList<SignInInfo.SignInDetail>()
    /**
     * Pages returned by the adapter, refreshed on every page selection and indexed by position
     * modulo their count.
     */
    private var currentCalendars = ArrayList<Calendar>()

    private var mCurrentPage = MonthPager.CURRENT_DAY_INDEX
    /**
     * List adapter that holds either one detail, for the selected day, or nothing, which shows the
     * empty layout.
     */
    private var adapter = SignInAdapter()
    /**
     * Holds currentTask and index; the index is sent with every signInfo request and passed to
     * adapter.setOwner.
     */
    val taskSelector = TaskSelector()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The right-hand button opens the task selector, filled from three selectSignTasks queries
        // (3, 1, 2); its callback updates the title and reloads the month of currentDate.
        StudentActionBarHelper.init(this, "签到",
                "筛选", View.OnClickListener {
            taskSelector.show(mThis, Si.service.selectSignTasks(3), Si.service.selectSignTasks(1), Si.service.selectSignTasks(2),
                    {
                        findViewById<TextView>(R.id.taskTitleTxt).text = taskSelector.currentTask?.getPickerViewText()
                        // CalendarDate months are shown as 1 to 12, while java.util.Calendar
                        // months start at 0, so for example month 3 becomes 2 to mean March.
                        val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
                            set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
                        }
                        loadMonthSignInfo(currentCalendar.timeInMillis)
                    })
        }, false,false)
        // Set before the calls below because dpi2px and CustomDayView use context!!.
        context = this@TeacherSignInHomeActivity
        findViewById<MonthPager>(R.id.calendar_view).setViewHeight(Utils.dpi2px(context!!, 270f))
        findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this@TeacherSignInHomeActivity)
        adapter.bindToRecyclerView(findViewById(R.id.list))
        adapter.setEmptyView(R.layout.layout_empty_student)
        // initCurrentDate runs before initCalendarView so that currentDate is non-null before any
        // listener or load can read it.
        initCurrentDate()
        initCalendarView()
        initToolbarClickListener()

        ProgressBarHelper.show(mThis)
        // When no tasks come back, currentTask stays null, so every later loadMonthSignInfo
        // returns at once and only dismisses the progress bar.
        Si.service.selectSignTasks(3).enqueue(object : ResultCallback<List<Task>>() {
            override fun onResponse(result: Result<List<Task>>) {
                if (result.data.isNullOrEmpty()) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("暂无任务!")
                } else {
                    taskSelector.currentTask = result.data!![0]
                    findViewById<TextView>(R.id.taskTitleTxt).text = taskSelector.currentTask?.getPickerViewText()
                    // Uses the current time rather than currentDate; both fall in the same month
                    // at start-up.
                    loadMonthSignInfo(System.currentTimeMillis())


                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)

            }

        })

    }

    /**
     * Delivered on the main thread because the reload touches views and adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleError(event: HandleError) {
        ProgressBarHelper.show(mThis)

        val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
        }
        loadMonthSignInfo(currentCalendar.timeInMillis)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandlePhoto(event: HandlePhoto) {
        ProgressBarHelper.show(mThis)

        val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
        }
        loadMonthSignInfo(currentCalendar.timeInMillis)
    }

    /**
     * Only the year and month of time are sent ("yyyy-MM"), so any moment within a month produces
     * the same request. Callers show the progress bar beforehand and rely on every path here to
     * dismiss it.
     */
    fun loadMonthSignInfo(time: Long) {
        if(taskSelector.currentTask==null){
            ProgressBarHelper.dismiss(mThis)
            return
        }
        Si.service.signInfo(taskSelector.currentTask!!.id!!,
                TimeUtils.millis2String(time, SimpleDateFormat("yyyy-MM", Locale.getDefault())), taskSelector.index).enqueue(object : ResultCallback<SignInInfo>() {
            override fun onResponse(result: Result<SignInInfo>) {
                // Clearing before adding keeps the previous month's records from lingering; a null
                // payload leaves details empty and clears the marks.
                details.clear()
                result.data?.dataList?.forEach {
                    // Stamps each record with the current task id.
                    it.taskId=taskSelector.currentTask!!.id!!
                }
                result.data?.dataList?.let { details.addAll(it) }
                calendarAdapter!!.setMarkData(SignInInfo.getMarkData(details))
                calendarAdapter!!.invalidateCurrentCalendar()
                // Re-renders the selected day so the list reflects the newly loaded details.
                refreshClickDate(currentDate!!)
                ProgressBarHelper.dismiss(mThis)

            }

            // A failure keeps the previous details and marks on screen.
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }

        })
    }

    override fun onGetContentView() = R.layout.activity_teacher_sign_in_home

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only on the first gain of focus; the initiated flag stops later focus changes from
        // jumping back to today. This adds a second load after the one started in onCreate.
        if (hasFocus && !initiated) {
            onClickBackToDayBtn()
            initiated = true
        }
    }

    /**
     * 控件点击事件

     */
    private fun initToolbarClickListener() {
        findViewById<TextView>(R.id.back_today_button).onClick {
            onClickBackToDayBtn()
        }

        findViewById<TextView>(R.id.scroll_switch).onClick {
            // Scrolls the content by the full pager height when switching to month, or by one cell
            // height when switching to week, over 200 ms. rowIndex keeps the selected row visible
            // in week mode.
            if (calendarAdapter!!.calendarType == CalendarAttr.CalendarType.WEEK) {
                Utils.scrollTo(findViewById(R.id.content), findViewById(R.id.list), findViewById<MonthPager>(R.id.calendar_view).viewHeight, 200)
                //设置周月切换时的滑动
                calendarAdapter!!.switchToMonth()
            } else {
                Utils.scrollTo(findViewById(R.id.content), findViewById(R.id.list), findViewById<MonthPager>(R.id.calendar_view).cellHeight, 200)
                //设置周月切换时的滑动
                calendarAdapter!!.switchToWeek(findViewById<MonthPager>(R.id.calendar_view).rowIndex)
            }
        }

        findViewById<TextView>(R.id.theme_switch).onClick {
            refreshSelectBackground()
        }

        findViewById<TextView>(R.id.next_month).onClick {
            // Changing currentItem fires onPageSelected, which performs the month load.
            findViewById<MonthPager>(R.id.calendar_view).currentItem = findViewById<MonthPager>(R.id.calendar_view).currentPosition + 1
        }

        findViewById<TextView>(R.id.last_month).onClick {
            findViewById<MonthPager>(R.id.calendar_view).currentItem = findViewById<MonthPager>(R.id.calendar_view).currentPosition - 1
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initCurrentDate() {
        currentDate = CalendarDate()
        findViewById<TextView>(R.id.show_year_view).text = "${currentDate!!.year}年"
        findViewById<TextView>(R.id.show_month_view).text = "${currentDate!!.month}"

    }

    private fun initCalendarView() {
        initListener()
        // Sunday-first month grid with the teacher day cell layout.
        calendarAdapter = CalendarViewAdapter(context,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Sunday,
                CustomDayView(context!!, R.layout.custom_day_teacher))

        calendarAdapter!!.setOnCalendarTypeChangedListener(object : CalendarViewAdapter.OnCalendarTypeChanged {
            override fun onCalendarTypeChanged(type: CalendarAttr.CalendarType) {
                // Returns the list to its top whenever the calendar switches between week and
                // month.
                findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
            }

        })

        initMonthPager()
    }


    /**
     * 日历事件的简单监听
     */
    private fun initListener() {
        onSelectDateListener = object : OnSelectDateListener {
            override fun onSelectDate(date: CalendarDate) {
                refreshClickDate(date)
            }

            // A tap on a day from a neighbouring month moves the pager by the given offset.
            override fun onSelectOtherMonth(offset: Int) {
                findViewById<MonthPager>(R.id.calendar_view).selectOtherMonth(offset)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshClickDate(date: CalendarDate) {
        currentDate = date
        findViewById<TextView>(R.id.show_year_view).text = "${date.year}年"
        findViewById<TextView>(R.id.show_month_view).text = "${date.month}"

        val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            set(date.year, date.month - 1, date.day)
        }
        SignInInfo.findSignDetail(currentCalendar.timeInMillis, details)?.let {
            adapter.setNewData(arrayListOf(it))
        } ?: let {
            adapter.setNewData(ArrayList())
        }
        adapter.setOwner(taskSelector.index?:0)



    }

    private fun initMonthPager() {
        findViewById<MonthPager>(R.id.calendar_view).adapter = calendarAdapter

        findViewById<MonthPager>(R.id.calendar_view).currentItem = MonthPager.CURRENT_DAY_INDEX


        //CalendarView切换动画
        findViewById<MonthPager>(R.id.calendar_view).setPageTransformer(false, ViewPager.PageTransformer { page, position ->
            page.alpha = Math.sqrt((1 - Math.abs(position)).toDouble()).toFloat()
        })

        findViewById<MonthPager>(R.id.calendar_view).addOnPageChangeListener(object : MonthPager.OnPageChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                ProgressBarHelper.show(mThis)
                mCurrentPage = position
                currentCalendars = calendarAdapter!!.getPagers()
                // The pager position can exceed the page count, so the modulo maps it onto a
                // reused page; with 3 pages, position 5 maps to index 2.
                if (currentCalendars[position % currentCalendars.size] != null) {
                    val calendar = currentCalendars[position % currentCalendars.size]
                    val seedDate = calendar.seedDate
                    // The selection follows the page's seed date, so the month that loads is the
                    // one now shown.
                    currentDate = seedDate
                    findViewById<TextView>(R.id.show_year_view).text = "${seedDate.year}年"
                    findViewById<TextView>(R.id.show_month_view).text = "${seedDate.month}"
                    val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
                        set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
                    }
                    loadMonthSignInfo(currentCalendar.timeInMillis)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    /**
     * 返回今天
     */
    private fun onClickBackToDayBtn() {
        ProgressBarHelper.show(mThis)

        currentDate = CalendarDate()
        // Moves the calendar to the new date before its month is loaded.
        calendarAdapter!!.notifyDataChanged(currentDate!!)

        val currentCalendar = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            set(currentDate!!.year, currentDate!!.month - 1, currentDate!!.day)
        }
        loadMonthSignInfo(currentCalendar.timeInMillis)

    }


    /**
     * 设置当前的背景
     */
    private fun refreshSelectBackground() {
        // Swaps the day renderer for ThemeDayView, then redraws all pages and re-centres on a new
        // CalendarDate.
        val todayView = ThemeDayView(context!!, R.layout.custom_day_focus)
        calendarAdapter!!.setCustomDayRenderer(todayView)
        calendarAdapter!!.notifyDataSetChanged()
        calendarAdapter!!.notifyDataChanged(CalendarDate())
    }


}
