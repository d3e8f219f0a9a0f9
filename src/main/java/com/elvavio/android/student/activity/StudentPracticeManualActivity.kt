/*
 * Loads one practice task by id, lists its manual items, and uploads and submits files for the
 * item the adapter holds in uploadPracticeManual. onInitData fetches the task detail, fills the
 * adapter and calls setUpTimePopup to mark and limit calendar days. onActivityResult turns picked
 * media or a chosen file into Files for uploadFile. For the JOURNAL key the upload result waits in
 * uploadResource until confirmBtn submits it with the chosen day; every other key submits as soon
 * as the upload finishes. The lateinit adapter is only set in onInitData, so later paths depend on
 * that having run.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.haibin.calendarview.CalendarView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.StudentPracticeManualAdapter
import com.elvavio.android.student.helper.FileChooseHelper
import com.elvavio.android.student.helper.UploadHelper
import com.elvavio.android.student.model.PracticeManual
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.model.response.TaskDetailResponse
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_practice_manual.*
import org.jetbrains.anko.bundleOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StudentPracticeManualActivity : BaseActivity() {
    /**
     * Read from the "taskId" extra in onInitData; stays 0 when the activity is started without it.
     */
    var taskId: Long = 0
    lateinit var adapter: StudentPracticeManualAdapter
    var task: StudentTaskResponse.TaskDetail? = null
    // 实习日志
    var uploadResource: UploadResource? = null
    companion object {
        fun start(taskId: Long) {
            // The "taskId" key here must match the one onInitData reads.
            ActivityUtils.startActivity(bundleOf(
                "taskId" to taskId
            ), StudentPracticeManualActivity::class.java)
        }
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_student_practice_manual
    }

    override fun onInitView() {
        super.onInitView()

        StudentActionBarHelper.init(mThis, "实习手册")
        initCalendar()
    }

    @SuppressLint("SetTextI18n")
    private fun initCalendar() {
        calendarView.setOnlyCurrentMode()
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(i: Int, i1: Int) {
                selectMonth.text = "${i}年${i1}月"
            }
        })
        confirmBtn.onClick {
            // Parses the selected day's string form as yyyyMMdd, giving midnight of that day in
            // the default time zone, which is sent as the journal commitTime.
            val timeInMillis = TimeUtils.string2Millis(calendarView.selectedCalendar.toString(),
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()))
            submit(uploadResource, adapter.uploadPracticeManual, timeInMillis)
        }
    }

    /**
     * Marks the task's pending dates, then limits selection to days from the task start up to the
     * earlier of today and the finish day. It scrolls the view to that last allowed day and is
     * called again after each cancel or successful submit.
     */
    fun setUpTimePopup(task: StudentTaskResponse.TaskDetail?) {

        // 标记待添加的日期
        calendarView.setSchemeDate(
                task?.toBeAddDateList?.associate {
            val d = Date(it)
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.time = d
            val c = com.haibin.calendarview.Calendar()
            c.year = calendar.get(Calendar.YEAR)
            c.month = calendar.get(Calendar.MONTH) + 1
            c.day = calendar.get(Calendar.DATE)
            c.schemeColor = 0xffff5252.toInt()

            c.toString() to c
        })

        // Without a loaded task there are no date limits to set.
        if (task == null) return
        // The start keeps its time of day, so the start day itself passes the check below, since
        // its 23:59:58 falls after any earlier start time.
        val start = Calendar.getInstance(Locale.getDefault()).apply {
            // Requires a loaded task.
            this.time = Date(task!!.taskStartTime)
        }
        // Pushed to 23:59:59 so that the finish day's 23:59:58 is not after end and stays
        // selectable, while the next day is blocked.
        val end = Calendar.getInstance(Locale.getDefault()).apply {
            this.time = Date(task!!.taskFinishTime)
            this[Calendar.HOUR_OF_DAY] = 23
            this[Calendar.MINUTE] = 59
            this[Calendar.SECOND] = 59
        }
        var now = Calendar.getInstance(Locale.getDefault()).apply {
            this[Calendar.HOUR_OF_DAY] = 23
            this[Calendar.MINUTE] = 59
            this[Calendar.SECOND] = 59
        }
        // Clamped so that, once the task has finished, both the upper limit and the scroll target
        // become the finish day.
        now = if (now.after(end)) {
            end
        } else {
            now
        }
        // 日期限定
        calendarView.setOnCalendarInterceptListener(object: CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar
            ): Boolean {
                val calendar1 = Calendar.getInstance(Locale.getDefault())
                calendar1.set(Calendar.YEAR, calendar.year)
                calendar1.set(Calendar.MONTH, calendar.month - 1)
                calendar1.set(Calendar.DATE, calendar.day)
                calendar1.set(Calendar.HOUR_OF_DAY, 23)
                calendar1.set(Calendar.MINUTE, 59)
                // Uses second 58, one below the 23:59:59 bounds, because milliseconds are left at
                // the current time on every Calendar here. A same-day candidate therefore stays
                // strictly before now or end.
                calendar1.set(Calendar.SECOND, 58)
                // True for days outside the allowed range; for example, when today is before the
                // finish day, tomorrow's 23:59:58 is after now and is intercepted.
                return calendar1.after(now) || calendar1.before(start) || calendar1.after(end)
            }

            override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {

            }
        })
        calendarView.scrollToCalendar(now[Calendar.YEAR], now[Calendar.MONTH] + 1, now[Calendar.DAY_OF_MONTH])


    }

    override fun onInitData() {
        super.onInitData()

        ProgressBarHelper.show(mThis)
        taskId = intent.getLongExtra("taskId", 0)

        adapter = StudentPracticeManualAdapter(taskId)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setEmptyView(R.layout.layout_loading_student)
        adapter.emptyView.findViewById<LottieAnimationView>(R.id.animation_view)
            .playAnimation()
        Si.service
            .studentTaskDetailNew(taskId)
            .enqueue(object : ResultCallback<TaskDetailResponse>() {
                override fun onResponse(result: Result<TaskDetailResponse>) {

                    ProgressBarHelper.dismiss(mThis)
                    // Only the first entry of taskVOS is used; an empty list yields null.
                    task = result.data?.taskVOS?.firstOrNull()
                    adapter.setNewData(SiHelper.convertResponseToPracticeManualVO(result.data))
                    adapter.setEmptyView(R.layout.layout_empty_student)
                    setUpTimePopup(task)

                    // Registered only once the detail has loaded; it hides the calendar and
                    // reapplies the limits from this same response.
                    cancelBtn.onClick {
                        calendarContainer.visibility = View.GONE
                        setUpTimePopup(result.data?.taskVOS?.firstOrNull())
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    // Any failure to load the detail closes the screen.
                    finish()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK && data != null) {
            when(requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    // Each selected media path becomes a File; a null selection passes null on to
                    // the upload.
                    uploadFile(selectList?.map { File(it.path) })
                }
                18728 -> {
                    // This request code takes a single path from FileChooseHelper.
                    val path = FileChooseHelper.getFilePath(data)
                    uploadFile(arrayListOf(File(path)))
                }
            }
        }
    }

    fun uploadFile(selectList: List<File>?) {
        // Only JOURNAL items pass a prompt text to UploadHelper; other keys pass an empty string.
        val s = if (adapter.uploadPracticeManual?.key == "JOURNAL") {
            "请选择要上传的日期"
        } else {
            ""
        }
        UploadHelper.upload(mThis, selectList, taskId.toString(), 0, s,
                bizKeyParam = adapter.uploadPracticeManual?.key) {
            // JOURNAL submission is deferred: the calendar opens and confirmBtn later submits
            // uploadResource with the chosen day.
            if (adapter.uploadPracticeManual?.key == "JOURNAL") {
                calendarContainer.visibility = View.VISIBLE
                uploadResource = it.data
            } else {
                // Non-journal items submit right away with no commit time.
                submit(it.data, adapter.uploadPracticeManual, null)
            }
        }
    }

    private fun submit(data: UploadResource?, uploadPracticeManual: PracticeManual?, commitTime: Long?) {
        // The key picks the endpoint; any key not listed goes to submitManual together with the
        // key itself. A missing upload result sends a null id.
        val submit = when (uploadPracticeManual?.key) {
            "JOURNAL" -> {
                Si.service.submitJournal(taskId, commitTime, data?.id)
            }
            "WEEKLY" -> {
                Si.service.submitJournalWeek(taskId, data?.id)
            }
            "MONTHLYSUMMARY" -> {
                Si.service.submitSummaryMonth(taskId, data?.id)
            }
            "SUMMARY" -> {
                Si.service.submitSummary(taskId, data?.id)
            }
            else -> {
                Si.service.submitManual(taskId, uploadPracticeManual?.key, data?.id)
            }
        }
        ProgressBarHelper.show(mThis)
        submit.enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("上传成功!")
                ProgressBarHelper.dismiss(mThis)
                // On success the calendar is hidden and re-marked from the cached task, so the
                // pending-date marks are not fetched again.
                calendarContainer.visibility = View.GONE
                setUpTimePopup(task)
            }

            override fun onFailure(code: Int, msg: String) {
                // On failure the calendar and uploadResource are left as they are, so confirm can
                // be pressed again.
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }
        })
    }
}
