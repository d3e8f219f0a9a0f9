/*
 * Shows one not-yet-started task for a student and lets them attach photos to two groups of upload
 * slots. onCreate fetches the task detail by the intent's id, and bind then fills the text views
 * and adds attachment and time-range rows. bind also shows the protocol and doc sections when the
 * matching config keys are present, and wires the six image slots to a camera permission request.
 * A granted permission opens the picture picker (request 188). onActivityResult uploads the chosen
 * file and, on success, shows it in the tapped slot, reveals the next slot and records it in
 * protocolPics or docPics. currentUploadImg is the state shared by the slot click, the permission
 * callback and the upload callback.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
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

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class StudentUnStartTaskDetailActivity : StudentBaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Slot tapped most recently; set by the shared listener in bind and read later to pick the
     * picker target, the list and the next slot to reveal. Tapping another slot before an upload
     * returns changes which slot receives that result.
     */
    var currentUploadImg: ImageView? = null
    /**
     * Images shown in img1 to img3, in the order their uploads succeeded; passed whole to the
     * preview.
     */
    val protocolPics = arrayListOf<LocalMedia>()
    /**
     * Images shown in img4 to img6; the upload callback also uses this list when the current view
     * matches none of the six slots.
     */
    val docPics = arrayListOf<LocalMedia>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_un_start_task_detail)
        ActionBarUtil.init(mThis!!, "未开始")
        // Falls back to -1 when the extra is missing, and that value is still sent to
        // studentTaskDetail.
        val id = intent.getLongExtra("id", -1)
        ProgressBarUtil.show(mThis)
        // The progress bar shown above is dismissed only on success; on failure the message is
        // toasted and the screen closes.
        Si.getInstance()
            .service
            .studentTaskDetail(id)
            .enqueue(object : ResultCallback<StudentTaskResponse>() {
                override fun onResponse(result: Result<StudentTaskResponse>) {
                    // data!! throws if a successful result carries no data.
                    bind(result.data!!)
                    ProgressBarUtil.dismiss(mThis)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    finish()
                }
            })
    }

    /**
     * Appends rows to the attachment and time containers without clearing them, so it expects to
     * run once per screen.
     */
    private fun bind(data: StudentTaskResponse) {
        val title = findViewById<TextView>(R.id.task_title)
        title.text = data.detail.title
        val typeName = findViewById<TextView>(R.id.type_name)
        typeName.text = data.detail.typeName
        val request = findViewById<TextView>(R.id.request)
        request.text = data.detail.description ?: ""
        // Overwrites the plain text set just above with two coloured spans; a null description
        // renders as "无" here, while the plain assignment above used an empty string.
        findViewById<TextView>(R.id.request).text =
            Html.fromHtml(
                "<font color=\"#999999\">任务要求：</font><font color=\"#444444\">${data.detail.description
                    ?: "无"}</font>"
            )
        // The attachment container becomes visible only when the list is non-null and has at least
        // one entry; each resource becomes one tappable row.
        data.detail.taskGroup.uploadResources?.forEach {
            findViewById<LinearLayout>(R.id.attaches_container).visibility = View.VISIBLE
            val view = layoutInflater.inflate(
                R.layout.layout_student_task_attach_item,
                findViewById(R.id.attaches_container),
                false
            )
            view.findViewById<TextView>(R.id.attach_name).text = "${it.resName}下载"
            findViewById<LinearLayout>(R.id.attaches_container)
                .addView(view)
            // The row's click opens a download dialog for that row's resource, with the URL built
            // from resPath and the resource name passed alongside.
            view.setOnClickListener { v ->
                DialogUtil.showDownLoad(mThis!!, UrlUtil.getImageUrl(it.resPath), it.resName)
            }
        }
        val groupName = findViewById<TextView>(R.id.group_name)
        groupName.text = data.detail.taskGroup.groupName

        val teacher = findViewById<TextView>(R.id.teacher)
        teacher.text = data.detail.taskGroup.tutorName

        val way = findViewById<TextView>(R.id.way)
        way.text = data.detail.taskGroup.modeName

        // One inflated row per time range, showing its start and end text; a null list leaves the
        // container empty.
        data.detail.taskGroup.taskTimeRanges?.forEach {
            val view = layoutInflater.inflate(
                R.layout.layout_time_range_item,
                findViewById(R.id.time_container),
                false
            )
            view.findViewById<TextView>(R.id.start_time).text = it.startTime
            view.findViewById<TextView>(R.id.end_time).text = it.endTime
            findViewById<LinearLayout>(R.id.time_container)
                .addView(view)
        }

        if (data.detail.status == 0) {
            findViewById<TextView>(R.id.company_name).text = ""
            findViewById<TextView>(R.id.company_address).text = ""
            findViewById<TextView>(R.id.company_contact).text = ""
            findViewById<TextView>(R.id.company_contact_way).text = ""
        }

        data.detail.taskGroup.baseName.bindTextView(findViewById(R.id.company_name))
        data.detail.taskGroup.address.bindTextView(findViewById(R.id.company_address))
        data.detail.taskGroup.contactName.bindTextView(findViewById(R.id.company_contact))
        data.detail.taskGroup.contactTel.bindTextView(findViewById(R.id.company_contact_way))

        // Only entries whose "key" is NEED_SECURE_PROTOCOL or INTERNSHIP_DOC are parsed into
        // TaskStudentConfigDetail. Other entries leave detail null and change nothing. Each of the
        // two keys makes its own section visible.
        data.taskStudentConfigDetail?.forEach {
            var detail: StudentTaskResponse.TaskStudentConfigDetail? = null
            if (it["key"].asString == "NEED_SECURE_PROTOCOL" || it["key"].asString == "INTERNSHIP_DOC") {
                detail = Gson().fromJson(
                    it,
                    StudentTaskResponse.TaskStudentConfigDetail::class.java
                )
            }
            detail?.let { item ->
                if (
                    "NEED_SECURE_PROTOCOL" == item.key
                ) {
                    findViewById<LinearLayout>(R.id.protocol).visibility = View.VISIBLE
                } else if ("INTERNSHIP_DOC" == item.key) {
                    findViewById<LinearLayout>(R.id.doc).visibility = View.VISIBLE
                }
            }
        }
        // One listener serves all six slots: it records the tapped ImageView, then asks for CAMERA
        // with request code 999. The outcome comes back through onRequestPermissionsResult into
        // onPermissionsGranted or onPermissionsDenied.
        val listener = View.OnClickListener { view ->
            currentUploadImg = view as ImageView
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(
                    this,
                    999,
                    Manifest.permission.CAMERA
                ).setRationale("上传照片需要访问相册和使用相机").setPositiveButtonText("允许")
                    .setNegativeButtonText("禁止").build()
            )
        }
        findViewById<LinearLayout>(R.id.add_address)
            .setOnClickListener { ActivityUtils.startActivity(AddAddressActivity::class.java) }
        findViewById<ImageView>(R.id.img1).setOnClickListener(listener)
        findViewById<ImageView>(R.id.img2).setOnClickListener(listener)
        findViewById<ImageView>(R.id.img3).setOnClickListener(listener)
        findViewById<ImageView>(R.id.img4).setOnClickListener(listener)
        findViewById<ImageView>(R.id.img5).setOnClickListener(listener)
        findViewById<ImageView>(R.id.img6).setOnClickListener(listener)
        // Opens the practice requirements with this task's id and its group's id.
        findViewById<LinearLayout>(R.id.practice_request)
            .setOnClickListener {
                PracticeRequestActivity.start(
                    data.detail.id,
                    data.detail.taskGroup.groupId
                )
            }
    }

    /**
     * Only code 999, the slot listener's request, is handled. The gallery opens in
     * single-selection mode with a camera button and returns with code 188. If no slot has been
     * recorded, nothing opens.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            999 -> {
                currentUploadImg?.let { img ->
                    PictureSelector.create(mThis)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .enableCrop(false)// 是否裁剪
                        .withAspectRatio(
                            1,
                            1
                        )// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(true)// 是否显示uCrop工具栏 true or false
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                        .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                        .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .forResult(188)//结果回调onActivityResult code
                }
            }
        }
    }

    /**
     * Any other request code, or a cancelled pick, leaves the slots and lists untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            ProgressBarUtil.show(this)
            // Single selection mode means the first entry is the chosen image.
            val selectList = PictureSelector.obtainMultipleResult(data)
            val file = File(selectList[0].path)
            // The file goes in a multipart part named "file" under its own name. The type string
            // and the token read from SPUtils key "token" are sent as plain parts beside it.
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val type = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                "UPLOAD_A_HEAD_IMAGE"
            )
            val token = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                SPUtils.getInstance().getString("token")
            )
            val service = Si.getInstance().service
            service.upload(type, token, body)
                .enqueue(object : ResultCallback<Upload>() {
                    override fun onResponse(result: Result<Upload>) {
                        // currentUploadImg is matched against each slot view in turn. Slots 1 and
                        // 2 reveal slots 2 and 3, and slots 4 and 5 reveal 5 and 6; slots 3 and 6
                        // are the last of their groups. currentIndex is the slot's position within
                        // its group and becomes the preview's starting page. Example: img1 then
                        // img2 succeed, so protocolPics holds two entries, and tapping img2
                        // previews from index 1, the second image.
                        var currentIndex = 0;
                        val list = when (currentUploadImg) {
                            findViewById<ImageView>(R.id.img1) -> {
                                findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                                currentIndex = 0
                                protocolPics
                            }
                            findViewById<ImageView>(R.id.img2) -> {
                                findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
                                currentIndex = 1
                                protocolPics
                            }
                            findViewById<ImageView>(R.id.img3) -> {
                                currentIndex = 2
                                protocolPics
                            }
                            findViewById<ImageView>(R.id.img4) -> {
                                findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
                                currentIndex = 0
                                docPics
                            }
                            findViewById<ImageView>(R.id.img5) -> {
                                findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
                                currentIndex = 1
                                docPics
                            }
                            findViewById<ImageView>(R.id.img6) -> {
                                currentIndex = 2
                                docPics
                            }
                            else -> {
                                docPics
                            }
                        }
                        // The entry is built from the local file path with an image mime type, not
                        // from the upload response.
                        list.add(
                            LocalMedia(
                                file.path,
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        )
                        // Loads the local file into the tapped slot, centre-cropped with 5dp
                        // rounded corners and a placeholder while loading.
                        currentUploadImg?.let {
                            Glide.with(it)
                                .load(file)
                                .apply(
                                    RequestOptions()
                                        .transforms(
                                            CenterCrop(),
                                            RoundedCorners(ConvertUtils.dp2px(5F))
                                        )
                                        .placeholder(R.drawable.bg_ph)
                                )
                                .into(it)
                            // Replaces the shared picker listener on this slot, so once it is
                            // filled a tap previews its group's images instead of picking again.
                            it.setOnClickListener { img ->
                                PictureSelector.create(mThis)
                                    .externalPicturePreview(currentIndex, list)
                            }
                        }
                        ProgressBarUtil.dismiss(mThis)
                    }

                    // On failure the slot keeps its picker listener and neither list changes, so
                    // the student can tap the slot to retry.
                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarUtil.dismiss(mThis)
                        ToastUtils.showShort("上传失败,请重试!")
                    }
                })
        }
    }

    /**
     * Only a permanent denial leads anywhere: the system settings dialog is shown. A plain denial
     * just leaves the slot as it was.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
