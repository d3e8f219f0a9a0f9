/*
 * Shows one student task's details, loaded by the id extra. It lets the student fill in four
 * fields about the placement unit and upload up to three images in each of two image groups. It
 * then submits the fields and reopens the task in the screen that matches its new status. onCreate
 * requests the detail and hands it to bind, which fills the views and sets every click handler.
 * Each image slot goes through a camera permission request, then onPermissionsGranted opens the
 * picker under request code 188, and onActivityResult uploads the chosen file. currentUploadImg,
 * protocolPics and docPics carry state between a slot tap and its upload result.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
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
import com.jalsatix.android.DialogUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import java.io.File
import kotlinx.android.synthetic.main.activity_fill_form.*
import kotlinx.android.synthetic.main.layout_student_task_attach_item.view.*
import kotlinx.android.synthetic.main.layout_time_range_item.view.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class FillFormActivity : StudentBaseActivity(), EasyPermissions.PermissionCallbacks{

    /**
     * The image slot tapped last. The shared upload listener sets it before asking for permission,
     * and it is read after the picker returns, so it links the picked file to the slot it fills.
     */
    var currentUploadImg: ImageView? = null

    /**
     * Local copies of the images uploaded through img1 to img3, in upload order; this list is
     * handed to the full-screen preview.
     */
    val protocolPics = arrayListOf<LocalMedia>()

    /**
     * Local copies of the images uploaded through img4 to img6, in upload order; this is also the
     * default list when the tapped slot matches none of the six.
     */
    val docPics = arrayListOf<LocalMedia>()


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fill_form)

        ActionBarUtil.init(mThis!!,
            "填报资料")

        // The id falls back to -1 when the extra is absent. The progress bar stays up until the
        // detail request answers.
        val id = intent.getLongExtra("id",-1)
        ProgressBarUtil.show(mThis)
        Si.getInstance().service.studentTaskDetail(id).enqueue(object : ResultCallback<StudentTaskResponse>(){
            override fun onResponse(result: Result<StudentTaskResponse>) {
                bind(result.data!!)
                ProgressBarUtil.dismiss(mThis)
            }

            // On failure bind never runs, so the message is toasted and the screen closes instead
            // of showing an empty form.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun bind(data: StudentTaskResponse){
        task_title.text = data.detail.title
        type_name.text = data.detail.typeName

        request.text = data.detail.description?:""
        // Builds the requirement line as HTML, with a grey label followed by the description in a
        // darker colour. A null description is replaced by a fixed placeholder word inside the
        // same markup.
        request.text = Html.fromHtml("<font color=\"#999999\">任务要求：</font><font color=\"#444444\">" + (data.detail.description?:"无")+ "</font>")

        // Each uploadable resource adds a row whose tap opens a download dialog for the resource
        // path, turned into a full URL by UrlUtil. The container becomes visible only when the
        // list has at least one entry, so a null or empty list leaves it hidden.
        data.detail.taskGroup.uploadResources?.forEach { resource ->
            attaches_container.visibility = View.VISIBLE
            val attachesItem = layoutInflater.inflate(R.layout.layout_student_task_attach_item, attaches_container, false)
            attachesItem.attach_name.text = "${resource.resName}下载"
            attaches_container.addView(attachesItem)
            attachesItem.setOnClickListener {
                DialogUtil.showDownLoad(mThis!!, UrlUtil.getImageUrl(resource.resPath), resource.resName)
            }
        }

        group_name.text = data.detail.taskGroup.groupName
        teacher.text = data.detail.taskGroup.tutorName
        way.text = data.detail.taskGroup.modeName

        // Adds one row per time range, showing the start and end strings as sent. A null list adds
        // nothing.
        data.detail.taskGroup.taskTimeRanges?.forEach {
            val timeItem = layoutInflater.inflate(R.layout.layout_time_range_item, time_container, false)
            timeItem.start_time.text = it.startTime
            timeItem.end_time.text = it.endTime
            time_container.addView(timeItem)
        }

        // The four unit fields are prefilled from the task group here, and the save handler later
        // reads them back from the same views.
        data.detail.taskGroup.baseName.bindTextView(company_name)
        data.detail.taskGroup.address.bindTextView(company_address)
        data.detail.taskGroup.contactName.bindTextView(company_contact)
        data.detail.taskGroup.contactTel.bindTextView(company_contact_way)

        // Config entries arrive as raw JSON objects. Only entries whose key is one of the two
        // checked values are parsed, and each one shows its upload section: the protocol key shows
        // protocol, the document key shows doc. Entries with other keys are skipped. Both sections
        // stay hidden when neither key appears.
        data.taskStudentConfigDetail?.forEach { i: JsonObject ->
            var taskStudentConfigDetail: StudentTaskResponse.TaskStudentConfigDetail?  = null
            if(i.get("key").asString == "NEED_SECURE_PROTOCOL" || i.get("key").asString == "INTERNSHIP_DOC"){
                taskStudentConfigDetail =  i.let {  Gson().fromJson(i, StudentTaskResponse.TaskStudentConfigDetail::class.java)}
            }
            taskStudentConfigDetail?.let {
                if ("NEED_SECURE_PROTOCOL"  == taskStudentConfigDetail.key){
                    protocol.visibility = View.VISIBLE
                    return@forEach
                }
                if ("INTERNSHIP_DOC" == taskStudentConfigDetail.key){
                    doc.visibility = View.VISIBLE
                    return@forEach
                }
            }

        }

        // Shared by all six slots. It records which slot was tapped and asks for the camera
        // permission under request code 999. The picker opens only from onPermissionsGranted, so
        // nothing is picked without a grant.
        val uploadListener = View.OnClickListener {
            currentUploadImg = it as ImageView
            EasyPermissions.requestPermissions(PermissionRequest.Builder(this@FillFormActivity, 999, Manifest.permission.CAMERA)
                .setRationale("上传照片需要访问相册和使用相机")
                .setPositiveButtonText("允许")
                .setNegativeButtonText("禁止")
                .build())
        }

        add_address.setOnClickListener {
            ActivityUtils.startActivity(AddAddressActivity::class.java)
        }

        // img1 to img3 make up the protocol group and img4 to img6 the document group, as mapped
        // in onActivityResult.
        img1.setOnClickListener(uploadListener)
        img2.setOnClickListener(uploadListener)
        img3.setOnClickListener(uploadListener)

        img4.setOnClickListener(uploadListener)
        img5.setOnClickListener(uploadListener)
        img6.setOnClickListener(uploadListener)

        practice_request.setOnClickListener {
            // The requirement screen gets both the task id and the group id from the loaded
            // detail.
            PracticeRequestActivity.start(data.detail.id, data.detail.taskGroup.groupId)
        }

        // Each unit field opens an editor with its current text and its own request code: 666 for
        // name, 777 for address, 888 for contact and 999 for contact way. onActivityResult writes
        // the returned text back into the matching field.
        company_name.setOnClickListener {
            StudentEditInfoActivity.start(mThis!!, 3, company_name.text.toString(),666,"单位名称")
        }

        company_address.setOnClickListener {
            StudentEditInfoActivity.start(mThis!!, 3, company_address.text.toString(),777,"单位地址")
        }

        company_contact.setOnClickListener {
            StudentEditInfoActivity.start(mThis!!, 3, company_contact.text.toString(),888,"单位联系人")
        }

        company_contact_way.setOnClickListener {
            StudentEditInfoActivity.start(mThis!!, 3, company_contact_way.text.toString(),999,"单位联系方式")
        }



        // Checks the four fields in screen order and stops at the first one that is blank or only
        // whitespace. So at most one prompt shows per tap, and no request is sent until all four
        // have text.
        save_btn.setOnClickListener {
            val companyName = company_name.text.toString()
            if(companyName.isTrimEmpty()){
                ToastUtils.showShort("请输入单位名称")
                return@setOnClickListener
            }

            val companyAddress = company_address.text.toString()
            if(companyAddress.isTrimEmpty()){
                ToastUtils.showShort("请输入单位地址")
                return@setOnClickListener
            }

            val contactName = company_contact.text.toString()
            if(contactName.isTrimEmpty()){
                ToastUtils.showShort("请输入单位联系人")
                return@setOnClickListener
            }

            val contactInfo = company_contact_way.text.toString()
            if(contactInfo.isTrimEmpty()){
                ToastUtils.showShort("请输入单位联系方式")
                return@setOnClickListener
            }

            ProgressBarUtil.show(mThis)
            // On success it posts a TaskStatusChangedEvent for EventBus subscribers, using the id
            // from the intent. It then reloads the detail to read the task's new status.
            Si.getInstance().service.fillInfo(data.detail.id, data.detail.taskGroup.groupId, companyName, companyAddress, contactName, contactInfo)
                .enqueue(object : ResultCallback<Any>(){
                    override fun onResponse(result: Result<Any>?) {
                        EventBus.getDefault().post(TaskStatusChangedEvent(this@FillFormActivity.intent.getLongExtra("id",-1)))
                        Si.getInstance().service.studentTaskDetail(data.detail.id).enqueue(object : ResultCallback<StudentTaskResponse>(){
                            override fun onResponse(result: Result<StudentTaskResponse>) {
                                ProgressBarUtil.dismiss(mThis)
                                // This form finishes first, and then the new status picks the next
                                // screen, each opened with the same task id: -2 opens
                                // StudentUnEnrollActivity, -1 a new FillFormActivity, 1
                                // OngoingTaskActivity, 8 StopedTaskActivity, 9
                                // FinishedTaskActivity, and 0 or 3
                                // StudentUnStartTaskDetailActivity. Any other status opens
                                // nothing. For example, status 9 closes this form and opens
                                // FinishedTaskActivity.
                                finish()
                                when(result.data!!.detail.status) {
                                    -2 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), StudentUnEnrollActivity::class.java)
                                    }
                                    -1 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), FillFormActivity::class.java)
                                    }
                                    1 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), OngoingTaskActivity::class.java)
                                    }
                                    8 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), StopedTaskActivity::class.java)
                                    }
                                    9 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), FinishedTaskActivity::class.java)
                                    }
                                    0, 3 -> {
                                        ActivityUtils.startActivity(bundleOf(Pair("id", data.detail.id)), StudentUnStartTaskDetailActivity::class.java)
                                    }
                                }
                            }

                            // The save has already gone through here. The reload failure only
                            // drops the progress bar and toasts, and the form stays open.
                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarUtil.dismiss(mThis)
                                ToastUtils.showShort(msg)
                            }

                        })
                    }

                    // A failed save keeps the form and its entered text, so the user can tap save
                    // again.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarUtil.dismiss(mThis)
                    }

                })
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Only the slot permission request, code 999, continues. If no slot has been recorded,
        // nothing is opened.
        if((requestCode != 999)) return
        if(currentUploadImg == null ) return
        // Opens the gallery for a single image, with a camera button and preview. The picked media
        // comes back to onActivityResult under request code 188.
        PictureSelector.create(mThis)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageSpanCount(4)// 每行显示个数int
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .previewImage(true)// 是否可预览图片true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .enableCrop(false)// 是否裁剪true or false
            .withAspectRatio(1,1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(true)// 是否隐藏uCrop工具栏 true or false
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽true or false
            .circleDimmedLayer(false)// 是否圆形裁剪true or false
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
            .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
            .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .rotateEnabled(true) //裁剪是否可旋转图片true or false
            .scaleEnabled(true)// 裁剪是否可放大缩小图片true or false
            .forResult(188)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or editor returns here and leaves every view unchanged.
        if(resultCode != Activity.RESULT_OK){
            return
        }
        if(requestCode == 188){
            ProgressBarUtil.show(this)
            // In single selection mode the first entry is the one picked. The multipart request
            // carries the file under the part name "file", plus a fixed type value and the token
            // stored under the SPUtils key "token".
            val f = PictureSelector.obtainMultipleResult(data)[0]
            val path = f.path
            val file = File(path)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val type = RequestBody.create(MediaType.parse("multipart/form-data"), "UPLOAD_A_HEAD_IMAGE")
            val userToken = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getInstance().getString("token"))
            Si.getInstance().service.upload(type, userToken, body)
                .enqueue(object : ResultCallback<Upload>(){
                    override fun onResponse(result: Result<Upload>) {

                        // These defaults, docPics at index 0, apply when the tapped slot matches
                        // none of the six ids.
                        var previewIndex = 0
                        var previewImgs : ArrayList<LocalMedia> = docPics

                        // Compares the tapped slot with each id. An upload into the first or
                        // second slot of a group makes the next slot visible, so slots open one at
                        // a time; the third slot reveals nothing. previewIndex is the slot's
                        // position in its group. For example, img5 selects docPics at index 1 and
                        // makes img6 visible.
                        when(currentUploadImg){
                            findViewById<ImageView>(R.id.img1) -> {
                                (findViewById<ImageView>(R.id.img2)).visibility = View.VISIBLE
                                previewIndex = 0
                                previewImgs = protocolPics
                            }
                            findViewById<ImageView>(R.id.img2) -> {
                                (findViewById<ImageView>(R.id.img3)).visibility = View.VISIBLE
                                previewIndex = 1
                                previewImgs = protocolPics
                            }
                            findViewById<ImageView>(R.id.img3) -> {
                                previewIndex = 2
                                previewImgs = protocolPics
                            }
                            findViewById<ImageView>(R.id.img4) -> {
                                (findViewById<ImageView>(R.id.img5)).visibility = View.VISIBLE
                                previewIndex = 0
                                previewImgs = docPics
                            }
                            findViewById<ImageView>(R.id.img5) -> {
                                (findViewById<ImageView>(R.id.img6)).visibility = View.VISIBLE
                                previewIndex = 1
                                previewImgs = docPics
                            }
                            findViewById<ImageView>(R.id.img6) -> {
                                previewIndex = 2
                                previewImgs = docPics
                            }
                        }

                        // The local file path is stored for preview; the upload response body is
                        // not read here.
                        previewImgs.add(LocalMedia(file.path, 0, PictureMimeType.ofImage(), ".JPEG"))

                        currentUploadImg?.let {
                            // Shows the local file in the slot with a centre crop, 5dp rounded
                            // corners and a placeholder while it loads.
                            Glide.with(it).load(file).apply(
                                RequestOptions()
                                    .transforms(
                                        CenterCrop(),
                                        RoundedCorners(ConvertUtils.dp2px(5f))
                                    )
                                    .placeholder(R.drawable.bg_ph)
                            ).into(it)
                            // This replaces the upload listener, so after a successful upload a
                            // tap on the slot opens the preview of its group at previewIndex
                            // instead of uploading again.
                            it.setOnClickListener {
                                // 预览图片
                                 PictureSelector.create(mThis).externalPicturePreview(previewIndex,previewImgs)
                            }
                        }

                        ProgressBarUtil.dismiss(mThis)
                    }


                    // On failure the slot and both lists stay unchanged, and the slot keeps its
                    // upload listener, so tapping it again retries.
                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarUtil.dismiss(mThis)
                        ToastUtils.showShort("上传失败,请重试!")
                    }

                })
        }else{
            // Any other request code is an editor result. info stays null when no data came back,
            // and an unknown request code changes nothing.
            var info: String? = null
            if(data != null){
                info = data.getStringExtra("info")
            }
            when (requestCode) {
                666 -> {
                    company_name.text = info
                }
                777 -> {
                    company_address.text = info
                }
                888 -> {
                    company_contact.text = info
                }
                999 -> {
                    company_contact_way.text = info
                }
            }
        }

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The app settings dialog appears only when some permission is permanently denied. A plain
        // denial does nothing, and the slot can be tapped again to ask once more.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

}
