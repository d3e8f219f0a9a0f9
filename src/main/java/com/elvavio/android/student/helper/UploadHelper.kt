/*
 * Sends files one multipart request at a time. Each onResponse hands its result to the listener,
 * then recurses with index + 1 until lastIndex. A failure on any file dismisses and clears the
 * shared dialog, toasts the error text and leaves the remaining files unsent.
 */
package com.elvavio.android.student.helper

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.jalsatix.android.isImageByFileName
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.UploadResource
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call

/**
 *  上传文件，多个文件 递归，逐个上传，全部上传成功后关闭进度框和Toast
 */
object UploadHelper {

    /**
     * One dialog is shared across every recursive step, so it stays up until the last file or a
     * failure. It is dropped when the chain ends, so the next upload uses its own context.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Callers start at index 0, and index must lie within selectList. context must be an Activity,
     * because the dialog check casts it.
     */
    fun upload(context: Context, selectList: List<File>?, bizid: String, index: Int, msg: String? = "上传成功!", needPic: Boolean = false, bizKeyParam: String? = "INTERNSHIP_DOC", onUploadSuccessListener: ((Result<UploadResource>) -> Unit)? = null) {

        if (selectList == null || selectList.isEmpty()) return
        val file = selectList[index]
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters become %XX sequences
        // in the part's filename.
        val uploadFileName = URLEncoder.encode(file.name, "UTF-8")
        val body = MultipartBody.Part.createFormData("file", uploadFileName, requestFile)
        val bizidParam = RequestBody.create(MediaType.parse("multipart/form-data"), bizid)
        val bizKey = RequestBody.create(MediaType.parse("multipart/form-data"), bizKeyParam
                ?: "")
        var bizTypeParam: RequestBody? = RequestBody.create(MediaType.parse("multipart/form-data"), "file")
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
        }
        progressDialog?.setTitle("提示")
        // With three files at index 1 this shows 2 remaining, counting the file now uploading.
        progressDialog?.setMessage("正在上传,剩余" + (selectList.size - index) + "项...")
        progressDialog?.setCancelable(false)
        // Skips showing while the activity is finishing, and an exception from show is swallowed
        // so the upload still goes out.
        if (progressDialog?.isShowing == false && !(context as Activity).isFinishing) {
            try {
                progressDialog?.show()
            } catch (e: Exception) {
            }
        }

        // 图片不带文件类型参数
        if (file.isImageByFileName()) {
            bizTypeParam = null
        }

        // Image files always reach uploadFile with a null type part. uploadFileForPic is used only
        // for non-images when needPic is set, and it sends the file name in place of the type
        // part.
        val call: Call<com.elvavio.android.app.model.Result<UploadResource>> = if (needPic && bizTypeParam != null) {
            val bodyName = RequestBody.create(MediaType.parse("multipart/form-data"), file.name)
            Si.service.uploadFileForPic(bodyName, bizKey, bizidParam, body)
        } else {
            Si.service.uploadFile(bizTypeParam, bizKey, bizidParam, body)
        }

        call.enqueue(object : ResultCallback<UploadResource>() {
            override fun onResponse(result: com.elvavio.android.app.model.Result<UploadResource>) {
                onUploadSuccessListener?.invoke(result)
                if (index == selectList.lastIndex) {
                    if (msg.isNullOrEmpty().not()) ToastUtils.showShort(msg)
                    // 文件都上传完成
                    progressDialog?.dismiss()
                    progressDialog = null
                } else {
                    upload(context, selectList, bizid, index + 1, msg, needPic, bizKeyParam, onUploadSuccessListener)
                }
            }

            // This msg is the error text and shadows the success message parameter.
            override fun onFailure(code: Int, msg: String) {
                progressDialog?.dismiss()
                progressDialog = null
                ToastUtils.showShort(msg)
            }
        })
    }
}
