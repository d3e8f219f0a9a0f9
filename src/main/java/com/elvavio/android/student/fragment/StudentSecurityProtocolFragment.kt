/*
 * Shows a safety agreement page and collects a drawn signature before submitting it to the server.
 * The agreement comes in as a SecurityProtocol fragment argument, and its page loads in a WebView.
 * The sign button opens the signature pad, and OK copies the drawing into a preview image.
 * Submitting then saves the pad's bitmap as a PNG, uploads it, and passes the returned id to a
 * second call that records the signing. On success it stores a local flag, removes the fragment
 * and posts StartTaskActionEvent.
 */
package com.elvavio.android.student.fragment

import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.gcacace.signaturepad.views.SignaturePad
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.FileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.event.StartTaskActionEvent
import com.elvavio.android.student.model.SecurityProtocol
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.fragment_security_protocol.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageBitmap
import java.io.File

/**
 * Argument key under which the caller must put a Serializable SecurityProtocol; onInitData reads
 * it back with a safe cast.
 */
const val KEY_SECURITY_PROTOCOL = "KEY_SECURITY_PROTOCOL"

/**
 * 学生安全协议
 */
class StudentSecurityProtocolFragment : BaseFragment(){

    override fun onGetContentView(): Int {
        return R.layout.fragment_security_protocol
    }

    override fun onInitView() {
        super.onInitView()

        // 阻挡点击事件向下传递
        contentContainer.onClick {  }

        // The hint text is hidden while drawing and shown again when the pad is cleared; a
        // finished signature changes nothing here.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                hintTxt.visibility = View.INVISIBLE
            }

            override fun onClear() {
                hintTxt.visibility = View.VISIBLE
            }

            override fun onSigned() {

            }
        })

        signBtn.onClick {
            signBtnContainer.visibility = View.GONE
            signPadContainer.visibility = View.VISIBLE
        }

        clearBtn.onClick {
            signaturePad.clear()
        }

        okBtn.onClick {
            // An empty pad shows a toast and keeps the pad open, so the preview can only show a
            // real drawing.
            if(signaturePad.isEmpty) {
                ToastUtils.showShort("请签名!")
                return@onClick
            }
            // The bitmap is only copied into the preview here; the pad is hidden but not cleared,
            // and submit reads the bitmap from the pad again.
            val bitmap = signaturePad.transparentSignatureBitmap
            signPadContainer.visibility = View.GONE
            submitBtnContainer.visibility = View.VISIBLE

            signatureImg.imageBitmap = bitmap
        }
    }

    override fun onInitData() {
        super.onInitData()

        val protocol = arguments?.getSerializable(KEY_SECURITY_PROTOCOL) as? SecurityProtocol

        // For an already signed agreement, the sign and submit buttons are hidden, so nothing can
        // be submitted. Only an unsigned agreement lets a tap on the preview reopen the pad.
        if(protocol != null && protocol.signed) {
            signBtnContainer.visibility = View.GONE
            submitBtn.visibility = View.GONE
            submitBtnContainer.visibility = View.VISIBLE
        }
        else {
            // 再次签名
            signatureImg.onClick {
                submitBtnContainer.visibility = View.GONE
                signPadContainer.visibility = View.VISIBLE
            }
        }

        webView.loadUrl(protocol?.contentUrl)

        noDoc.visibility = View.INVISIBLE
        // These settings make the page lay out at a wide viewport and then zoom out to fit the
        // screen width.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true

        submitBtn.onClick {
            AlertDialog.Builder(activity)
                    .setMessage("请确认签名清晰无误后提交安全协议")
                    .setPositiveButton("提交")
                    { dialog, which ->

                        // 显示加载转圈中
                        ProgressBarHelper.show(activity)

                        val bitmap = signaturePad.transparentSignatureBitmap
                        // The name is built from the task id and plug key, so taskId 12 and
                        // plugKey A give SIGNATURE_12_A.png. A null protocol puts "null" in both
                        // places.
                        val f = File(FileHelper.FILE_PATH, "SIGNATURE_${protocol?.taskId}_${protocol?.plugKey}.png")
                        val compressSuccess = ImageUtils.save(bitmap, f, Bitmap.CompressFormat.PNG)
                        // If the save fails, the spinner is closed and no upload starts.
                        if(!compressSuccess) {
                            ToastUtils.showShort("文件保存失败,请重置相关权限后重试!")
                            ProgressBarHelper.dismiss(activity)
                            return@setPositiveButton
                        }

                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), f)
                        val file = MultipartBody.Part.createFormData("file", f.name, requestBody)
                        val documentRequestType = RequestBody.create(MediaType.parse("multipart/form-data"), protocol?.taskId.toString())
                        val documentType = RequestBody.create(MediaType.parse("multipart/form-data"), "INTERNSHIP_DOC")
                        // The upload must finish first, because its returned id is what the
                        // signing call sends.
                        Si.service.uploadNew(documentType, documentRequestType, file).enqueue(object : ResultCallback<UploadResource>() {
                            override fun onResponse(result: Result<UploadResource>) {
                                Si.service.signSecurityProtocol(result.data?.id, protocol?.taskId, protocol?.plugKey).enqueue(object : ResultCallback<Any>() {
                                    override fun onResponse(result: Result<Any>) {
                                        ToastUtils.showShort("提交成功!")
                                        ProgressBarHelper.dismiss(activity)
                                        // The flag key joins the task id and plug key with no
                                        // separator, so 12 and A give "12A".
                                        SPUtils.getInstance().put("${protocol?.taskId}${protocol?.plugKey}", true)
                                        // Allowing state loss lets the removal go through even if
                                        // the activity state has already been saved.
                                        fragmentManager?.beginTransaction()?.remove(this@StudentSecurityProtocolFragment)?.commitAllowingStateLoss()
                                        EventBus.getDefault().post(StartTaskActionEvent())
                                    }

                                    // Each failure path closes the spinner and shows the server
                                    // message, leaving the fragment in place for a retry.
                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        ProgressBarHelper.dismiss(activity)
                                    }
                                })
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(activity)
                            }
                        })
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
    }
}
