/*
 * Runs the screen where a student writes an essay, log or summary for a task in a rich text
 * editor, then publishes it or saves it as a draft. onCreate reads the task id, draft id,
 * prefilled Essay, pluginKey and title from the intent, wires up the toolbar, calendar and task
 * picker, and then loads the task list for pluginKey. That response picks the task, sets up the
 * allowed date range and finally loads the key's template. The public fields draftId, taskId,
 * isPushing and pluginKey are the state that ActionBarSubmitListener, BackPressedSaveListener and
 * TaskSpinnerItemClick read and change. Picked images and videos are uploaded and inserted into
 * the editor as HTML. The back key closes open panels first and then offers to save.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.GetManualTemplateRequest
import com.elvavio.android.student.model.TaskListItemVO
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.model.request.TaskListRequest
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.richeditor.RichEditor

import kotlinx.android.synthetic.main.activity_student_write_essay.*
import kotlinx.android.synthetic.main.layout_upload_img_item.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.bundleOf

class StudentWriteEssayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_write_essay)
        // A missing taskId extra reads as -1, which the task-list response treats as "no task
        // chosen yet" and replaces with the first task.
        taskId = intent.getLongExtra("taskId", -1)

        // -1 marks "no draft"; it becomes null so the submit and save calls receive null for new
        // content.
        draftId = intent.getLongExtra("draftId", -1)
        if (draftId == -1L) {
            draftId = null
        }

        // selection must be set before initRichTextEditor runs, since that method loads it into
        // the editor; it also stops loadTemplate from overwriting the prefilled text.
        selection = intent.getSerializableExtra("selection") as? Essay
        pluginKey = intent.getStringExtra("KEY_PLUGIN_KEY")
        // The popup is built before the request so the response can fill its adapter.
        val taskSpinner = initTaskSpinner()
        val title = intent.getStringExtra("KEY_TITLE")
        initActionBar(title)
        initCalendar()
        initRichTextEditor()
        initInfo()
        // Stays visible through the task-list request and is dismissed by loadTemplate's callbacks
        // or by the failure branch below.
        ProgressBarHelper.show(mThis)
        //仅日志可选择时间
        if (pluginKey != "JOURNAL") {
            disableTimeSpinner()
        }
        Si.getService().taskListForManual(TaskListRequest(pluginKey)).enqueue(object :
            ResultCallback<List<TaskListItemVO>>() {
            override fun onResponse(result: Result<List<TaskListItemVO>>) {
                var taskItem: TaskListItemVO? = null
                // Without a preselected task the user may switch tasks: the whole list goes into
                // the popup and the first task becomes the current one.
                if (taskId == -1L) {
                    // A null or empty list means there is nothing to write for, so the screen
                    // closes with a toast.
                    if (result.data == null) {
                        ToastUtils.showShort("暂无任务!")
                        finish()
                        return
                    }
                    if (result.data.isNullOrEmpty()) {
                        ToastUtils.showShort("暂无任务!")
                        finish()
                        return
                    }
                    taskSpinner.adapter?.setNewData(result.data)
                    taskName.text = result.data!![0].title()
                    taskId = result.data!![0].id
                    taskItem = result.data!![0]
                } else {
                    if (result.data == null) {
                        ToastUtils.showShort("暂无任务!")
                        finish()
                        return
                    }
                    if (result.data.isNullOrEmpty()) {
                        ToastUtils.showShort("暂无任务!")
                        finish()
                        return
                    }
                    // If the id is not in the list, there is no task to write for and the screen
                    // closes.
                    taskItem = result.data!!.firstOrNull { it.id == taskId }
                    if (taskItem == null) {
                        ToastUtils.showShort("暂无任务!")
                        finish()
                        return
                    }
                    taskName.text = taskItem?.title

                    // A task given by the caller is fixed: the picker is disabled and its arrow
                    // hidden.
                    disableTaskSpinner()
                }
                // Both branches reach here with a task found in the list, which setUpTimePopup
                // needs to be non-null.
                setUpTimePopup(taskItem)
                // Passing selection keeps a prefilled essay from being replaced by the template.
                loadTemplate(selection)
            }

            // Without the task list the screen cannot proceed, so it closes.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
                finish()

            }
        })
        // Focus is requested after the layout pass, once the editor's WebView is attached to the
        // window.
        contentView.post {
            essayContent.focusEditor()
        }
    }


    /**
     * Id of the draft being edited, or null for new content; it is sent with every submit and save
     * request.
     */
    var draftId: Long? = null
    /**
     * Current task, set from the intent, from the task list or from the task picker; it is sent
     * with submit, save, template and upload requests.
     */
    var taskId: Long? = null
    /**
     * True while a publish request is pending; ActionBarSubmitListener both sets and clears it.
     */
    var isPushing: Boolean = false
    /**
     * Chooses which submit, save and template endpoints are used; only "JOURNAL" keeps the date
     * picker visible.
     */
    var pluginKey = ""
    /**
     * Created on the first upload and reused for later ones.
     */
    var progressDialog: ProgressDialog? = null
    var selection: Essay? = null

    /**
     * Fetches the template for the current task (-1 when there is none) and pluginKey, and writes
     * it into the editor only when it is non-empty and no selection is given. Called with no
     * argument, as TaskSpinnerItemClick does, the template replaces whatever the user has typed. A
     * failure closes the screen.
     */
    fun loadTemplate(selection: Essay? = null) {
        ProgressBarHelper.show(mThis)
        Si.getService().getManualTemplate(GetManualTemplateRequest(taskId ?: -1, pluginKey))
                .enqueue(object : ResultCallback<String>() {
                    override fun onResponse(result: Result<String>) {
                        ProgressBarHelper.dismiss(mThis)
                        if (!result.data.isNullOrEmpty() && selection == null) {
                            essayContent.html = result.data
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis)
                        finish()
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun initCalendar() {
        calendarView.setOnlyCurrentMode()
        // Keeps the month heading in step with the page the calendar shows.
        calendarView.setOnMonthChangeListener { year, month ->
            selectMonth.text = "${year}年${month}月"
        }

        // The spinner's selected state mirrors the calendar's visibility; other code closes the
        // calendar by calling performClick while it is selected.
        timeSpinner.onClick {
            timeSpinner.isSelected = !timeSpinner.isSelected
            if (timeSpinner.isSelected) {
                calendarContainer.visibility = View.VISIBLE
            } else {
                calendarContainer.visibility = View.GONE
            }
        }

        confirmBtn.onClick {
            // Month and day are padded to two digits so the label matches the yyyy-MM-dd pattern
            // the listeners parse; month 3 and day 7 give "-03-07".
            commitTime.text = "${calendarView.selectedCalendar.year}-" +
                    "${if (calendarView.selectedCalendar.month < 10) 0 else ""}" +
                    "${calendarView.selectedCalendar.month}-" +
                    "${if (calendarView.selectedCalendar.day < 10) 0 else ""}" +
                    "${calendarView.selectedCalendar.day}"
            // Toggles the spinner off, which hides the calendar again.
            timeSpinner.performClick()
        }
    }

    /**
     * Marks pending dates, limits selection to the task's date range and sets the initial date. It
     * needs a non-null task item and runs again whenever the task changes.
     */
    fun setUpTimePopup(taskItemVO: TaskListItemVO?) {
        // toBeAddDateList holds epoch milliseconds as strings. Each one becomes a calendar-library
        // day with a fixed scheme color, keyed by that day's toString(). java.util.Calendar counts
        // months from 0, so 1 is added.
        val map = taskItemVO?.toBeAddDateList?.associate {
            val date = Date(it.toLong())
            val calendar = java.util.Calendar.getInstance(Locale.getDefault())
            calendar.time = date
            val plan = Calendar()
            plan.year = calendar.get(java.util.Calendar.YEAR)
            plan.month = calendar.get(java.util.Calendar.MONTH) + 1
            plan.day = calendar.get(java.util.Calendar.DATE)
            plan.schemeColor = 0xffff5252.toInt()
            Pair(plan.toString(), plan)
        }
        calendarView.setSchemeDate(map)
        val limitStartTime = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            // A null task item throws here. Callers pass a task found among the returned tasks.
            time = Date(taskItemVO!!.taskStartTime)
        }
        // The end limit is moved to 23:59:59 of the finish day so that the whole last day stays
        // inside the range.
        val limitEndTime = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            time = Date(taskItemVO!!.taskFinishTime)
            set(java.util.Calendar.HOUR_OF_DAY, 23)
            set(java.util.Calendar.MINUTE, 59)
            set(java.util.Calendar.SECOND, 59)
        }
        // The end of today, compared with the end limit to pick the first date.
        val now = java.util.Calendar.getInstance(Locale.getDefault()).apply {
            set(java.util.Calendar.HOUR_OF_DAY, 23)
            set(java.util.Calendar.MINUTE, 59)
            set(java.util.Calendar.SECOND, 59)
        }

        // The initial date is today unless the task has already ended, in which case it is the
        // finish day; it also becomes the default commitTime text.
        val initialTime = if (now.after(limitEndTime)) limitEndTime else now
        commitTime.text = TimeUtils.millis2String(
            initialTime.timeInMillis, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            // A day is blocked when the end of that day falls after the end limit or before the
            // task's start time. Today is not compared here, so later days inside the task range
            // stay selectable; only the initial date is capped at today.
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                if(calendar == null){
                    return true
                }
                //不能选择 任务开启日期之前 与 任务结束时间之后的日期
                val selectTime = java.util.Calendar.getInstance(Locale.getDefault())
                        .apply {
                            set(java.util.Calendar.YEAR, calendar.year)
                            set(java.util.Calendar.MONTH, calendar.month - 1)
                            set(java.util.Calendar.DATE, calendar.day)
                            set(java.util.Calendar.HOUR_OF_DAY, 23)
                            set(java.util.Calendar.MINUTE, 59)
                            set(java.util.Calendar.SECOND, 59)
                        }
                if (selectTime.after(limitEndTime) || selectTime.before(limitStartTime)) {
                    //不能选
                    return true
                } else {
                    //能选
                    return false
                }
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                ToastUtils.showShort(
                    "Calendar.OnCalendarInterceptListener->onCalendarInterceptClick：${calendar?.year}-${calendar?.month}-${calendar?.day}"
                )
            }

        })
        // Scrolls to the initial date's month; the library takes 1-based months, hence the +1.
        calendarView.scrollToCalendar(initialTime[java.util.Calendar.YEAR], initialTime[java.util.Calendar.MONTH] + 1, initialTime[java.util.Calendar.DAY_OF_MONTH])
    }

    /**
     * Replaces the picker's click handler with an empty one so its popup can no longer open.
     */
    private fun disableTaskSpinner() {
        taskNameArrow.visibility = View.GONE
        taskSpinner.onClick {

        }
    }

    /**
     * Hidden for every key other than JOURNAL, so those keys never change the default date set by
     * setUpTimePopup.
     */
    private fun disableTimeSpinner() {
        timeSpinner.visibility = View.GONE
    }

    /**
     * Builds the task popup. Choosing a task updates taskId, the name label and the date limits,
     * but leaves the editor content as it is. Opening the popup first closes the calendar if it is
     * open.
     */
    private fun initTaskSpinner(): Spinner {
        val taskPopup = Spinner(mThis)
        taskPopup.adapter?.setOnSingleItemClickListener { adapter, _, position ->
            taskPopup.dismissPopupWindow()
            val task = adapter.getItem(position) as TaskListItemVO
            taskId = task.id
            taskName.text = task.title
            setUpTimePopup(task)
        }
        taskSpinner.onClick {
            taskPopup.showPopupWindow(taskName)
            if (timeSpinner.isSelected) {
                timeSpinner.performClick()
            }
        }
        return taskPopup
    }


    private fun initInfo() {
        // A tap on the info overlay acts like back; onBackPressed closes the overlay first because
        // info is selected.
        infoContainer.onClick {
            onBackPressed()
        }
        info.onClick {
            info.isSelected = !info.isSelected
            if (info.isSelected) {
                showInfo()
            } else {
                dismissInfo()
            }
        }
    }

    private fun showInfo() {
        // The soft keyboard is hidden before the info panel is shown.
        KeyboardUtils.hideSoftInput(mThis)
        infoContainer.visibility = View.VISIBLE
    }

    private fun dismissInfo() {
        infoContainer.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun initRichTextEditor() {
        //拦截点击，避免穿透到下层
        textStyleContainer.onClick {

        }
        // Sets up the editor: pinch zoom without on-screen zoom buttons, a fixed height, font size
        // and color, horizontal padding and placeholder text.
        essayContent.settings.setSupportZoom(true)
        essayContent.settings.builtInZoomControls = true
        essayContent.settings.displayZoomControls = false
        essayContent.setEditorHeight(200)
        essayContent.setEditorFontSize(16)
        essayContent.setEditorFontColor(0x444444)
        essayContent.setPadding(10, 0, 10, 0)
        essayContent.setPlaceholder("记录实习乐趣...")
        // Keeps the toolbar in step with the text at the cursor. Bold or normal comes from the
        // type list. One alignment comes from the state string, checked left first, then center,
        // then right.
        essayContent.setOnDecorationChangeListener(object : RichEditor.OnDecorationStateListener {
            override fun onStateChangeListener(text: String?, types: MutableList<RichEditor.Type>?) {
                if (types!!.contains(RichEditor.Type.BOLD)) {
                    bold.isSelected = true
                    normal.isSelected = false
                } else {
                    normal.isSelected = true
                    bold.isSelected = false
                }
                left.isSelected = false
                center.isSelected = false
                right.isSelected = false
                val str = text!!
                if (str.contains(RichEditor.Type.JUSTIFYLEFT.name)) {
                    left.isSelected = true
                } else if (str.contains(RichEditor.Type.JUSTIFYCENTER.name)) {
                    center.isSelected = true
                } else if (str.contains(RichEditor.Type.JUSTIFYRIGHT.name)) {
                    right.isSelected = true
                }
            }
        })



        // While the keyboard is up, the style panel shows and the content gets 270 dp of bottom
        // padding; when the keyboard goes down, both are undone. If the user opened the panel with
        // textStyle, keyboard changes leave the panel alone.
        KeyboardUtils.registerSoftInputChangedListener(mThis) { height ->
            if (height > 0) {
                if (!textStyle.isSelected) {
                    textStyleContainer.visibility = View.VISIBLE
                    essayContentContainer.setPadding(0, 0, 0, ConvertUtils.dp2px(270f))
                }
            } else {
                if (!textStyle.isSelected) {
                    textStyleContainer.visibility = View.GONE
                    essayContentContainer.setPadding(0, 0, 0, 0)
                }
            }
            toggleKeyboard.isSelected = height > 0
        }
        // Publish is enabled only while the HTML contains non-blank text.
        essayContent.setOnTextChangeListener { html ->
            if (StringUtils.isTrimEmpty(html)) {
                StudentActionBarHelper.disableTxtBtn(mThis)
            } else {
                StudentActionBarHelper.enableTxtBtn(mThis)
            }
        }
        // A prefilled essay is shown and, if its HTML is non-empty, publish is enabled right away.
        if (selection != null) {
            essayContent.html = selection?.fullContent
            if (essayContent.html.isNotEmpty()) {
                StudentActionBarHelper.enableTxtBtn(mThis)
            }
        }
        link.onClick {
            // Request code 9999 is matched in onActivityResult to insert the returned link.
            StudentAddLinkActivity.start(mThis, 9999)
        }
        insertMedia.onClick {
            // Opens the picture selector for all media types; the choice comes back in
            // onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelectorHelper.start(mThis, 1, false, 0, PictureMimeType.ofAll())
        }
        toggleKeyboard.onClick {
            toggleKeyboard.isSelected = !toggleKeyboard.isSelected
            if (toggleKeyboard.isSelected) {
                KeyboardUtils.showSoftInput(mThis)
            } else {
                KeyboardUtils.hideSoftInput(mThis)
            }

        }
        undo.onClick {
            essayContent.undo()
        }
        redo.onClick {
            essayContent.redo()
        }
        // Opening the style panel by hand hides the keyboard; the keyboard listener then leaves
        // the panel open because textStyle stays selected.
        textStyle.onClick {
            textStyle.isSelected = !textStyle.isSelected
            if (textStyle.isSelected) {
                textStyleContainer.visibility = View.VISIBLE
                essayContentContainer.setPadding(0, 0, 0, ConvertUtils.dp2px(270f))
                KeyboardUtils.hideSoftInput(mThis)
            } else {
                textStyleContainer.visibility = View.GONE
                essayContentContainer.setPadding(0, 0, 0, 0)
            }
        }
        normal.isSelected = true
        // setBold toggles bold in the editor, so it is called only when the state actually
        // changes; tapping normal while normal is already selected leaves the text alone.
        normal.onClick {
            if (bold.isSelected) {
                essayContent.setBold()
            }
            normal.isSelected = true
            bold.isSelected = false
        }
        bold.onClick {
            if (normal.isSelected) {
                essayContent.setBold()
            }
            bold.isSelected = true
            normal.isSelected = false
        }
        left.isSelected = true
        left.onClick {
            essayContent.setAlignLeft()
            this@StudentWriteEssayActivity.left.isSelected = true
            this@StudentWriteEssayActivity.right.isSelected = false
            center.isSelected = false
        }
        center.onClick {
            essayContent.setAlignCenter()
            this@StudentWriteEssayActivity.left.isSelected = false
            this@StudentWriteEssayActivity.right.isSelected = false
            center.isSelected = true
        }
        right.onClick {
            essayContent.setAlignRight()
            this@StudentWriteEssayActivity.left.isSelected = false
            this@StudentWriteEssayActivity.right.isSelected = true
            center.isSelected = false
        }
        // Font size moves by 1 between 16 and 25; at either limit a tap only refreshes the label.
        var textSize = 16
        smaller.onClick {
            if (textSize > 16) {
                essayContent.setFontSize(--textSize)
            }
            this@StudentWriteEssayActivity.textSize.text = "${textSize}pt"
        }
        lager.onClick {
            if (textSize < 25) {
                essayContent.setFontSize(++textSize)
            }
            this@StudentWriteEssayActivity.textSize.text = "${textSize}pt"
        }

        // Line height starts at 22 px and moves in 11 px steps up to 66 px, set by script on the
        // editor element. The label maps each height to a multiple: two taps on taller go 22 to 33
        // to 44 and show "2倍".
        var space = 22
        shorter.onClick {
            if (space > 22) {
                space -= 11
                essayContent.loadUrl("javascript:RE.editor.style.lineHeight='${space}px';")
            }
            this@StudentWriteEssayActivity.space.text = when (space) {
                44 -> "2倍"
                33 -> "1.5倍"
                55 -> "2.5倍"
                66 -> "3倍"
                else -> "1倍"
            }
        }
        taller.onClick {
            if (space < 66) {
                space += 11
                essayContent.loadUrl("javascript:RE.editor.style.lineHeight='${space}px';")
            }
            this@StudentWriteEssayActivity.space.text = when (space) {
                44 -> "2倍"
                33 -> "1.5倍"
                55 -> "2.5倍"
                66 -> "3倍"
                else -> "1倍"
            }
        }
        // Each swatch's tag holds a color string for Color.parseColor. The swatch's drawing-cache
        // bitmap is copied to currentColor, which also takes the tag of the applied color.
        arrayOf(color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12)
                .forEach {
                    it.onClick {
                        val color = it as ImageView
                        it.buildDrawingCache()
                        currentColor.setImageBitmap((color).drawingCache)
                        currentColor.tag = color.tag
                        essayContent.setTextColor(Color.parseColor(currentColor.tag as String))
                    }
                }
    }

    private fun initActionBar(title: String) {
        // The publish button runs ActionBarSubmitListener against this activity's state.
        StudentActionBarHelper.init(mThis, title, "发布", ActionBarSubmitListener(this), false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK are handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Only the first picked item is used. JPEG and PNG upload from the compressed
                    // path, MP4 uploads from the original path, and anything else is rejected with
                    // a toast.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList[0].pictureType.equals("image/jpeg", true)
                            || selectList[0].pictureType.equals("image/png", true)){
                        uploadImage(selectList[0].compressPath)
                    } else if (selectList[0].pictureType.equals("video/mp4", true)) {
                        uploadVideo(selectList[0].path)
                    }else {
                        ToastUtils.showShort("暂时不支持该格式的文件!")
                    }

                }
                9999 -> {
                    val link = data?.getStringExtra("link")
                    // The inserted link uses the URL itself as its text.
                    essayContent.insertLink(link, link)
                }
            }
        }
    }

    private fun uploadImage(filePath: String) {
        val file = File(filePath)
        // The multipart request has three parts: the file, a fixed "SUMMARY" part that ignores
        // pluginKey, and the task id or -1.
        val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        val filePart = MultipartBody.Part.createFormData("file", file.name, body)
        val summary = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            "SUMMARY"
        )
        val taskIdPart = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            (taskId ?: -1).toString()
        )
        // One dialog is shared by image and video uploads, and the user cannot cancel it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        progressDialog?.setMessage("正在上传图片...")
        progressDialog?.setCancelable(false)
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
        Si.getService().upload(summary, taskIdPart, filePart)
            .enqueue(object : ResultCallback<UploadResource>() {
                override fun onResponse(result: Result<UploadResource>) {
                    val attachName = result.data?.resPath
                    // The image URL is lisitPath followed by resPath; resPath also serves as the
                    // image's alt text.
                    essayContent.insertImage(result.data?.lisitPath + attachName, attachName)
                    progressDialog?.dismiss()
                }

                override fun onFailure(code: Int, msg: String) {
                    progressDialog?.dismiss()
                    ToastUtils.showShort(msg)
                }
            })
    }
    /**
     * Builds the same request shape as uploadImage and sends it to the video endpoint.
     */
    private fun uploadVideo(filePath: String) {
        val file = File(filePath)
        val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        val filePart = MultipartBody.Part.createFormData("file", file.name, body)
        val summary = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            "SUMMARY"
        )
        val taskIdPart = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            (taskId ?: -1).toString()
        )
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        progressDialog?.setMessage("正在上传视频...")
        progressDialog?.setCancelable(false)
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
        Si.getService().uploadVideo(summary, taskIdPart, filePart)
            .enqueue(object : ResultCallback<UploadResource>() {
                override fun onResponse(result: Result<UploadResource>) {
                    val attachName = result.data?.resPath
                    // The inserted video source joins lisitPath, resPath and a ".JPG" suffix.
                    essayContent.insertVideo(result.data?.lisitPath + attachName + ".JPG")
                    progressDialog?.dismiss()
                }

                override fun onFailure(code: Int, msg: String) {
                    progressDialog?.dismiss()
                    ToastUtils.showShort(msg)
                }
            })
    }


    /**
     * Back first closes the calendar, then the info panel. With blank content it leaves directly.
     * Otherwise it asks about saving a draft: confirming runs BackPressedSaveListener, and
     * cancelling leaves without saving.
     */
    override fun onBackPressed() {
        if (timeSpinner.isSelected) {
            timeSpinner.performClick()
            return
        }
        if (info.isSelected) {
            info.performClick()
            return
        }
        if (StringUtils.isTrimEmpty(essayContent.html)) {
            super.onBackPressed()
            return
        }
        AlertDialog.Builder(mThis)
                .setTitle("提示")
                .setMessage("是否需要将当前内容保存为草稿？")
                .setPositiveButton("确定", BackPressedSaveListener(this))
                .setNegativeButton("取消") { di, i -> super.onBackPressed() }
                .show()
    }

    /**
     * Leaves through the base back handling and skips the checks above; BackPressedSaveListener
     * calls it once saving is done or abandoned.
     */
    fun discardDraft() = super.onBackPressed()

    /**
     * Shows upload slots of three kinds: a local file, an uploaded resource loaded by URL, or an
     * empty placeholder. Images are center-cropped with 5 dp rounded corners.
     */
    class UploadImgAdapter(imgList: ArrayList<UploadImg>, maxCount: Int = 3) :
            BaseQuickAdapter<UploadImg, BaseViewHolder>(R.layout.layout_upload_img_item, imgList) {
        override fun convert(helper: BaseViewHolder, item: UploadImg) {
            if (item.path != null) {
                Glide.with(helper.itemView.context).load(File(item.path)).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(helper.itemView.img)
                helper.itemView.delete.visibility = View.VISIBLE
            } else if (item.uploadResource != null) {
                Glide.with(helper.itemView.context).load(UrlUtil.getImageUrl(item.uploadResource!!.resPath)).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(helper.itemView.img)
                helper.itemView.delete.visibility = View.VISIBLE
            } else {
                helper.itemView.delete.visibility = View.GONE
                helper.itemView.img.setImageResource(R.drawable.bg_d1)
            }
            // Read-only slots lose the delete button, and empty read-only slots are hidden
            // entirely.
            if (!item.editAble) {
                helper.itemView.delete.visibility = View.GONE
                if (item.path == null && item.uploadResource == null) {
                    helper.itemView.visibility = View.GONE
                }
            }
            helper.itemView.delete.onClick {
                remove(helper.adapterPosition)
                // After a delete, an empty slot is added back when exactly two filled slots remain
                // or the list is empty; deleting one of three filled slots leaves two and appends
                // a placeholder.
                if (this@UploadImgAdapter.data.filter { it.path != null || it.uploadResource != null }.size == 2 || data.size == 0) {
                    addData(UploadImg())
                }
            }
        }
    }

    companion object {

        /**
         * Puts every argument into intent extras under the keys onCreate reads; a null taskId or
         * draftId comes back there as the -1 default.
         */
        fun start(activity: Activity, title: String, taskId: Long? = null, key: String?, requestCode: Int, draftId: Long? = null, selection: Essay? = null) {
            val intent = Intent(activity, StudentWriteEssayActivity::class.java)
            intent.putExtras(bundleOf(
                    "taskId" to taskId,
                    "KEY_PLUGIN_KEY" to key,
                    "KEY_TITLE" to title,
                    "draftId" to draftId,
                    "selection" to selection
            ))
            activity.startActivityForResult(intent, requestCode)
        }


    }
}

/**
 * Same value as the plugin-key extra name used by start and onCreate.
 */
const val KEY_PLUGIN_KEY = "KEY_PLUGIN_KEY"
