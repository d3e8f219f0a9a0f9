/*
 * Shows one ongoing student task: it loads the task detail and the task's addresses, then fills in
 * the task info, downloadable attachments, time ranges, company fields and up to five action
 * buttons chosen from the task's configuration entries. Four image sections (protocol, doc,
 * result, score) each pair an ArrayList of UploadImg with an adapter. Tapping a section's empty
 * trailing slot opens the gallery picker. The picked images come back through onActivityResult,
 * keyed by request code, and uploadImage sends them one at a time, filling the last slot and
 * adding a new empty one while the section has room. The floating control button opens and closes
 * an overlay with staggered animations, and the back key closes that overlay before it leaves the
 * screen.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Upload
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.bundleOf

/**
 * Expects a Long "id" extra. The extra is read again from the intent in onActivityResult, so the
 * intent must keep it for the activity's lifetime. When it is missing, -1 is passed on to every
 * request.
 */
class OngoingTaskActivity : StudentBaseActivity() {

    /**
     * Holds the three views of one overlay action slot. Callers of nextControl set the icon and
     * label and make the container visible and clickable.
     */
    class Control(
        val icon: ImageView,
        val txt: TextView,
        val container: View
    )

    /**
     * Rows of the task's addresses. Each row shows signName and the parts of the address joined
     * with no separator. For example, province "A", city "B", district "C" and street "D" give
     * "ABCD".
     */
    class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.layout_task_detail_address_item) {
        override fun convert(helper: BaseViewHolder, item: Address) {
            item.signName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
            val fullAddress = "${item.province}${item.city}${item.district}${item.street}"
            fullAddress.bindTextView(helper.itemView.findViewById<TextView>(R.id.address))
        }

    }

    /**
     * The property initializers further down run while the object is constructed, before onCreate.
     * So the lists and adapters used here already exist, even though they are declared later in
     * the source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ongoing_task)
        ActionBarUtil.init(mThis!!, "进行中")
        // The same id (or -1) is sent to the detail request and the address request.
        val id = intent.getLongExtra("id", -1)

        // The progress bar is dismissed only on success. On failure the activity finishes instead.
        ProgressBarUtil.show(mThis)
        Si.getInstance().service.studentTaskDetail(id).enqueue(object : ResultCallback<StudentTaskResponse>() {
            override fun onResponse(result: Result<StudentTaskResponse>) {
                // bind builds the whole page from the response. result.data!! throws if a
                // successful result carries no data.
                bind(result.data!!)
                ProgressBarUtil.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                // Without the task detail nothing on the page can be filled, so a failed load
                // closes the screen.
                finish()
            }
        })
        KeyboardUtils.registerSoftInputChangedListener(mThis, SoftInputChangedListener(this))

        findViewById<RecyclerView>(R.id.recyclerView_address).layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_address))
        // Loads the addresses alongside the detail request. The two callbacks are independent, so
        // either may arrive first.
        Si.getInstance().service.listAddress(1, 9999, id).enqueue(object : ResultCallback<List<Address>>() {
            override fun onResponse(result: Result<List<Address>>) {
                // Only a non-empty list replaces the rows and hides the no_address hint. A null or
                // empty result leaves the hint showing and the list unchanged.
                if (result.data != null && result.data!!.isNotEmpty()) {
                    adapter.setNewData(result.data)
                    findViewById<TextView>(R.id.no_address).visibility = View.GONE
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }

        })

        // The grid has maxCount (3) columns, so a full section fits in one row.
        findViewById<RecyclerView>(R.id.recyclerView_protocol).layoutManager = GridLayoutManager(mThis, maxCount)
        adapterProtocols.bindToRecyclerView(findViewById(R.id.recyclerView_protocol))
        // The section starts with its single empty UploadImg, which acts as the add slot.
        adapterProtocols.setNewData(uploadProtocols)
        // A slot with neither a local path nor upload info is the add slot and opens the picker.
        // Any other slot opens a preview.
        adapterProtocols.setOnItemClickListener { _, _, position ->
            if (uploadProtocols[position].path == null && uploadProtocols[position].uploadInfo == null) {
                // The picker limit is maxCount minus the filled slots, where the trailing add slot
                // is not counted. With one image uploaded the list holds 2 entries, so the limit
                // is 3 - (2 - 1) = 2. Request code 666 routes the result to the protocol section
                // in onActivityResult.
                PictureSelector.create(mThis)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxCount - (uploadProtocols.size - 1))
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .previewEggs(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(666)
            } else {
                // The preview list takes each slot's local file path when it has one. Otherwise it
                // uses the server resPath, turned into a URL by UrlUtil.getImageUrl. The empty add
                // slot adds nothing.
                val list = arrayListOf<LocalMedia>()
                uploadProtocols.forEach {
                    if (it.path != null) {
                        list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                    } else if (it.uploadInfo?.resPath != null) {
                        list.add(
                            LocalMedia(
                                UrlUtil.getImageUrl(it.uploadInfo?.resPath),
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        )
                    }
                }
                // Opens the external preview at the tapped slot's position.
                PictureSelector.create(mThis).externalPicturePreview(position, list)

            }
        }

        // Same add-or-preview flow as the protocol grid, but for uploadDocs with request code 777.
        findViewById<RecyclerView>(R.id.recyclerView_doc).layoutManager = GridLayoutManager(mThis, maxCount)
        adapterDocs.bindToRecyclerView(findViewById(R.id.recyclerView_doc))
        adapterDocs.setNewData(uploadDocs)
        adapterDocs.setOnItemClickListener { _, _, position ->
            if (uploadDocs[position].path == null && uploadDocs[position].uploadInfo == null) {
                PictureSelector.create(mThis)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxCount - (uploadDocs.size - 1))
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .previewEggs(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(777)
            } else {
                // The preview list is built only from the document slots.
                val list = arrayListOf<LocalMedia>()
                uploadDocs.forEach {
                    if (it.path != null) {
                        list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                    } else if (it.uploadInfo?.resPath != null) {
                        list.add(
                            LocalMedia(
                                UrlUtil.getImageUrl(it.uploadInfo?.resPath),
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        )
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }

        // Same flow again for uploadResults, with request code 888.
        findViewById<RecyclerView>(R.id.recyclerView_result).layoutManager = GridLayoutManager(mThis, maxCount)
        adapterResults.bindToRecyclerView(findViewById(R.id.recyclerView_result))
        adapterResults.setNewData(uploadResults)
        adapterResults.setOnItemClickListener { _, _, position ->
            if (uploadResults[position].path == null && uploadResults[position].uploadInfo == null) {
                // With two result images the list holds 3 entries and the limit is 3 - (3 - 1) =
                // 1. Once the section is full, no add slot remains, so this branch cannot be
                // reached.
                PictureSelector.create(mThis)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxCount - (uploadResults.size - 1))
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .previewEggs(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(888)
            } else {
                // The preview list is built only from the result slots.
                val list = arrayListOf<LocalMedia>()
                uploadResults.forEach {
                    if (it.path != null) {
                        list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                    } else if (it.uploadInfo?.resPath != null) {
                        list.add(
                            LocalMedia(
                                UrlUtil.getImageUrl(it.uploadInfo?.resPath),
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        )
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }

        // Same flow for uploadScores, with request code 999.
        findViewById<RecyclerView>(R.id.recyclerView_score).layoutManager = GridLayoutManager(mThis, maxCount)
        adapterScores.bindToRecyclerView(findViewById(R.id.recyclerView_score))
        adapterScores.setNewData(uploadScores)
        adapterScores.setOnItemClickListener { _, _, position ->
            if (uploadScores[position].path == null && uploadScores[position].uploadInfo == null) {
                PictureSelector.create(mThis)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxCount - (uploadScores.size - 1))
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .previewEggs(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(999)
            } else {
                // The preview list is built only from the score slots.
                val list = arrayListOf<LocalMedia>()
                uploadScores.forEach {
                    if (it.path != null) {
                        list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                    } else if (it.uploadInfo?.resPath != null) {
                        list.add(
                            LocalMedia(
                                UrlUtil.getImageUrl(it.uploadInfo?.resPath),
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        )
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }
    }


    /**
     * The most images a section can hold. It sets the grid column count, the picker limit and
     * whether uploadImage appends a new add slot.
     */
    private val maxCount: Int = 3

    /**
     * Each section list starts with exactly one empty UploadImg, the add slot. The list is given
     * to its adapter here and again with setNewData in onCreate.
     */
    val uploadProtocols = arrayListOf(UploadImg())
    val adapterProtocols = StudentWriteEssayActivity.UploadImgAdapter(uploadProtocols, maxCount)
    val uploadDocs = arrayListOf(UploadImg())
    val adapterDocs = StudentWriteEssayActivity.UploadImgAdapter(uploadDocs, maxCount)
    val uploadResults = arrayListOf(UploadImg())
    val adapterResults = StudentWriteEssayActivity.UploadImgAdapter(uploadResults, maxCount)
    val uploadScores = arrayListOf(UploadImg())
    val adapterScores = StudentWriteEssayActivity.UploadImgAdapter(uploadScores, maxCount)
    /**
     * Created by the first upload and reused for every later upload on this screen.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Backs the address RecyclerView. It is filled by both the initial load and the reload after
     * adding an address.
     */
    val adapter = AddressAdapter()
    var scoreApproveId: Long? = null
    /**
     * Only RESULT_OK is handled. A cancelled picker or address screen leaves every section
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                666 -> {
                    // bizKey tells the server which section the file belongs to. bizId is the task
                    // id as a string, so it becomes "-1" when the extra is missing.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    uploadImage(
                        selectList, uploadProtocols, adapterProtocols,
                        "NEED_SECURE_PROTOCOL", intent.getLongExtra("id", -1).toString()
                    )
                }
                777 -> {
                    // Picked documents are uploaded under INTERNSHIP_DOC and fill the document
                    // grid.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    uploadImage(
                        selectList, uploadDocs, adapterDocs,
                        "INTERNSHIP_DOC", intent.getLongExtra("id", -1).toString()
                    )
                }
                888 -> {
                    // Picked result images are uploaded under INTERNSHIP_RESULT and fill the
                    // result grid.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    uploadImage(
                        selectList, uploadResults, adapterResults,
                        "INTERNSHIP_RESULT", intent.getLongExtra("id", -1).toString()
                    )
                }
                999 -> {
                    // Picked score images are uploaded under SCORE and fill the score grid.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    uploadImage(
                        selectList, uploadScores, adapterScores,
                        "SCORE", intent.getLongExtra("id", -1).toString()
                    )
                }
                // This is the return from AddAddressActivity, started in bind with code 9876. The
                // address list is reloaded, this time behind the progress bar, which is dismissed
                // on both outcomes.
                9876 -> {
                    ProgressBarUtil.show(mThis)
                    Si.getInstance().service.listAddress(1, 9999, intent.getLongExtra("id", -1))
                        .enqueue(object : ResultCallback<List<Address>>() {
                            override fun onResponse(result: Result<List<Address>>) {
                                // Same rule as the first load: an empty result keeps the current
                                // rows and the hint state.
                                if (result.data != null && result.data!!.isNotEmpty()) {
                                    adapter.setNewData(result.data)
                                    findViewById<TextView>(R.id.no_address).visibility = View.GONE
                                }
                                ProgressBarUtil.dismiss(mThis)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarUtil.dismiss(mThis)
                            }
                        })
                }
            }
        }
    }

    // Uploads the selected images one after another, starting at index
    private fun uploadImage(
        selectList: MutableList<LocalMedia?>,
        uploadImages:
        ArrayList<UploadImg>,
        imageAdapter: BaseQuickAdapter<UploadImg, BaseViewHolder>,
        bizKey: String,
        bizId: String,
        index: Int = 0
    ) {
        // Requires a non-empty selectList and index < selectList.size. Callers start at 0 and
        // recurse only while index < size - 1. The !! throws if the picker returned a null entry.
        val file = File(selectList[index]!!.path)
        // The file, the section key and the task id each go as a separate multipart part. The file
        // part is named "file" and keeps the file's own name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body =
            MultipartBody.Part.createFormData("file", file.name, requestFile)
        val bizKeyRequest = RequestBody.create(MediaType.parse("multipart/form-data"), bizKey)
        val bizIdRequest = RequestBody.create(MediaType.parse("multipart/form-data"), bizId)
        // One dialog instance is kept across the recursive calls, so each step only updates its
        // message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        // Shows how many images are left, counting the current one. With 3 picked images it shows
        // 3, then 2, then 1 as index goes 0, 1, 2.
        progressDialog?.setMessage("正在上传图片,剩余${selectList.size - index}张...")
        progressDialog?.setCancelable(false)
        // The dialog is shown only when it is not already showing, so later steps of the chain do
        // not show it again.
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
        }
        Si.getInstance().service.upload(bizKeyRequest, bizIdRequest, body)
            .enqueue(object : ResultCallback<Upload>() {
                override fun onResponse(result: Result<Upload>) {
                    // The result always fills the last entry. This requires the section to end
                    // with its empty add slot before each upload.
                    uploadImages.last().path = file.path
                    uploadImages.last().uploadInfo = result.data
                    imageAdapter.notifyDataSetChanged()
                    // An add slot is appended only while the adapter holds fewer than maxCount
                    // entries. With the adapter's data being the section list: [empty] becomes
                    // [img, empty], then [img, img, empty], then [img, img, img]. At that point
                    // size 3 is not below 3, so the section is full.
                    if (imageAdapter.data.size < maxCount) {
                        imageAdapter.addData(UploadImg())
                    }
                    // The next upload starts only from inside this success callback, so uploads
                    // run strictly one after another. The dialog is dismissed after the last one.
                    if (index == selectList.size - 1) {
                        progressDialog?.dismiss()
                    } else {
                        uploadImage(selectList, uploadImages, imageAdapter, bizKey, bizId, index + 1)
                    }
                }

                // A failure dismisses the dialog and ends the chain. Images after the failed one
                // are not sent, and images already uploaded stay in the section.
                override fun onFailure(code: Int, msg: String) {
                    progressDialog?.dismiss()
                    ToastUtils.showShort("上传失败,请重试!")
                }
            })
    }

    /**
     * The control button's selected state means the overlay is open. Back first closes the overlay
     * by simulating a click on that button, and only leaves the screen when the overlay is already
     * closed.
     */
    override fun onBackPressed() {
        if (findViewById<ImageView>(R.id.control_btn).isSelected) {
            findViewById<ImageView>(R.id.control_btn).performClick()
            return
        }
        super.onBackPressed()
    }

    /**
     * Called once from the detail callback. A second call would add the attachment and time rows
     * again and request more slots from nextControl, whose counter i is never reset.
     */
    private fun bind(data: StudentTaskResponse) {
        findViewById<TextView>(R.id.task_title).text = data.detail.title
        findViewById<TextView>(R.id.type_name).text = data.detail.typeName
        findViewById<TextView>(R.id.request).text = data.detail.description ?: ""
        // The request text is set to HTML: a grey label followed by the description in dark grey,
        // or the placeholder "无" when the description is null.
        findViewById<TextView>(R.id.request).text =
            Html.fromHtml(
                "<font color=\"#999999\">任务要求：</font><font color=\"#444444\">" +
                        (if (data.detail.description == null) "无" else data.detail.description) + "</font>"
            )

        // The attachment container becomes visible only when at least one resource exists. Each
        // row opens a DownloadClickListener for its own resource.
        data.detail.taskGroup.uploadResources?.forEach {
            findViewById<LinearLayout>(R.id.attaches_container).visibility = View.VISIBLE
            // The view is inflated with attachToRoot false and then added explicitly. This gives
            // it the container's layout params without adding it twice.
            val view = layoutInflater.inflate(
                R.layout.layout_student_task_attach_item,
                findViewById(R.id.attaches_container),
                false
            )
            view.findViewById<TextView>(R.id.attach_name).text = "${it.resName}下载"
            findViewById<LinearLayout>(R.id.attaches_container).addView(view)
            view.setOnClickListener(DownloadClickListener(it, this))
        }

        findViewById<TextView>(R.id.group_name).text = data.detail.taskGroup.groupName
        findViewById<TextView>(R.id.teacher).text = data.detail.taskGroup.tutorName
        findViewById<TextView>(R.id.way).text = data.detail.taskGroup.modeName

        // Adds one row per time range, showing the start and end strings as received. A null list
        // adds nothing.
        data.detail.taskGroup.taskTimeRanges?.forEach {
            val view = layoutInflater.inflate(
                R.layout.layout_time_range_item,
                findViewById(R.id.time_container),
                false
            )
            view.findViewById<TextView>(R.id.start_time).text = it.startTime
            view.findViewById<TextView>(R.id.end_time).text = it.endTime
            findViewById<LinearLayout>(R.id.time_container).addView(view)
        }

        data.detail.taskGroup.baseName.bindTextView(findViewById<EditText>(R.id.company_name))
        data.detail.taskGroup.address.bindTextView(findViewById<TextView>(R.id.company_address))
        // Opens StudentEditInfoActivity with a title and the address currently shown. It is
        // started with ActivityUtils.startActivity, not for a result, so nothing comes back to
        // onActivityResult.
        findViewById<TextView>(R.id.company_address).setOnClickListener {
            val address = findViewById<TextView>(R.id.company_address).text.toString()
            ActivityUtils.startActivity(
                bundleOf(
                    "title" to "单位地址",
                    "info" to address
                ), StudentEditInfoActivity::class.java
            )
        }
        data.detail.taskGroup.contactName.bindTextView(findViewById<EditText>(R.id.company_contact))
        data.detail.taskGroup.contactTel.bindTextView(findViewById<EditText>(R.id.company_contact_way))

        // A missing config list becomes an empty one, so the LEAVE entry below can always be
        // added.
        if (data.taskStudentConfigDetail == null) {
            data.taskStudentConfigDetail = arrayListOf()
        }

        // Leave is always offered, whatever the task configuration says
        data.taskStudentConfigDetail?.add(JsonObject().apply {
            addProperty("key", "LEAVE")
        })

        // Each of these is set only when the matching key is present. A non-null value later means
        // that action gets an overlay slot.
        var signConfig: StudentTaskResponse.TaskStudentConfigDetail? = null
        var dailyConfig: StudentTaskResponse.TaskStudentConfigDetail? = null
        var summaryConfig: StudentTaskResponse.TaskStudentConfigDetail? = null
        var leaveConfig: StudentTaskResponse.TaskStudentConfigDetail? = null
        var changeConfig: StudentTaskResponse.TaskStudentConfigDetail? = null

        // First pass: only the five action keys are parsed with Gson, and every other key yields
        // null and is skipped. Every entry must have a string "key", or get/asString fails. When a
        // key appears more than once, the last occurrence wins.
        data.taskStudentConfigDetail?.forEach {
            val taskStudentConfigDetail =
                if (it.get("key").asString == "SIGN" || it.get("key").asString == "JOURNAL" || it.get("key").asString == "SUMMARY"
                    || it.get("key").asString == "LEAVE" || it.get("key").asString == "ALLOW_CHANGE"
                )
                    Gson().fromJson<StudentTaskResponse.TaskStudentConfigDetail>(
                        it,
                        StudentTaskResponse.TaskStudentConfigDetail::class
                    .java)
                else null
            if (taskStudentConfigDetail != null) {
                when {
                    "SIGN" == taskStudentConfigDetail.key -> {
                        signConfig = taskStudentConfigDetail
                    }
                    "JOURNAL" == taskStudentConfigDetail.key -> {
                        dailyConfig = taskStudentConfigDetail
                    }
                    "SUMMARY" == taskStudentConfigDetail.key -> {
                        summaryConfig = taskStudentConfigDetail
                    }
                    "LEAVE" == taskStudentConfigDetail.key -> {
                        leaveConfig = taskStudentConfigDetail
                    }
                    "ALLOW_CHANGE" == taskStudentConfigDetail.key -> {
                        changeConfig = taskStudentConfigDetail
                    }
                }
            }
        }

        // Second pass: only the four attachment keys. A section becomes visible only when its
        // config key is present and studentAttaches has an entry with the same key.
        data.taskStudentConfigDetail?.forEach {
            val taskStudentConfigDetail =
                if (it.get("key").asString == "NEED_SECURE_PROTOCOL" || it.get("key").asString == "INTERNSHIP_DOC"
                    || it.get("key").asString == "INTERNSHIP_RESULT" || it.get("key").asString == "SCORE"
                )
                    Gson().fromJson<StudentTaskResponse.TaskStudentConfigDetail>(
                        it,
                        StudentTaskResponse.TaskStudentConfigDetail::class
                    .java)
                else null
            if (taskStudentConfigDetail != null) {
                when (taskStudentConfigDetail.key) {
                    "NEED_SECURE_PROTOCOL" -> {
                        // Only the first matching entry is used. An empty value list leaves the
                        // section showing its single add slot.
                        val studentAttaches =
                            data.studentAttaches.filter { it.key == "NEED_SECURE_PROTOCOL" }
                        if (studentAttaches.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.protocol).visibility = View.VISIBLE
                            // When files already exist, the add slot is dropped and each file
                            // becomes a non-editable UploadImg built from its resPath and id. The
                            // upload button is set to INVISIBLE, so it keeps its space. With no
                            // add slot left, tapping any image opens the preview.
                            if (studentAttaches[0].value.isNotEmpty()) {
                                uploadProtocols.clear()
                                studentAttaches[0].value.forEach {
                                    val upload = UploadImg()
                                    upload.editAble = false
                                    upload.uploadInfo = Upload(it.resPath, it.id)
                                    uploadProtocols.add(upload)
                                }
                                findViewById<TextView>(R.id.upload_protocol).visibility = View.INVISIBLE
                                adapterProtocols.setNewData(uploadProtocols)
                            }
                        }
                    }
                    "INTERNSHIP_DOC" -> {
                        val studentAttaches =
                            data.studentAttaches.filter { it.key == "INTERNSHIP_DOC" }
                        if (studentAttaches.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.doc).visibility = View.VISIBLE
                            // Same replacement as for the protocol section, applied to uploadDocs
                            // and its upload button.
                            if (studentAttaches[0].value.isNotEmpty()) {
                                uploadDocs.clear()
                                studentAttaches[0].value.forEach {
                                    val upload = UploadImg()
                                    upload.editAble = false
                                    upload.uploadInfo = Upload(it.resPath, it.id)
                                    uploadDocs.add(upload)
                                }
                                findViewById<TextView>(R.id.upload_doc).visibility = View.INVISIBLE
                                adapterDocs.setNewData(uploadDocs)
                            }
                        }
                    }
                    "INTERNSHIP_RESULT" -> {
                        val studentAttaches =
                            data.studentAttaches.filter { it.key == "INTERNSHIP_RESULT" }
                        if (studentAttaches.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.result).visibility = View.VISIBLE
                            // Same replacement, applied to uploadResults and its upload button.
                            if (studentAttaches[0].value.isNotEmpty()) {
                                uploadResults.clear()
                                studentAttaches[0].value.forEach {
                                    val upload = UploadImg()
                                    upload.editAble = false
                                    upload.uploadInfo = Upload(it.resPath, it.id)
                                    uploadResults.add(upload)
                                }
                                findViewById<TextView>(R.id.upload_result).visibility = View.INVISIBLE
                                adapterResults.setNewData(uploadResults)
                            }
                        }
                    }
                    "SCORE" -> {
                        // For SCORE the score field is disabled whenever an entry exists. The
                        // audit result request for the task is then handed to
                        // ScoreApproveCallback, together with the matching entries, this activity
                        // and the task data.
                        val studentAttaches = data.studentAttaches.filter { it.key == "SCORE" }
                        if (studentAttaches.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.score).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.score_edit).isEnabled = false
                            Si.getInstance().service.getScoreAuditResult(data.detail.id).enqueue(
                                ScoreApproveCallback(
                                    studentAttaches,
                                    this,
                                    data
                                )
                            )
                        }
                    }
                }
            }
        }

        // Actions take slots in a fixed order: sign, journal, summary, leave, change. The slot a
        // button lands in therefore depends on which earlier keys are configured. With only
        // JOURNAL plus the forced LEAVE, journal takes slot 1 and leave takes slot 2. When
        // nextControl returns null, the safe calls do nothing.
        if (signConfig != null) {
            val c = nextControl()
            c?.container?.visibility = View.VISIBLE
            c?.icon?.setImageResource(R.drawable.ic_d5)
            c?.txt?.text = "签到"
            // SignInClickListener receives this activity and the task data.
            c?.container?.setOnClickListener(SignInClickListener(this, data))
        }
        if (dailyConfig != null) {
            val c = nextControl()
            c?.container?.visibility = View.VISIBLE
            c?.icon?.setImageResource(R.drawable.ic_d7)
            c?.txt?.text = "日志"
            c?.container?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the writing screen titled "日志" for this task, with the key "JOURNAL"
                    // and the value 11111.
                    StudentWriteEssayActivity.start(
                        mThis!!, "日志",
                        data.detail.id,
                        "JOURNAL",
                        11111
                    )
                }
            })
        }
        if (summaryConfig != null) {
            val c = nextControl()
            c?.container?.visibility = View.VISIBLE
            c?.icon?.setImageResource(R.drawable.ic_d8)
            c?.txt?.text = "总结"
            c?.container?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same writing screen, titled "总结", with the key "SUMMARY".
                    StudentWriteEssayActivity.start(
                        mThis!!, "总结",
                        data.detail.id,
                        "SUMMARY",
                        11111
                    )
                }
            })
        }
        if (leaveConfig != null) {
            val c = nextControl()
            c?.container?.visibility = View.VISIBLE
            c?.icon?.setImageResource(R.drawable.ic_d6)
            c?.txt?.text = "请假"
            c?.container?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The leave screen receives only the task id under "id".
                    ActivityUtils.startActivity(
                        bundleOf("id" to data.detail.id),
                        StudentEditLeaveActivity::class.java
                    )
                }

            })
        }
        if (changeConfig != null) {
            val c = nextControl()
            c?.container?.visibility = View.VISIBLE
            c?.icon?.setImageResource(R.drawable.ic_d4)
            c?.txt?.text = "变更"
            c?.container?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The change screen also receives only the task id.
                    ActivityUtils.startActivity(
                        bundleOf("id" to data.detail.id),
                        StudentChangeActivity::class.java
                    )
                }
            })
        }
        // AddAddressActivity is started for a result with code 9876. A RESULT_OK return makes
        // onActivityResult reload the address list.
        findViewById<LinearLayout>(R.id.add_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(mThis, AddAddressActivity::class.java).apply {
                    putExtra("taskId", data.detail.id)
                }, 9876)
            }

        })
        // Setting a click listener makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the page below.
        findViewById<FrameLayout>(R.id.control_container).setOnClickListener(EmptyClickListener)
        findViewById<ImageView>(R.id.control_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opening fades the overlay in, turns the button 90 degrees, shows a random
                // saying, staggers the action items in, hides the action bar and pads the content
                // 70dp from the top. Closing undoes the fade, the rotation, the action bar and the
                // padding.
                if (!v!!.isSelected) {
                    findViewById<FrameLayout>(R.id.control_container).animate()
                        .alpha(1F)
                        .start()
                    findViewById<ImageView>(R.id.control_btn).animate()
                        .rotation(90F)
                        .start()
                    findViewById<FrameLayout>(R.id.control_container).visibility = View.VISIBLE
                    changeSaying()
                    showAnimation()
                    ActionBarUtil.dismiss(mThis!!)
                    contentView?.setPadding(0, ConvertUtils.dp2px(70f), 0, 0)
                } else {
                    findViewById<FrameLayout>(R.id.control_container).animate()
                        .alpha(0F)
                        .setDuration(300)
                        .start()
                    findViewById<ImageView>(R.id.control_btn).animate()
                        .rotation(0F)
                        .start()
                    closeAnimation()
                    ActionBarUtil.show(mThis!!)
                    contentView?.setPadding(0, 0, 0, 0)
                }
                // The selected flag is flipped only after the animations start. onBackPressed
                // reads this flag as the open or closed state.
                v.isSelected = !v.isSelected
            }
        })
        findViewById<LinearLayout>(R.id.practice_request)
            .setOnClickListener(PracticeClickListener(data))
        findViewById<TextView>(R.id.upload_protocol)
            .setOnClickListener(ProtocolUploadClickListener(this, data))
        findViewById<TextView>(R.id.upload_doc).setOnClickListener(DocUploadClickListener(this, data))
        findViewById<TextView>(R.id.upload_result).setOnClickListener(ResultUploadClickListener(this, data))
        findViewById<TextView>(R.id.upload_scores).setOnClickListener(ScoreSubmitClickListener(this, data))
    }

    /**
     * Picks a random entry from R.array.xiyou_says. first() throws if the array is empty.
     */
    private fun changeSaying() {
        findViewById<TextView>(R.id.saying)
            .text = resources.getStringArray(R.array.xiyou_says)
            .toList()
            .shuffled()
            .first()
    }

    /**
     * Each item is made transparent first, then its show runnable is posted with delays of 50,
     * 100, 150, 200 and 250 ms for a1 to a5. This produces the cascading entry.
     */
    private fun showAnimation() {
        val animationList = arrayListOf(
            findViewById<LinearLayout>(R.id.control_a1),
            findViewById<LinearLayout>(R.id.control_a2),
            findViewById<LinearLayout>(R.id.control_a3),
            findViewById<LinearLayout>(R.id.control_a4),
            findViewById<LinearLayout>(R.id.control_a5)
        )
        animationList.forEach {
            it.alpha = 0F
            contentView?.postDelayed(
                OngoingTaskActivityShowAnimation1(it),
                50L * (animationList.indexOf(it) + 1)
            )
        }
    }

    /**
     * Close runnables are posted with delays of 0, 30, 60, 90 and 120 ms, so the items leave in
     * the same order, faster than they entered. Each runnable also receives this activity.
     */
    private fun closeAnimation() {
        val animationList = arrayListOf(
            findViewById<LinearLayout>(R.id.control_a1),
            findViewById<LinearLayout>(R.id.control_a2),
            findViewById<LinearLayout>(R.id.control_a3),
            findViewById<LinearLayout>(R.id.control_a4),
            findViewById<LinearLayout>(R.id.control_a5)
        )
        animationList.forEach {
            contentView?.postDelayed(
                OngoingTaskActivityCloseAnimation1(this, it),
                30L * animationList.indexOf(it)
            )
        }
    }
    /**
     * Counts the slots handed out by nextControl. It lives as long as the activity and is never
     * reset.
     */
    var i = 0
    // Hands out the five control slots in order; null once they are used up
    private fun nextControl(): Control? {
        // The counter stops at 6. Calls one to five return slots a1 to a5, and every later call
        // leaves i at 6 and returns null.
        if(i >= 0 && i <= 5){
            i++
        }
        when (i) {
            1 -> return Control(
                findViewById(R.id.ima_a1),
                findViewById(R.id.txt_a1),
                findViewById(R.id.control_a1)
            )
            2 -> return Control(
                findViewById(R.id.ima_a2),
                findViewById(R.id.txt_a2),
                findViewById(R.id.control_a2)
            )
            3 -> return Control(
                findViewById(R.id.ima_a3),
                findViewById(R.id.txt_a3),
                findViewById(R.id.control_a3)
            )
            4 -> return Control(
                findViewById(R.id.ima_a4),
                findViewById(R.id.txt_a4),
                findViewById(R.id.control_a4)
            )
            5 -> return Control(
                findViewById(R.id.ima_a5),
                findViewById(R.id.txt_a5),
                findViewById(R.id.control_a5)
            )
            else -> return null
        }
    }
}
