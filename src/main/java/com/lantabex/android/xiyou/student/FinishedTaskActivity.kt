/*
 * Shows a student's finished task and lets the student add images to four upload sections.
 * onCreate starts three independent requests: the score audit result, the task detail and the
 * address list. The task detail response goes to bind, which fills the views, decides from the
 * config entries which upload sections appear, and turns already submitted files into read-only
 * tiles. Each section keeps a list of UploadImg that ends with an empty tile while there is room.
 * Tapping that tile opens the image picker with its own request code, and onActivityResult routes
 * the chosen images to uploadImage, which uploads them one after another.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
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
import com.lantabex.android.xiyou.teacher.Approve
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Upload
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView

import java.io.File
import java.text.DecimalFormat

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

/**
 * Relies on mThis and contentView from StudentBaseActivity. The handlers here call findViewById
 * each time rather than caching views.
 */
class FinishedTaskActivity : StudentBaseActivity() {

    /**
     * Counts the floating control slots handed out by nextControl. It starts at 0, so the first
     * call returns slot 1, and it stops growing at 6.
     */
    var i = 0

    /**
     * Filled by listAddress in onCreate and filled again when AddAddressActivity returns with
     * request code 9876.
     */
    val adapter = AddressAdapter()

    /**
     * Caps the images per section in two places: the picker's selection limit and the point at
     * which uploadImage stops appending an empty tile.
     */
    private val maxCount = 3

    /**
     * Each section list starts with one empty UploadImg. The click handlers treat that empty
     * element as the add button. uploadImage fills the last element of the list and then appends a
     * new empty one through the adapter, so the list and the adapter's data are expected to stay
     * in step by position. This protocols pair uses picker request code 666 and bizKey
     * NEED_SECURE_PROTOCOL.
     */
    internal val uploadProtocols: java.util.ArrayList<UploadImg> = arrayListOf(UploadImg())
    internal val adapterProtocols = StudentWriteEssayActivity.UploadImgAdapter(uploadProtocols, maxCount)
    /**
     * Document pair: picker request code 777, bizKey INTERNSHIP_DOC, and it is replaced by
     * read-only tiles in bind when studentAttaches has a non-empty INTERNSHIP_DOC group.
     */
    internal val uploadDocs: java.util.ArrayList<UploadImg> = arrayListOf(UploadImg())
    internal val adapterDocs = StudentWriteEssayActivity.UploadImgAdapter(uploadDocs, maxCount)
    /**
     * Result pair: picker request code 888, bizKey INTERNSHIP_RESULT, and the same read-only
     * replacement in bind.
     */
    internal val uploadResults: java.util.ArrayList<UploadImg> = arrayListOf(UploadImg())
    internal val adapterResults = StudentWriteEssayActivity.UploadImgAdapter(uploadResults, maxCount)
    /**
     * Score pair: picker request code 999, bizKey SCORE. Its read-only tiles are filled only after
     * a second score audit request returns.
     */
    internal val uploadScores: java.util.ArrayList<UploadImg> = arrayListOf(UploadImg())
    internal val adapterScores = StudentWriteEssayActivity.UploadImgAdapter(uploadScores, maxCount)

    /**
     * Picks one entry at random by shuffling a copy of the string array and taking the head. The
     * array must not be empty, or first() throws NoSuchElementException.
     */
    private fun changeSaying() {
        val saying = findViewById<TextView>(R.id.saying)
        val stList = resources.getStringArray(R.array.xiyou_says).toList()
        saying.text = stList
                .shuffled()
                .first()
    }

    /**
     * The three requests are all enqueued before any reply arrives, so their callbacks can run in
     * any order. Only the task detail success path dismisses the progress bar shown here, and its
     * failure path closes the screen. The four grids are wired after the requests are enqueued,
     * but their listeners exist before bind can replace any list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finished_task)
        ActionBarUtil.init(mThis!!, "已结束")
        // The id defaults to -1 when the extra is missing. The same value is read again in
        // onActivityResult to build bizId, so a missing extra becomes the string "-1" there.
        val id: Long = intent.getLongExtra("id", -1)
        //获取任务详情
        ProgressBarUtil.show(mThis)
        //检查是否审核成绩通过


        Si.getInstance().service.getScoreAuditResult(id)
                .enqueue(object : ResultCallback<Approve>() {
                    // An auditStatus of 1 shows the score header and the left status label; any
                    // other value, or no data, shows the right status label instead. The "###.##"
                    // pattern drops trailing zeros and keeps at most two decimals: 90.0 becomes
                    // "90", 87.5 becomes "87.5", and 88.456 becomes "88.46". A null score prints
                    // as "0".
                    override fun onResponse(result: Result<Approve>?) {
                        if (result?.data != null && result.data?.auditStatus == 1) {
                            findViewById<LinearLayout>(R.id.score_title_container).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.status_left).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.score_title).text = "${DecimalFormat("###.##").format(result.data?.score ?: 0)}分"

                        } else {
                            findViewById<TextView>(R.id.status_right).visibility = View.VISIBLE
                        }
                    }

                    // Failure is ignored, so neither status label becomes visible and the score
                    // header stays hidden.
                    override fun onFailure(code: Int, msg: String) {
                    }

                })


        // bind needs a non-null data object. The !! throws if the server reports success without a
        // body.
        Si.getInstance().service.studentTaskDetail(id)
                .enqueue(object : ResultCallback<StudentTaskResponse>() {
                    override fun onResponse(result: Result<StudentTaskResponse>) {
                        bind(result.data!!)
                        ProgressBarUtil.dismiss(mThis)
                    }

                    // Without task detail the screen has nothing to show, so it reports the
                    // message and closes.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })

        KeyboardUtils.registerSoftInputChangedListener(mThis) { }
        findViewById<RecyclerView>(R.id.recyclerView_address).layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_address))
        // The no_address label is hidden only when at least one address comes back. An empty or
        // null list leaves both the adapter and the label unchanged. The same request is repeated
        // in onActivityResult for request code 9876.
        Si.getInstance().service.listAddress(1, 9999, id)
                .enqueue(object : ResultCallback<List<Address>>() {
                    override fun onResponse(result: Result<List<Address>>) {
                        if (result.data != null && result.data!!.isNotEmpty()) {
                            adapter.setNewData(result.data!!)
                            findViewById<TextView>(R.id.no_address).visibility = View.GONE
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }

                })

        // Three-column grid. A tile with neither a local path nor upload info is the empty add
        // tile, and tapping it opens the picker. Tapping any other tile previews every image in
        // this section.
        findViewById<RecyclerView>(R.id.recyclerView_protocol).layoutManager = GridLayoutManager(mThis, 3)
        adapterProtocols.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_protocol))
        adapterProtocols.setNewData(uploadProtocols)
        adapterProtocols
                .setOnItemClickListener { _, _, position ->
                    if (uploadProtocols[position].path == null && uploadProtocols[position].uploadInfo == null) {
                        PictureSelector
                                .create(mThis)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxCount - (uploadProtocols.size - 1))// 最大图片选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .isCamera(true)// 是否显示拍照按钮 true or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(false)// 是否裁剪 true or false
                                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩阵网格 圆形裁剪时建议设为false    true or false
                                .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                                .forResult(666)//结果回调onActivityResult code
                    } else {
                        // A local path is preferred over the server path when both are set. The
                        // empty tile adds nothing, and because it only ever sits at the end, each
                        // filled tile's position still matches its index in selectedMedia.
                        val selectedMedia: ArrayList<LocalMedia> = arrayListOf()
                        uploadProtocols.forEach {
                            if (it.path != null) {
                                selectedMedia.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                            } else if (it.uploadInfo?.resPath != null) {
                                selectedMedia.add(LocalMedia(UrlUtil.getImageUrl(it.uploadInfo?.resPath), 0, PictureMimeType.ofImage(), ".JPEG"))
                            }
                        }
                        PictureSelector.create(mThis)
                                .externalPicturePreview(position, selectedMedia)
                    }
                }

        // Same wiring as the protocol grid, but over uploadDocs with request code 777.
        findViewById<RecyclerView>(R.id.recyclerView_doc).layoutManager = GridLayoutManager(mThis, 3)
        adapterDocs.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_doc))
        adapterDocs.setNewData(uploadDocs)
        adapterDocs
                .setOnItemClickListener { _, _, position ->
                    if (uploadDocs[position].path == null && uploadDocs[position].uploadInfo == null) {
                        PictureSelector
                                .create(mThis)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxCount - (uploadDocs.size - 1))// 最大图片选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .isCamera(true)// 是否显示拍照按钮 true or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(false)// 是否裁剪 true or false
                                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩阵网格 圆形裁剪时建议设为false    true or false
                                .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                                .forResult(777)//结果回调onActivityResult code
                    } else {
                        val selectedMedia: ArrayList<LocalMedia> = arrayListOf()
                        uploadDocs.forEach {
                            if (it.path != null) {
                                selectedMedia.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                            } else if (it.uploadInfo?.resPath != null) {
                                selectedMedia.add(LocalMedia(UrlUtil.getImageUrl(it.uploadInfo?.resPath), 0, PictureMimeType.ofImage(), ".JPEG"))
                            }
                        }
                        PictureSelector.create(mThis)
                                .externalPicturePreview(position, selectedMedia)
                    }
                }

        // Same wiring as the protocol grid, but over uploadResults with request code 888.
        findViewById<RecyclerView>(R.id.recyclerView_result).layoutManager = GridLayoutManager(mThis, 3)
        adapterResults.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_result))
        adapterResults.setNewData(uploadResults)
        adapterResults
                .setOnItemClickListener { _, _, position ->
                    if (uploadResults[position].path == null && uploadResults[position].uploadInfo == null) {


                        PictureSelector
                                .create(mThis)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxCount - (uploadResults.size - 1))// 最大图片选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .isCamera(true)// 是否显示拍照按钮 true or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(false)// 是否裁剪 true or false
                                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩阵网格 圆形裁剪时建议设为false    true or false
                                .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                                .forResult(888)//结果回调onActivityResult code
                    } else {
                        val selectedMedia: ArrayList<LocalMedia> = arrayListOf()
                        uploadResults.forEach {
                            if (it.path != null) {
                                selectedMedia.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                            } else if (it.uploadInfo?.resPath != null) {
                                selectedMedia.add(LocalMedia(UrlUtil.getImageUrl(it.uploadInfo?.resPath), 0, PictureMimeType.ofImage(), ".JPEG"))
                            }
                        }
                        PictureSelector.create(mThis)
                                .externalPicturePreview(position, selectedMedia)
                    }
                }


        // Same wiring as the protocol grid, but over uploadScores with request code 999.
        findViewById<RecyclerView>(R.id.recyclerView_score).layoutManager = GridLayoutManager(mThis, 3)
        adapterScores.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_score))
        adapterScores.setNewData(uploadScores)
        adapterScores
                .setOnItemClickListener { _, _, position ->
                    if (uploadScores[position].path == null && uploadScores[position].uploadInfo == null) {
                        PictureSelector
                                .create(mThis)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxCount - (uploadScores.size - 1))// 最大图片选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .isCamera(true)// 是否显示拍照按钮 true or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(false)// 是否裁剪 true or false
                                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩阵网格 圆形裁剪时建议设为false    true or false
                                .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                                .forResult(999)//结果回调onActivityResult code
                    } else {
                        val selectedMedia: ArrayList<LocalMedia> = arrayListOf()
                        uploadScores.forEach {
                            if (it.path != null) {
                                selectedMedia.add(LocalMedia(it.path, 0, PictureMimeType.ofImage(), ".JPEG"))
                            } else if (it.uploadInfo?.resPath != null) {
                                selectedMedia.add(LocalMedia(UrlUtil.getImageUrl(it.uploadInfo?.resPath), 0, PictureMimeType.ofImage(), ".JPEG"))
                            }
                        }
                        PictureSelector.create(mThis)
                                .externalPicturePreview(position, selectedMedia)
                    }
                }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker or a closed address screen changes nothing.
     * Request codes 666 to 999 each map to one section's list, adapter and bizKey, with the task
     * id as bizId. Request code 11111 from the summary screen has no branch here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                666 -> {
                    // uploadImage starts at index 0 of this list.
                    val selectedMedia = PictureSelector.obtainMultipleResult(data)
                    uploadImage(selectedMedia,
                            uploadProtocols,
                            adapterProtocols,
                            "NEED_SECURE_PROTOCOL",
                            intent.getLongExtra("id", -1).toString())
                }
                777 -> {
                    val selectedMedia = PictureSelector.obtainMultipleResult(data)
                    uploadImage(selectedMedia,
                            uploadDocs,
                            adapterDocs,
                            "INTERNSHIP_DOC",
                            intent.getLongExtra("id", -1).toString())
                }
                888 -> {
                    val selectedMedia = PictureSelector.obtainMultipleResult(data)
                    uploadImage(selectedMedia,
                            uploadResults,
                            adapterResults,
                            "INTERNSHIP_RESULT",
                            intent.getLongExtra("id", -1).toString())
                }
                999 -> {
                    val selectedMedia = PictureSelector.obtainMultipleResult(data)
                    uploadImage(selectedMedia,
                            uploadScores,
                            adapterScores,
                            "SCORE",
                            intent.getLongExtra("id", -1).toString())
                }
                // Request code 9876 comes from the add_address button in bind. The address list is
                // reloaded under a progress bar, and the bar is dismissed on both success and
                // failure.
                9876 -> {
                    ProgressBarUtil.show(mThis)
                    val id: Long = intent.getLongExtra("id", -1)
                    Si.getInstance().service.listAddress(1, 9999, id)
                            .enqueue(object : ResultCallback<List<Address>>() {
                                override fun onResponse(result: Result<List<Address>>) {
                                    if (result.data != null && result.data!!.isNotEmpty()) {
                                        adapter.setNewData(result.data!!)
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

    /**
     * Created on first use and then reused for every upload chain, so each file in a chain updates
     * one dialog instead of opening a new one.
     */
    var progressDialog: ProgressDialog? = null

    var scoreApproveId: Long? = null

    /**
     * Uploads selectList one file at a time, starting at index, and starts the next upload only
     * from the previous one's success callback, so the files go up in order. Each success fills
     * the last UploadImg and appends a new empty one while the adapter holds fewer than maxCount
     * items. For example, starting from [empty] with two files chosen: after the first file the
     * list is [A, empty], and after the second it is [A, B, empty]. Starting with three files ends
     * at [A, B, C] with no empty tile.
     */
    private fun uploadImage(selectList: List<LocalMedia>, uploadImages: ArrayList<UploadImg>, adapter: BaseQuickAdapter<UploadImg, BaseViewHolder>, bizKey: String, bizId: String, index: Int = 0) {
        // Builds three multipart parts: the image under the part name "file", plus bizKey and
        // bizId as text parts typed multipart/form-data.
        val file1 = File(selectList[index].path)
        // 创建 RequestBody，用于封装 构建RequestBody
        val requestFile1 = RequestBody.create(MediaType.parse("multipart/form-data"), file1)
        // MultipartBody.Part  和后端约定好Key，这里的partName是用file ，例如partName是用imgfile,那么后端的 @RequestParam("imgfile") 获取文件
        val body1 = MultipartBody.Part.createFormData("file", file1.name, requestFile1)

        // 创建 RequestBody，用于封装请求RequestBody
        val bizType = RequestBody.create(MediaType.parse("multipart/form-data"), bizKey)
        val bizIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), bizId)

        if (progressDialog == null) {
            progressDialog = ProgressDialog(mThis)
        }
        progressDialog?.setTitle("提示")
        // The count shown is selectList.size - index. For example, with three images selected, the
        // dialog reads 3, then 2, then 1 as the chain advances.
        progressDialog?.setMessage("正在上传图片,剩余${selectList.size - index}张...")
        // Not cancelable, so the user cannot dismiss the dialog in the middle of a chain.
        progressDialog?.setCancelable(false)
        // Later files in a chain reach this point while the dialog is already showing, so only the
        // message changes.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }

        val service = Si.getInstance().service
        service.upload(bizType, bizIdBody, body1)
                .enqueue(object : ResultCallback<Upload>() {
                    override fun onResponse(result: Result<Upload>) {
                        // The last element is the empty tile that this upload fills. It keeps both
                        // the local path, used for previews, and the server info returned by the
                        // upload.
                        uploadImages.last().path = file1.path
                        uploadImages.last().uploadInfo = result.data
                        adapter.notifyDataSetChanged()
                        // The size check uses adapter.data, so the empty tile is added back only
                        // while the section holds fewer than maxCount items.
                        if (adapter.data.size < maxCount) {
                            adapter.addData(UploadImg())
                        }

                        // When the last index succeeds the chain ends and the dialog closes;
                        // otherwise the same arguments are passed on with index + 1.
                        if (index == selectList.size - 1) {
                            progressDialog?.dismiss()
                        } else {
                            uploadImage(selectList,
                                    uploadImages,
                                    adapter,
                                    bizKey,
                                    bizId,
                                    index + 1)
                        }
                    }

                    // A failure ends the chain. Images already uploaded stay in the list, and the
                    // remaining ones are not tried.
                    override fun onFailure(code: Int, msg: String) {
                        progressDialog?.dismiss()
                        ToastUtils.showShort("上传失败,请重试!")
                    }

                })
    }

    /**
     * Each row shows the signer name and an address built by joining province, city, district and
     * street with no separator.
     */
    class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.layout_task_detail_address_item) {
        override fun convert(helper: BaseViewHolder, item: Address) {
            item.signName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
            val address = "${item.province}${item.city}${item.district}${item.street}"
            address.bindTextView(helper.itemView.findViewById<TextView>(R.id.address))
        }

    }

    /**
     * While the control panel is open, control_btn is selected, so Back closes the panel through
     * its click handler instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<ImageView>(R.id.control_btn).isSelected) {
            findViewById<ImageView>(R.id.control_btn).performClick()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called once, from the task detail success callback. Attachment and time range rows are
     * appended to their containers, so a second call would add them again.
     */
    private fun bind(response: StudentTaskResponse) {
        findViewById<TextView>(R.id.task_title).text = response.detail.title
        findViewById<TextView>(R.id.type_name).text = response.detail.typeName
        findViewById<TextView>(R.id.request).text = response.detail.description ?: ""
        // Replaces the plain text set on the line above with an HTML label and body. A null
        // description shows a fallback string instead.
        findViewById<TextView>(R.id.request).text =
                Html.fromHtml("<font color=\"#999999\">任务要求：</font><font color=\"#444444\">${response.detail.description
                        ?: "无"}</font>")

        //附件
        val attaches = response.detail.taskGroup.uploadResources
        // The container is made visible inside the loop, so it appears only if there is at least
        // one attachment; a null or empty list leaves its layout default.
        attaches?.forEach {
            findViewById<LinearLayout>(R.id.attaches_container).visibility = View.VISIBLE
            val item = layoutInflater.inflate(R.layout.layout_student_task_attach_item, findViewById<LinearLayout>(R.id.attaches_container), false)
            item.findViewById<TextView>(R.id.attach_name).text = "${it.resName}下载"
            findViewById<LinearLayout>(R.id.attaches_container).addView(item)
            // Kept in a named value because inside setOnClickListener the name it refers to the
            // clicked View, not the resource.
            val resource = it
            item.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.getImageUrl(resource.resPath))))
            }
        }

        //类型
        findViewById<TextView>(R.id.group_name).text = response.detail.taskGroup.groupName
        //实践导师
        findViewById<TextView>(R.id.teacher).text = response.detail.taskGroup.tutorName
        //实践模式
        findViewById<TextView>(R.id.way).text = response.detail.taskGroup.modeName
        //实践时段
        val times = response.detail.taskGroup.taskTimeRanges
        // Adds one inflated row per time range, showing its start and end times.
        times?.forEach {
            val item = layoutInflater.inflate(R.layout.layout_time_range_item, findViewById<LinearLayout>(R.id.time_container), false)
            item.findViewById<TextView>(R.id.start_time).text = it.startTime
            item.findViewById<TextView>(R.id.end_time).text = it.endTime
            findViewById<LinearLayout>(R.id.time_container).addView(item)
        }
        //单位
        response.detail.taskGroup.baseName
                .bindTextView(findViewById<EditText>(R.id.company_name))

        response.detail.taskGroup.address
                .bindTextView(findViewById<TextView>(R.id.company_address))

        // Reads the address text at click time and opens StudentEditInfoActivity with a title and
        // that text.
        findViewById<TextView>(R.id.company_address).setOnClickListener {
            val tv = findViewById<TextView>(R.id.company_address)
            val s = tv.text.toString()
            val bd = bundleOf("title" to "单位地址", "info" to s)
            ActivityUtils.startActivity(bd, StudentEditInfoActivity::class.java)

        }

        response.detail.taskGroup.contactName
                .bindTextView(findViewById<EditText>(R.id.company_contact))

        response.detail.taskGroup.contactTel
                .bindTextView(findViewById<EditText>(R.id.company_contact_way))

        //配置bindTaskConfig
        if (response.taskStudentConfigDetail == null) {
            response.taskStudentConfigDetail = arrayListOf()
        }
        val obj = JsonObject()
        obj.addProperty("key", "LEAVE")
        response.taskStudentConfigDetail?.add(obj)

        var s1: StudentTaskResponse.TaskStudentConfigDetail? = null
        var s2: StudentTaskResponse.TaskStudentConfigDetail? = null
        var s3: StudentTaskResponse.TaskStudentConfigDetail? = null
        var s4: StudentTaskResponse.TaskStudentConfigDetail? = null
        var s5: StudentTaskResponse.TaskStudentConfigDetail? = null

        // First pass. It keeps only the five listed keys and parses each into a
        // TaskStudentConfigDetail. Every entry must carry a key, because it["key"].asString fails
        // when the field is absent. When a key repeats, the later entry wins.
        response.taskStudentConfigDetail?.forEach {
            when (it["key"].asString) {
                "SIGN", "JOURNAL", "SUMMARY", "LEAVE", "ALLOW_CHANGE" -> {
                    val f = Gson().fromJson(it, StudentTaskResponse.TaskStudentConfigDetail::class.java)
                    when (f?.key) {
                        "SIGN" -> s1 = f
                        "JOURNAL" -> s2 = f
                        "SUMMARY" -> s3 = f
                        "LEAVE" -> s4 = f
                        "ALLOW_CHANGE" -> s5 = f
                    }
                }
            }
        }

        // Second pass, for the upload sections. A section becomes visible only when
        // studentAttaches has a group with its key. When the first such group is non-empty, the
        // section list is replaced by read-only tiles and its upload button is hidden. No empty
        // tile is kept in that case, so the picker can no longer open for that section. A group
        // that exists but is empty shows the section with its add tile.
        response.taskStudentConfigDetail?.forEach {
            when (it["key"].asString) {
                "NEED_SECURE_PROTOCOL", "INTERNSHIP_DOC", "INTERNSHIP_RESULT", "SCORE" -> {
                    val f = Gson().fromJson(it, StudentTaskResponse.TaskStudentConfigDetail::class.java)
                    when (f?.key) {
                        "NEED_SECURE_PROTOCOL" -> {
                            val attaches = response.studentAttaches.filter {
                                it.key == "NEED_SECURE_PROTOCOL"
                            }
                            if (attaches.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.protocol).visibility = View.VISIBLE
                                if (attaches[0].value.isNotEmpty()) {
                                    uploadProtocols.clear()
                                    attaches[0].value.forEach {
                                        val e = UploadImg()
                                        e.editAble = false
                                        e.uploadInfo = Upload(it.resPath, it.id)
                                        uploadProtocols.add(e)
                                    }
                                    findViewById<TextView>(R.id.upload_protocol).visibility = View.INVISIBLE
                                    adapterProtocols.setNewData(uploadProtocols)
                                }
                            }
                        }
                        "INTERNSHIP_DOC" -> {
                            val attaches = response.studentAttaches.filter {
                                it.key == "INTERNSHIP_DOC"
                            }
                            if (attaches.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.doc).visibility = View.VISIBLE
                                if (attaches[0].value.isNotEmpty()) {
                                    uploadDocs.clear()
                                    attaches[0].value.forEach {
                                        val e = UploadImg()
                                        e.editAble = false
                                        e.uploadInfo = Upload(it.resPath, it.id)
                                        uploadDocs.add(e)
                                    }
                                    findViewById<TextView>(R.id.upload_doc).visibility = View.INVISIBLE
                                    adapterDocs.setNewData(uploadDocs)
                                }
                            }
                        }
                        "INTERNSHIP_RESULT" -> {
                            val attaches = response.studentAttaches.filter {
                                it.key == "INTERNSHIP_RESULT"
                            }
                            if (attaches.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.result).visibility = View.VISIBLE
                                if (attaches[0].value.isNotEmpty()) {
                                    uploadResults.clear()
                                    attaches[0].value.forEach {
                                        val e = UploadImg()
                                        e.editAble = false
                                        e.uploadInfo = Upload(it.resPath, it.id)
                                        uploadResults.add(e)
                                    }
                                    findViewById<TextView>(R.id.upload_result).visibility = View.INVISIBLE
                                    adapterResults.setNewData(uploadResults)
                                }
                            }
                        }
                        "SCORE" -> {
                            val attaches = response.studentAttaches.filter {
                                it.key == "SCORE"
                            }
                            if (attaches.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.score).visibility = View.VISIBLE
                                // The score field is disabled, and its value comes from a second
                                // audit request. The score images are filled only inside that
                                // callback, so this grid updates after the others. If the request
                                // fails, the grid keeps its add tile.
                                findViewById<EditText>(R.id.score_edit).isEnabled = false

                                Si.getInstance().service.getScoreAuditResult(response.detail.id)
                                        .enqueue(object : ResultCallback<Approve>() {
                                            override fun onResponse(result: Result<Approve>?) {
                                                val score = result?.data?.score
                                                if (score != null) {
                                                    findViewById<EditText>(R.id.score_edit).setText(DecimalFormat("###.##").format(score))
                                                }
                                                if (attaches[0].value.isNotEmpty()) {
                                                    uploadScores.clear()
                                                    attaches[0].value.forEach {
                                                        val e = UploadImg()
                                                        e.editAble = false
                                                        e.uploadInfo = Upload(it.resPath, it.id)
                                                        uploadScores.add(e)
                                                    }
                                                    findViewById<TextView>(R.id.upload_scores).visibility = View.INVISIBLE
                                                    adapterScores.setNewData(uploadScores)
                                                }
                                            }

                                            override fun onFailure(code: Int, msg: String) {
                                                ToastUtils.showShort(msg)
                                            }
                                        })
                            }
                        }
                    }
                }
            }
        }

        //总结
        s3.let {
            // A SUMMARY config shows control_btn and takes the next control slot; when it is the
            // first slot handed out, it lands in control_a1. Tapping the slot opens the summary
            // screen, and returning from it triggers no reload because onActivityResult has no
            // branch for request code 11111.
            if ("SUMMARY" == s3?.key) {
                findViewById<ImageView>(R.id.control_btn).visibility = View.VISIBLE
                val control = nextControl()
                control?.container?.visibility = View.VISIBLE
                control?.icon?.imageResource = R.drawable.ic_d8
                control?.txt?.text = "总结"
                control?.container?.setOnClickListener {
                    // Opens the summary essay screen for this task with request code 11111.
                    StudentWriteEssayActivity.start(mThis!!, "总结", response.detail.id, "SUMMARY", 11111)
                }
            }
        }

        // Opens AddAddressActivity for this task with request code 9876, so onActivityResult
        // reloads the address list afterward.
        findViewById<LinearLayout>(R.id.add_address)
                .setOnClickListener {
                    val intent = Intent(mThis, AddAddressActivity::class.java)
                    intent.putExtra("taskId", response.detail.id)
                    startActivityForResult(intent, 9876)
                }

        // isSelected records whether the panel is open and is flipped only after the branch, so
        // the branch reads the old state. Opening fades the panel in, rotates the button 90
        // degrees, shows a new saying, hides the action bar and pads the content 70dp from the
        // top. Closing reverses each of these steps.
        findViewById<ImageView>(R.id.control_btn)
                .setOnClickListener { v ->
                    if (!v.isSelected) {
                        findViewById<FrameLayout>(R.id.control_container).animate().alpha(1f).start()
                        findViewById<ImageView>(R.id.control_btn).animate().rotation(90f).start()
                        findViewById<FrameLayout>(R.id.control_container).visibility = View.VISIBLE
                        changeSaying()
                        showAnimation()
                        ActionBarUtil.dismiss(mThis!!)
                        contentView?.setPadding(0, ConvertUtils.dp2px(70f), 0, 0)
                    } else {
                        findViewById<FrameLayout>(R.id.control_container).animate()
                                .alpha(0f)
                                .setDuration(300)
                                .start()
                        findViewById<ImageView>(R.id.control_btn).animate().rotation(0f).start()
                        closeAnimation()
                        ActionBarUtil.show(mThis!!)
                        contentView?.setPadding(0, 0, 0, 0)
                    }
                    v.isSelected = !v.isSelected
                }

        // Shows the task description in StudentEditInfoActivity, passing an empty string when
        // there is none.
        findViewById<LinearLayout>(R.id.practice_request)
                .setOnClickListener {
                    ActivityUtils.startActivity(bundleOf("title" to "实践要求", "info" to (response.detail.description ?: "")),
                            StudentEditInfoActivity::class.java)
                }

        // Each upload button calls its adapter's item listener for the last position, which is the
        // add tile. This reuses the grid's picker path; for example, with only the add tile
        // present, size - 1 = 0.
        findViewById<TextView>(R.id.upload_protocol)
                .setOnClickListener {
                    adapterProtocols.onItemClickListener?.onItemClick(adapterProtocols, it, uploadProtocols.size - 1)
                }

        findViewById<TextView>(R.id.upload_doc)
                .setOnClickListener {
                    adapterDocs.onItemClickListener?.onItemClick(adapterDocs, it, uploadDocs.size - 1)
                }

        findViewById<TextView>(R.id.upload_result)
                .setOnClickListener {
                    adapterResults.onItemClickListener?.onItemClick(adapterResults, it, uploadResults.size - 1)
                }

        findViewById<TextView>(R.id.upload_scores)
                .setOnClickListener {
                    adapterScores.onItemClickListener?.onItemClick(adapterScores, it, uploadScores.size - 1)
                }


    }

    /**
     * Each of the five controls is made transparent at once and then fades in after (index + 1) *
     * 50 ms, which gives delays of 50, 100, 150, 200 and 250 ms, so they appear one by one.
     */
    private fun showAnimation() {
        val viewList = arrayListOf<View>(
                findViewById(R.id.control_a1),
                findViewById(R.id.control_a2),
                findViewById(R.id.control_a3),
                findViewById(R.id.control_a4),
                findViewById(R.id.control_a5)
        )

        viewList.forEach { v ->
            v.alpha = 0f
            contentView?.postDelayed({ v.animate().alpha(1f).start() }, ((viewList.indexOf(v) + 1) * 50).toLong())
        }
    }

    /**
     * Each control fades out after index * 30 ms, which gives delays of 0, 30, 60, 90 and 120 ms.
     * The controls are not reset here; showAnimation sets alpha to 0 again before fading them in.
     */
    private fun closeAnimation() {

        val viewList = arrayListOf<View>(
                findViewById(R.id.control_a1),
                findViewById(R.id.control_a2),
                findViewById(R.id.control_a3),
                findViewById(R.id.control_a4),
                findViewById(R.id.control_a5)
        )

        viewList.forEach { v ->
            contentView?.postDelayed({ v.animate().alpha(0f).start() }, (viewList.indexOf(v) * 30).toLong())
        }
    }

    /**
     * Holds the icon, label and container views of one floating control slot.
     */
    class Control(val icon: ImageView, val txt: TextView, val container: View)

    /**
     * Each call moves i forward while it is within 0..5, then maps 1 to 5 to the matching slot's
     * views. The sixth call moves i to 6 and returns null, and i never moves past 6, so at most
     * five calls get a slot and callers use safe calls on the result.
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
