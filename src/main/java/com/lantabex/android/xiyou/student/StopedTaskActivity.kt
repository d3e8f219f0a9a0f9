/*
 * Shows a stopped student task: onCreate loads the task detail and the address list, bind fills
 * the views and wires the buttons, and four image grids (protocol, manual, result, score) share
 * one pattern. In each grid, tapping an entry with neither path nor uploadInfo opens the picker
 * with request code 666, 777, 888 or 999. Any other entry opens a preview. onActivityResult routes
 * the picked images to uploadImage, which uploads them one at a time by calling itself from each
 * success callback. Request code 9876 comes back from AddAddressActivity and reloads the address
 * list. nextControl hands out the five action slots in order through the shared counter i.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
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
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail
import com.lantabex.android.xiyou.student.StudentWriteEssayActivity.UploadImgAdapter
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Upload
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView

import java.io.File

import kotlinx.android.synthetic.main.activity_stoped_task.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

class StopedTaskActivity : StudentBaseActivity() {
    /**
     * Counter behind nextControl; it is never reset, so each call to nextControl moves on to the
     * next slot.
     */
    var i = 0
    /**
     * Created on first use in uploadImage and reused by every later upload in a chain, so one
     * dialog stays up while its message counts down.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Cap on entries per image grid. It sets the picker's maxSelectNum and stops uploadImage from
     * adding a new empty slot once a grid holds this many entries.
     */
    private val maxCount = 3
    //协议
    val uploadProtocols = arrayListOf<UploadImg>()
    /**
     * After setNewData(uploadProtocols) in onCreate and bind, this adapter works on the same list.
     * That is why uploadImage can edit uploadProtocols.last() and then read
     * imageAdapter.data.size.
     */
    val adapterProtocols = UploadImgAdapter(
        uploadProtocols,
        maxCount
    )
    //手册
    val uploadDocs = arrayListOf<UploadImg>()
    /**
     * Same sharing as adapterProtocols, for uploadDocs.
     */
    val adapterDocs = UploadImgAdapter(
        uploadDocs,
        maxCount
    )
    //成果
    val uploadResults = arrayListOf<UploadImg>()
    /**
     * Same sharing as adapterProtocols, for uploadResults.
     */
    val adapterResults = UploadImgAdapter(
        uploadResults,
        maxCount
    )
    //成绩
    val uploadScores = arrayListOf<UploadImg>()
    /**
     * Same sharing as adapterProtocols, for uploadScores.
     */
    val adapterScores = UploadImgAdapter(
        uploadScores,
        maxCount
    )

    /**
     * Lists the task's addresses. It is filled in onCreate and filled again when
     * AddAddressActivity returns with code 9876.
     */
    val adapter = AddressAdapter()

    var scoreApproveId: Long? = null

    /**
     * Order here: layout, action bar, task id, an async detail request that ends in bind, an async
     * address request, then the four grids. The two requests can finish in either order and after
     * the grids are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stoped_task)

        ActionBarUtil.init(mThis!!, "已终止")

        // Defaults to -1 when the extra is missing. onActivityResult reads the same extra again
        // for bizId and for the address reload.
        val id = intent.getLongExtra("id", -1L)

        // The progress bar is dismissed only on success. On failure the activity finishes, which
        // takes the bar down with it.
        ProgressBarUtil.show(mThis)
        Si.getInstance().service.studentTaskDetail(id).enqueue(object :
            ResultCallback<StudentTaskResponse>() {
            override fun onResponse(result: Result<StudentTaskResponse>) {
                // data!! throws if a successful result carries no data. bind is called before the
                // bar is dismissed.
                bind(result.data!!)
                ProgressBarUtil.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                // Without the detail nothing on this screen can be shown, so a failed load closes
                // it.
                finish()
            }

        })
        KeyboardUtils.registerSoftInputChangedListener(mThis, SoftInputListener(this))

        recyclerView_address.layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(recyclerView_address)
        // The no_address label is hidden only when the list is non-null and non-empty. An empty or
        // null list leaves the label as the layout sets it.
        Si.getInstance().service.listAddress(1, 9999, id)
            .enqueue(object : ResultCallback<List<Address>>() {
                override fun onResponse(result: Result<List<Address>>) {
                    // Result.data is cast to List<Address> because its generic type is not checked
                    // at runtime.
                    @Suppress("UNCHECKED_CAST")
                    if (result.data != null && (result.data as List<Address>).isNotEmpty()) {
                        adapter.setNewData(result.data as List<Address>)
                        (this@StopedTaskActivity as Activity).findViewById<TextView>(R.id.no_address).visibility = View.GONE
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

        // Three columns per row. The grid works on uploadProtocols through adapterProtocols.
        recyclerView_protocol.layoutManager = GridLayoutManager(mThis, 3)
        adapterProtocols.bindToRecyclerView(recyclerView_protocol)
        adapterProtocols.setNewData(uploadProtocols)
        // An entry with no path and no uploadInfo is the add slot and opens the picker. Any other
        // entry opens a preview of all filled entries, starting at the tapped position.
        adapterProtocols.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (uploadProtocols[position].path == null && uploadProtocols[position].uploadInfo == null) {
                // maxSelectNum counts one list entry as the add slot. With only the add slot, size
                // 1 gives 3 - 0 = 3. With two uploaded images plus the slot, size 3 gives 3 - 2 =
                // 1. The result comes back to onActivityResult as 666.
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
                // Builds the preview list, taking a local path before a server path. The add slot
                // has neither and is skipped, so preview indices match adapter positions only
                // while the add slot is last.
                val list = arrayListOf<LocalMedia>()
                uploadProtocols.forEach {
                    when {
                        it.path != null -> list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                        it.uploadInfo?.resPath != null -> {
                            val resPath = it.uploadInfo?.resPath
                            // A server entry keeps only resPath; UrlUtil.getImageUrl turns it into
                            // the address the previewer loads.
                            val imageUrl = UrlUtil.getImageUrl(resPath)
                            list.add(LocalMedia(imageUrl, 0, PictureMimeType.ofImage(), ".JPEG"))
                        }
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }

        // Same flow as the protocol grid, for uploadDocs, with request code 777.
        recyclerView_doc.layoutManager = GridLayoutManager(mThis, 3)
        adapterDocs.bindToRecyclerView(recyclerView_doc)
        adapterDocs.setNewData(uploadDocs)
        adapterDocs.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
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
                val list = arrayListOf<LocalMedia>()
                uploadDocs.forEach {
                    when {
                        it.path != null -> list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                        it.uploadInfo?.resPath != null -> {
                            val resPath = it.uploadInfo?.resPath
                            val imageUrl = UrlUtil.getImageUrl(resPath)
                            list.add(LocalMedia(imageUrl, 0, PictureMimeType.ofImage(), ".JPEG"))
                        }
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }

        // Same flow as the protocol grid, for uploadResults, with request code 888.
        recyclerView_result.layoutManager = GridLayoutManager(mThis, 3)
        adapterResults.bindToRecyclerView(recyclerView_result)
        adapterResults.setNewData(uploadResults)
        adapterResults.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (uploadResults[position].path == null && uploadResults[position].uploadInfo == null) {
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
                val list = arrayListOf<LocalMedia>()
                uploadResults.forEach {
                    when {
                        it.path != null -> list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                        it.uploadInfo?.resPath != null -> {
                            val resPath = it.uploadInfo?.resPath
                            val imageUrl = UrlUtil.getImageUrl(resPath)
                            list.add(LocalMedia(imageUrl, 0, PictureMimeType.ofImage(), ".JPEG"))
                        }
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }

        // Same flow as the protocol grid, for uploadScores, with request code 999.
        recyclerView_score.layoutManager = GridLayoutManager(mThis, 3)
        adapterScores.bindToRecyclerView(recyclerView_score)
        adapterScores.setNewData(uploadScores)
        adapterScores.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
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
                val list = arrayListOf<LocalMedia>()
                uploadScores.forEach {
                    when {
                        it.path != null -> list.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                        it.uploadInfo?.resPath != null -> {
                            val resPath = it.uploadInfo?.resPath
                            val imageUrl = UrlUtil.getImageUrl(resPath)
                            list.add(LocalMedia(imageUrl, 0, PictureMimeType.ofImage(), ".JPEG"))
                        }
                    }
                }
                PictureSelector.create(mThis).externalPicturePreview(position, list)
            }
        }
    }

    /**
     * Routes each request code to its grid's list, adapter and bizKey. bizId is the task id from
     * the intent as a string, so -1 becomes "-1".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a cancelled AddAddressActivity changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            666 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                uploadImage(selectList, uploadProtocols, adapterProtocols, "NEED_SECURE_PROTOCOL", intent.getLongExtra("id", -1L).toString())
            }
            777 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                uploadImage(selectList, uploadDocs, adapterDocs, "INTERNSHIP_DOC", intent.getLongExtra("id", -1L).toString())
            }
            888 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                uploadImage(selectList, uploadResults, adapterResults, "INTERNSHIP_RESULT", intent.getLongExtra("id", -1L).toString())
            }
            999 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                uploadImage(selectList, uploadScores, adapterScores, "SCORE", intent.getLongExtra("id", -1L).toString())
            }
            // Reloads the addresses after AddAddressActivity returns, showing the progress bar
            // until either callback runs. An empty reply leaves the adapter's old rows and the
            // label as they were.
            9876 -> {
                ProgressBarUtil.show(mThis)
                Si.getInstance().service.listAddress(1, 9999, intent.getLongExtra("id", -1L))
                    .enqueue(object : ResultCallback<List<Address>>() {
                        override fun onResponse(result: Result<List<Address>>) {
                            @Suppress("UNCHECKED_CAST")
                            if (result.data != null && (result.data as List<Address>).isNotEmpty()) {
                                adapter.setNewData(result.data as List<Address>)
                                (this@StopedTaskActivity as Activity).findViewById<TextView>(R.id.no_address).visibility = View.GONE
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

    /**
     * Uploads selectList[index] and chains to index + 1 only from the success callback, so uploads
     * run one after another. selectList must not be empty. Example with two picks and a list
     * holding only the add slot: index 0 fills the slot, size 1 < 3 adds a new one, then it
     * recurses; index 1 fills that slot, adds a third, and dismisses the dialog because 1 == size
     * - 1.
     */
    private fun uploadImage(selectList: List<LocalMedia>, uploadImages: ArrayList<UploadImg>, imageAdapter: BaseQuickAdapter<UploadImg, BaseViewHolder>, bizKey: String, bizId: String, index: Int = 0) {
        val file = File(selectList[index].path)
        // All three parts use multipart/form-data. The image goes out as form field "file" under
        // its own file name; bizKey and bizId go out as plain bodies.
        val request = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val image = MultipartBody.Part.createFormData("file", file.name, request)
        val keyRequest = RequestBody.create(MediaType.parse("multipart/form-data"), bizKey)
        val idRequest = RequestBody.create(MediaType.parse("multipart/form-data"), bizId)
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        // Remaining count is size - index. For three picks the message shows 3, then 2, then 1.
        progressDialog?.setMessage("正在上传图片,剩余${selectList.size - index}张...")
        progressDialog?.setCancelable(false)
        // Shows the dialog only on the first image of a chain; later calls just update its
        // message.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
        Si.getInstance().service.upload(keyRequest, idRequest, image).enqueue(object : ResultCallback<Upload>() {
            override fun onResponse(result: Result<Upload>) {
                // The uploaded image goes into the last entry, which is expected to be the add
                // slot. It keeps both the local path, used for preview, and the server's Upload.
                uploadImages.last().path = file.path
                uploadImages.last().uploadInfo = result.data
                imageAdapter.notifyDataSetChanged()
                // A new add slot is appended only below maxCount, so after the third image the
                // grid has no add slot left.
                if (imageAdapter.data.size < maxCount) {
                    imageAdapter.addData(UploadImg())
                }
                if (index == selectList.size - 1) {
                    progressDialog?.dismiss()
                } else {
                    uploadImage(selectList, uploadImages, imageAdapter, bizKey, bizId, index + 1)
                }
            }

            // A failure ends the chain. Images already uploaded stay in the grid, and the rest of
            // the selection is dropped.
            override fun onFailure(code: Int, msg: String) {
                progressDialog?.dismiss()
                ToastUtils.showShort("上传失败,请重试!")
            }
        })
    }

    /**
     * While the control panel is open (control_btn selected), Back closes it through the button's
     * own click handler instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (control_btn.isSelected) {
            control_btn.performClick()
        } else {
            super.onBackPressed()
        }
    }

    private fun bind(response: StudentTaskResponse) {
        task_title.text = response.detail.title
        type_name.text = response.detail.typeName
        request.text = response.detail.description.orEmpty()
        // Shows the description after a grey label, with "无" in its place when the description is
        // null.
        request.text = Html.fromHtml("<font color=\"#999999\">任务要求：</font><font color=\"#444444\">${response.detail.description ?: "无"}</font>")

        // The attachment container is made visible only when at least one resource exists. Each
        // row gets a ResourceClickListener for its own resource.
        response.detail.taskGroup.uploadResources?.forEach {//任务要求附件
            attaches_container.visibility = View.VISIBLE
            val attachItem = layoutInflater.inflate(R.layout.layout_student_task_attach_item, attaches_container, false)
            attachItem.findViewById<TextView>(R.id.attach_name).text = "${it.resName}下载"
            attaches_container.addView(attachItem)
            attachItem.setOnClickListener(ResourceClickListener(it, this))
        }

        group_name.text = response.detail.taskGroup.groupName //实习小组名称
        teacher.text = response.detail.taskGroup.tutorName //老师姓名
        way.text = response.detail.taskGroup.modeName //实习方式

        // Adds one row per time range to time_container. A null list adds nothing.
        response.detail.taskGroup.taskTimeRanges?.forEach {
            val timeItem = layoutInflater.inflate(R.layout.layout_time_range_item, time_container, false)
            timeItem.findViewById<TextView>(R.id.start_time).text = it.startTime //组实习开始时间
            timeItem.findViewById<TextView>(R.id.end_time).text = it.endTime //组实习结束时间
            time_container.addView(timeItem)
        }

        response.detail.taskGroup.baseName.bindTextView(company_name) //实习活动名称

        response.detail.taskGroup.address.bindTextView(company_address) //单位地址
        // Opens StudentEditInfoActivity with the address text as it reads at tap time, not as it
        // was bound.
        company_address.setOnClickListener {
            ActivityUtils.startActivity(bundleOf("title" to "单位地址", "info" to company_address.text.toString()), StudentEditInfoActivity::class.java)
        }
        response.detail.taskGroup.contactName.bindTextView(company_contact) //单位联系人

        response.detail.taskGroup.contactTel.bindTextView(company_contact_way)//联系方式

        // Makes sure the list exists, then appends a LEAVE entry so slot 3 of configDetails is
        // always filled. This mutates the response object.
        if (response.taskStudentConfigDetail == null) {
            response.taskStudentConfigDetail = arrayListOf()
        }
        response.taskStudentConfigDetail?.add(JsonObject().apply { addProperty("key", "LEAVE") })
        // Fixed slots: 0 SIGN, 1 JOURNAL, 2 SUMMARY, 3 LEAVE, 4 ALLOW_CHANGE. Other keys are
        // skipped before Gson parses them. A repeated key overwrites its slot, so the last one
        // wins. Every entry must carry a string "key", because it["key"].asString is read without
        // a null check.
        val configDetails = arrayOfNulls<TaskStudentConfigDetail>(5)
        response.taskStudentConfigDetail?.forEach {
            val configDetail = when {
                it["key"].asString != "SIGN" && it["key"].asString != "JOURNAL" && it["key"].asString != "SUMMARY" && it["key"].asString != "LEAVE" && it["key"].asString != "ALLOW_CHANGE" -> null
                else -> Gson().fromJson(it, TaskStudentConfigDetail::class.java)
            }
            configDetail?.let { td ->
                when (td.key) {
                    "SIGN" -> configDetails[0] = td
                    "JOURNAL" -> configDetails[1] = td
                    "SUMMARY" -> configDetails[2] = td
                    "LEAVE" -> configDetails[3] = td
                    "ALLOW_CHANGE" -> configDetails[4] = td
                    else -> null
                }
            }
        }
        // Second pass over the same entries for the four upload keys. These are acted on at once
        // instead of being slotted.
        response.taskStudentConfigDetail?.forEach {
            val configDetail = when {
                it["key"].asString != "NEED_SECURE_PROTOCOL" && it["key"].asString != "INTERNSHIP_DOC" && it["key"].asString != "INTERNSHIP_RESULT" && it["key"].asString != "SCORE" -> null
                else -> Gson().fromJson(it, TaskStudentConfigDetail::class.java)
            }
            configDetail?.let { td ->
                when (td.key) {
                    "NEED_SECURE_PROTOCOL" -> { //需要安全协议
                        // Only the first attach group with this key is used.
                        val result = response.studentAttaches.filter { at -> at.key == "NEED_SECURE_PROTOCOL" }
                        if (result.isNotEmpty()) {
                            val protocolResources = result[0].value
                            protocol.visibility = View.VISIBLE
                            // Server images replace the list as entries with editAble false, and
                            // upload_protocol becomes INVISIBLE, keeping its layout space. If the
                            // group is empty, the section is shown but the list is left unchanged.
                            if (protocolResources.isNotEmpty()) {
                                uploadProtocols.clear()
                                protocolResources.forEach { resource ->
                                    uploadProtocols.add(UploadImg().apply {
                                        editAble = false
                                        uploadInfo = Upload(resource.resPath, resource.id)
                                    })
                                }
                                upload_protocol.visibility = View.INVISIBLE
                                adapterProtocols.setNewData(uploadProtocols)
                            }
                        }
                    }
                    "INTERNSHIP_DOC" -> { //实习手册
                        // Same handling as NEED_SECURE_PROTOCOL, for the manual grid and
                        // upload_doc.
                        val result = response.studentAttaches.filter { at -> at.key == "INTERNSHIP_DOC" }
                        if (result.isNotEmpty()) {
                            val docResources = result[0].value
                            doc.visibility = View.VISIBLE
                            if (docResources.isNotEmpty()) {
                                uploadDocs.clear()
                                docResources.forEach { resource ->
                                    uploadDocs.add(UploadImg().apply {
                                        editAble = false
                                        uploadInfo = Upload(resource.resPath, resource.id)
                                    })
                                }
                                upload_doc.visibility = View.INVISIBLE
                                adapterDocs.setNewData(uploadDocs)
                            }
                        }
                    }
                    "INTERNSHIP_RESULT" -> { //实习成果
                        // Same handling as NEED_SECURE_PROTOCOL, for the result grid and
                        // upload_result. The qualified name is needed because the local val result
                        // hides the result view.
                        val result = response.studentAttaches.filter { at -> at.key == "INTERNSHIP_RESULT" }
                        if (result.isNotEmpty()) {
                            val resultResource = result[0].value
                            this@StopedTaskActivity.result.visibility = View.VISIBLE
                            if (resultResource.isNotEmpty()) {
                                uploadResults.clear()
                                resultResource.forEach { resource ->
                                    uploadResults.add(UploadImg().apply {
                                        editAble = false
                                        uploadInfo = Upload(resource.resPath, resource.id)
                                    })
                                }
                                upload_result.visibility = View.INVISIBLE
                                adapterResults.setNewData(uploadResults)
                            }
                        }
                    }
                    "SCORE" -> { //实习评价
                        // Shows the score section with score_edit disabled. The audit state is
                        // loaded by task id, and ScoreAuditCallback receives the matched groups,
                        // this activity and the response.
                        val result = response.studentAttaches.filter { at -> at.key == "SCORE" }
                        if (result.isNotEmpty()) {
                            score.visibility = View.VISIBLE
                            score_edit.isEnabled = false
                            Si.getInstance().service.getScoreAuditResult(response.detail.id).enqueue(
                                ScoreAuditCallback(result, this, response)
                            )
                        }
                    }
                    else -> null
                }
            }
        }
        // Of the five slots, only SUMMARY takes a control here. Each nextControl call uses up the
        // next of the five views.
        configDetails.forEach {
            when (it?.key) {
                "SUMMARY" -> { //实习总结
                    // A null return from nextControl, after all five slots are used, skips the
                    // whole block.
                    nextControl()?.apply {
                        container?.visibility = View.VISIBLE
                        icon?.imageResource = R.drawable.ic_d8
                        txt?.text = "总结"
                        container?.setOnClickListener {
                            // 11111 is the request code for the essay screen, opened on the
                            // SUMMARY key.
                            StudentWriteEssayActivity.start(mThis!!, "总结", response.detail.id, "SUMMARY", 11111)
                        }
                    }
                }
            }
        }

        // Starts AddAddressActivity for 9876 with the task id, so onActivityResult can reload the
        // list when it returns with RESULT_OK.
        add_address.setOnClickListener {
            val intent = Intent(mThis, AddAddressActivity::class.java).apply {
                putExtra("taskId", response.detail.id)
            }
            startActivityForResult(intent, 9876)
        }

        control_container.setOnClickListener(EmptyClickListener)
        // The button's selected state mirrors whether the panel is open. onBackPressed reads that
        // state and closes the panel through performClick.
        control_btn.setOnClickListener {
            if (it.isSelected) {
                control_container.visibility = View.GONE
            } else {
                control_container.visibility = View.VISIBLE
            }
            it.isSelected = !it.isSelected
        }
        // Each submit listener receives the whole response; upload listeners also receive this
        // activity.
        practice_request.setOnClickListener(PracticeClickListener(response))
        upload_protocol.setOnClickListener(ProtocolSubmitListener(this, response))
        upload_doc.setOnClickListener(DocSubmitListener(this, response))
        upload_result.setOnClickListener(ResultSubmitListener(this, response))
        upload_scores.setOnClickListener(ScoreSubmitListener(this, response))
    }

    /**
     * Address rows show signName and an address built by joining province, city, district and
     * street with no separators.
     */
    class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.layout_task_detail_address_item) {
        override fun convert(helper: BaseViewHolder, item: Address) {
            item.signName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
            "${item.province}${item.city}${item.district}${item.street}".bindTextView(helper.itemView.findViewById<TextView>(R.id.address))
        }
    }

    /**
     * Holds the icon, label and container views of one action slot, found by id in nextControl.
     */
    class Control(val icon: ImageView, val txt: TextView ,val container: View)

    /**
     * i moves only while it is in 0..5, so calls return slots 1 to 5 in order. After that i stays
     * at 6 and every call returns null. Calling bind again continues from the current i.
     */
    private fun nextControl(): Control? {
        if (i in 0..5) {
            i++
        }
        return when (i) {
            1 -> Control(findViewById(R.id.ima_a1), findViewById(R.id.txt_a1), findViewById(R.id.control_a1))
            2 -> Control(findViewById(R.id.ima_a2), findViewById(R.id.txt_a2), findViewById(R.id.control_a2))
            3 -> Control(findViewById(R.id.ima_a3), findViewById(R.id.txt_a3), findViewById(R.id.control_a3))
            4 -> Control(findViewById(R.id.ima_a4), findViewById(R.id.txt_a4), findViewById(R.id.control_a4))
            5 -> Control(findViewById(R.id.ima_a5), findViewById(R.id.txt_a5), findViewById(R.id.control_a5))
            else -> null
        }
    }
}
