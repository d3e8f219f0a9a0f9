/*
 * Lets a student create or edit a leave request by choosing start and finish times, a type, a
 * reason and up to three image attachments, then submitting. If the intent extra "leave" holds an
 * Approve, the form is prefilled from it and submission calls editLeave; otherwise it calls leave.
 * Every accepted time change runs loadTask, which fetches the tasks in the range and writes their
 * titles into the tasks view and their ids into its hint. The submit check requires that text, and
 * submission sends the hint. Picked images upload one by one into the uploadImgs slots shared with
 * the grid adapter, and getAttachesId joins their ids for the request.
 */
package com.lantabex.android.xiyou.student

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Approve
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StudentEditLeaveActivity : BaseActivity() {

    var leave: Approve? = null

    var progressDialog: ProgressDialog? = null

    /**
     * The times are kept as local strings with ":00" appended. The click handlers capture them and
     * refresh them from the views with timeOf before each picker opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_edit_leave)
        var startTime = ""
        var finishTime = ""
        // The safe cast leaves leave null when the extra is missing or is not an Approve; null
        // leave means create mode throughout.
        leave = intent.getSerializableExtra("leave") as? Approve
        // The local val shadows the property so that the block below gets a smart cast.
        val leave = this.leave
        if (leave != null) {
            findViewById<TextView>(R.id.startTime).text =
                TimeUtils.millis2String(leave.leaveStart, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            findViewById<TextView>(R.id.finishTime).text =
                TimeUtils.millis2String(leave.leaveOver, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            // The displayed time has minute precision, so seconds are appended here to match the
            // "yyyy-MM-dd HH:mm:ss" pattern the pickers parse with.
            startTime = findViewById<TextView>(R.id.startTime).text.toString()+":00"
            finishTime= findViewById<TextView>(R.id.finishTime).text.toString()+":00"
            // This runs after both times are filled so the existing request's task list loads; if
            // no tasks come back, the finish time view is cleared.
            loadTask(findViewById(R.id.finishTime))
            findViewById<TextView>(R.id.reason).text = leave.applyReason
            // The comma lists drop blank pieces, so "a,b," gives two entries. Ids are read by the
            // url's index, so attachesId needs at least as many entries as url.
            val urls = leave.url?.split(",")?.filter { !StringUtils.isTrimEmpty(it) } ?: ArrayList()
            val ids = leave.attachesId?.split(",")?.filter { !StringUtils.isTrimEmpty(it) } ?: ArrayList()
            urls.forEachIndexed { index, s ->
                val resource = UploadResource(s, ids[index])
                // uploadImgs is initialised before onCreate with one empty slot, which the first
                // url fills; later urls each get a new slot.
                if (index == 0) {
                    uploadImgs[index].uploadResource = resource
                } else {
                    val uploadImg = UploadImg()
                    uploadImg.uploadResource = resource
                    uploadImgs.add(uploadImg)
                }
            }
            // This adds a trailing empty slot that acts as the add tile, but only while fewer than
            // maxCount are filled. Two urls give three slots; three urls give none extra.
            if (urls.isNotEmpty() && uploadImgs.size < maxCount) {
                uploadImgs.add(UploadImg())
            }
        }
        StudentActionBarHelper.init(mThis, "请假")
        ProgressBarHelper.show(mThis)
        Si.service.getLeaveType().enqueue(object : ResultCallback<String>() {
            override fun onResponse(result: Result<String>) {
                val types = result.data?.split(",")?.filter { !StringUtils.isTrimEmpty(it) }
                    ?: ArrayList()
                // In edit mode the existing type is kept, falling back to "其他" when null; in
                // create mode the first fetched type is preselected.
                typeStr = if (this@StudentEditLeaveActivity.leave != null) this@StudentEditLeaveActivity.leave?.type ?: "其他" else types[0]
                findViewById<TextView>(R.id.type).text = typeStr
                // The type picker is wired only after the types arrive, so taps before then do
                // nothing.
                findViewById<LinearLayout>(R.id.type_container).onClick {
                    KeyboardUtils.hideSoftInput(mThis)
                    val pvOptions = OptionsPickerView.Builder(mThis) { options1, _, _, _ ->
                        //返回的分别是三个级别的选中位置
                        typeStr = types[options1]
                        findViewById<TextView>(R.id.type).text = typeStr
                    }.build()
                    // indexOf gives -1 when typeStr is not in the list, for example the "其他"
                    // fallback.
                    val indexOf = types.indexOf(typeStr)
                    pvOptions.setSelectOptions(indexOf)
                    pvOptions.setPicker(types)
                    pvOptions.show()
                }
                ProgressBarHelper.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                // If the types cannot be loaded, the screen closes.
                finish()
            }
        })

        findViewById<TextView>(R.id.startTime).onClick {
            startTime = timeOf(R.id.startTime)
            finishTime = timeOf(R.id.finishTime)
            var startCalendar: Calendar? = null
            if (!StringUtils.isTrimEmpty(startTime)) {
                startCalendar = Calendar.getInstance(Locale.getDefault())
                startCalendar.time = TimeUtils.string2Date(startTime)
            }
            // The picker shows year through minute and hides seconds; setDate receives null when
            // no start is set yet.
            TimePickerView.Builder(mThis, object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    // Seconds are zeroed so the comparison with finishTime, which always ends in
                    // ":00", is minute-exact. Picking a start of 10:30 when the finish is 10:30
                    // counts as equal and is rejected.
                    date.seconds = 0
                    if (!StringUtils.isTrimEmpty(finishTime)) {
                        val current = Calendar.getInstance(Locale.getDefault())
                        current.time = date
                        val finish = Calendar.getInstance(Locale.getDefault())
                        finish.time =
                            TimeUtils.string2Date(finishTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                        // On rejection the view and startTime stay unchanged.
                        if (current.after(finish) || current == finish) {
                            ToastUtils.showShort("起始时间不能晚于或等于结束时间!")
                            return
                        }
                    }
                    val dateStr = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
                    findViewById<TextView>(R.id.startTime).text = dateStr
                    startTime = "$dateStr:00"
                    // Changing the start reloads tasks; an empty result clears this start view.
                    loadTask(findViewById(R.id.startTime))
                }
            })
                .setDate(startCalendar)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build().show()
        }
        findViewById<TextView>(R.id.finishTime).onClick {
            startTime = timeOf(R.id.startTime)
            finishTime = timeOf(R.id.finishTime)
            var finishCalendar: Calendar? = null
            if (!StringUtils.isTrimEmpty(finishTime)) {
                finishCalendar = Calendar.getInstance(Locale.getDefault())
                finishCalendar.time = TimeUtils.string2Date(finishTime)
            }
            // This mirrors the start picker, with the check reversed.
            TimePickerView.Builder(mThis, object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    date.seconds = 0
                    if (!StringUtils.isTrimEmpty(startTime)) {
                        val start = Calendar.getInstance(Locale.getDefault())
                        start.time = TimeUtils.string2Date(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                        val current = Calendar.getInstance(Locale.getDefault())
                        current.time = date
                        // A finish before or equal to the start is rejected, and the finish view
                        // is left as it was.
                        if (current.before(start) || start == current) {
                            ToastUtils.showShort("结束时间不能早于或等于起始时间!")
                            return
                        }
                    }
                    val dateStr = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
                    findViewById<TextView>(R.id.finishTime).text = dateStr
                    finishTime = "$dateStr:00"
                    loadTask(findViewById(R.id.finishTime))
                }
            })
                .setDate(finishCalendar)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build().show()
        }
        // Request code 666 routes the edited text back through onActivityResult into the reason
        // view.
        findViewById<TextView>(R.id.reason).onClick {
            StudentEditInfoActivity.start(mThis, 5, findViewById<TextView>(R.id.reason).text.toString(), 666)
        }

        // The three columns match maxCount, so all slots fit in one row.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mThis, 3)
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.setNewData(uploadImgs)
        // A filled slot opens a preview of all filled slots. Because filled slots always precede
        // the single empty tail, position indexes the filtered list correctly. The empty slot
        // opens the picker instead.
        adapter.setOnSingleItemClickListener { _, _, position ->
            if (uploadImgs[position].path != null || uploadImgs[position].uploadResource != null) {
                // A local path is preferred over the server resource path, which is turned into a
                // full url by UrlUtil.
                val localMedias = uploadImgs.filter { it.path != null || (it.uploadResource?.resPath != null) }
                    .map {
                        if (it.path != null) {
                            LocalMedia(it.path, 0L, PictureMimeType.ofImage(), ".JPEG")
                        } else {
                            val url = it.uploadResource?.resPath ?: ""
                            LocalMedia(UrlUtil.getImageUrl(url), 0L, PictureMimeType.ofImage(), ".JPEG")
                        }
                    }
                PictureSelectorHelper.preview(mThis, localMedias, position)
            } else {
                // size - 1 filled slots exist beside the empty tail. One filled plus the tail
                // gives size 2, so the picker allows 2 more.
                PictureSelectorHelper.start(
                    mThis,
                    maxCount = maxCount - (uploadImgs.size - 1)
                )
            }
        }

        findViewById<TextView>(R.id.leave_btn).onClick {
            // The tasks text is non-blank only after loadTask found tasks for both times, so this
            // also checks that a valid range was chosen.
            if (StringUtils.isTrimEmpty(findViewById<TextView>(R.id.tasks).text.toString())) {
                ToastUtils.showShort("请输入正确的起止时间")
                return@onClick
            }
            if (StringUtils.isTrimEmpty(findViewById<TextView>(R.id.reason).text.toString())) {
                ToastUtils.showShort("请输入请假理由")
                return@onClick
            }
            ProgressBarHelper.show(mThis)
            if (this@StudentEditLeaveActivity.leave != null) {
                // Times are sent as displayed, without seconds; applyId falls back to -1 when
                // null.
                Si.service.editLeave(
                    this@StudentEditLeaveActivity.leave?.applyId ?: -1,
                    findViewById<TextView>(R.id.startTime).text.toString(),
                    findViewById<TextView>(R.id.finishTime).text.toString(),
                    findViewById<TextView>(R.id.reason).text.toString(),
                    findViewById<TextView>(R.id.tasks).hint.toString(),
                    getAttachesId(),
                    findViewById<TextView>(R.id.type).text.toString()
                ).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("提交成功")
                        // On success, LeaveEditEvent is posted on the default EventBus before the
                        // screen closes.
                        EventBus.getDefault().post(LeaveEditEvent())
                        finish()
                    }

                    // On failure the screen stays open, so the user can submit again.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis)
                    }

                })
            } else {
                Si.service.leave(
                    findViewById<TextView>(R.id.startTime).text.toString(),
                    findViewById<TextView>(R.id.finishTime).text.toString(),
                    findViewById<TextView>(R.id.reason).text.toString(),
                    findViewById<TextView>(R.id.tasks).hint.toString(),
                    getAttachesId(),
                    findViewById<TextView>(R.id.type).text.toString()
                ).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("提交成功")
                        EventBus.getDefault().post(LeaveEditEvent())
                        finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis)
                    }

                })
            }
        }
    }

    /**
     * Slot list shown by the adapter. uploadImage appends through adapter.addData but then fills
     * uploadImgs.last(), so both must be the same list.
     */
    private val uploadImgs = arrayListOf(UploadImg())
    /**
     * This caps the attachment slots, including the empty add tile.
     */
    private val maxCount = 3
    val adapter = StudentWriteEssayActivity.UploadImgAdapter(uploadImgs)
    var typeStr = ""

    /**
     * Joins the ids of slots that hold an uploaded resource. Ids 7 and 9 give "7,9", and no
     * uploads give "".
     */
    private fun getAttachesId(): String {
        var arr = ""
        uploadImgs.forEach {
            if (it.uploadResource != null) {
                arr += "${it.uploadResource?.id},"
            }
        }
        // This drops the trailing comma; an empty string is returned as is.
        arr = if (arr.isTrimEmpty()) arr else arr.substring(0, arr.length - 1)
        return arr
    }

    /**
     * Returns "" for a blank view, otherwise the text plus ":00", the seconds format the pickers
     * parse.
     */
    private fun timeOf(id: Int): String {
        val text = findViewById<TextView>(id).text.toString()
        return if (StringUtils.isTrimEmpty(text)) "" else "$text:00"
    }

    /**
     * time is the view the user just changed. It is cleared when no tasks are found or the call
     * fails, so that endpoint must be picked again. Nothing happens until both times are set.
     */
    private fun loadTask(time: TextView) {
        val startTime = findViewById<TextView>(R.id.startTime).text.toString()
        val finishTime = findViewById<TextView>(R.id.finishTime).text.toString()
        if (StringUtils.isTrimEmpty(startTime) || StringUtils.isTrimEmpty(finishTime)) {
            return
        }
        ProgressBarHelper.show(mThis)
        Si.service.listLeaveTask(startTime, finishTime)
            .enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                    ProgressBarHelper.dismiss(mThis)
                    val list = result.data
                    // Titles are joined by newlines and ids by commas, then the trailing separator
                    // is cut. Tasks A (id 3) and B (id 5) give the text "A\nB" and the hint "3,5".
                    if (list != null && list.isNotEmpty()) {
                        var tasks = ""
                        var taskIds = ""
                        list.forEach {
                            tasks += "${it.title}\n"
                            taskIds += "${it.id},"
                        }
                        findViewById<TextView>(R.id.tasks).text = tasks.substring(0, tasks.length - 1)
                        // the hint carries the comma-separated task ids sent with the request
                        findViewById<TextView>(R.id.tasks).hint = taskIds.substring(0, taskIds.length - 1)
                    } else {
                        // With no tasks, the tasks text is blanked, which also blocks submission,
                        // and the hint is reset to "无".
                        ToastUtils.showShort("该时间段没有任务,无需请假")
                        time.text = ""
                        findViewById<TextView>(R.id.tasks).text = ""
                        findViewById<TextView>(R.id.tasks).hint = "无"
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort(msg)
                    time.text = ""
                    findViewById<TextView>(R.id.tasks).text = ""
                    findViewById<TextView>(R.id.tasks).hint = "无"
                }
            })
    }

    /**
     * Only RESULT_OK is handled: 188 delivers picked images and 666 delivers the edited reason.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // Starts the sequential upload chain at index 0.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    uploadImage(selectList)
                }
                666 -> {
                    findViewById<TextView>(R.id.reason).text = data?.getStringExtra("KEY_INFO")
                }
            }
        }
    }

    /**
     * Uploads the file at index, then calls itself with index + 1 from the success callback, so
     * uploads run strictly one after another. A failure ends the chain, and later files are not
     * uploaded.
     */
    private fun uploadImage(selectList: List<LocalMedia>, index: Int = 0) {
        // The compressed copy chosen in the picker is uploaded, not the original.
        val file = File(selectList[index].compressPath)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val resName = RequestBody.create(MediaType.parse("multipart/form-data"), "APP_LEAVE")
        // The resource is keyed by applyId in edit mode, otherwise by the current time in
        // milliseconds.
        val resId = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            leave?.applyId?.toString() ?: System.currentTimeMillis().toString()
        )
        // One dialog is reused across the whole chain and only updated per file.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        // The count shows the files not yet done; with three picked, index 1 shows 2 remaining.
        progressDialog?.setMessage("正在上传图片,剩余" + (selectList.size - index) + "张...")
        progressDialog?.setCancelable(false)
        // The dialog is shown once; later steps in the chain only change its message.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }

        Si.service.upload(resName, resId, body).enqueue(object : ResultCallback<UploadResource>() {
            override fun onResponse(result: Result<UploadResource>) {
                // The last slot is always the empty tail, so each upload fills it. A new tail is
                // then added while under maxCount. With slots [filled, empty], filling gives size
                // 2 < 3 and a new tail; filling that one gives size 3 and no tail. The picker
                // limit keeps uploads within the free slots.
                uploadImgs.last().path = file.path
                uploadImgs.last().uploadResource = result.data
                adapter.notifyDataSetChanged()
                if (adapter.data.size < maxCount) {
                    adapter.addData(UploadImg())
                }
                // The dialog closes only after the final file; otherwise the next index is
                // uploaded.
                if (index == selectList.size - 1) {
                    progressDialog?.dismiss()
                } else {
                    uploadImage(selectList, index + 1)
                }
            }

            // On failure the dialog closes and the chain stops; slots filled before the failure
            // keep their uploads.
            override fun onFailure(code: Int, msg: String) {
                progressDialog?.dismiss()
                ToastUtils.showShort(msg)
            }
        })
    }

}
