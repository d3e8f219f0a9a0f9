/*
 * Shows a security protocol document and lets the student sign it, moving through three panels:
 * the sign-button row (signBtnContainer), the drawing pad (signPadContainer) and the preview and
 * submit row (submitBtnContainer). onInitView wires the pad and its buttons. onInitData reads the
 * Protocol argument and chooses the starting panel: a read-only stored signature, or a pad the
 * user can sign on. On submit the pad's bitmap is written to a PNG file and uploaded through
 * uploadNew. The returned resource id is then passed to signSecureProtocol, and on success the
 * fragment removes itself and posts ProtocolSignedEvent. The progress bar is shown before the
 * first request and dismissed on every exit path.
 */
package com.elvavio.android.student.fragment

import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.github.gcacace.signaturepad.views.SignaturePad
import com.tencent.smtt.sdk.WebView
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.FileHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.event.ProtocolSignedEvent
import com.elvavio.android.student.model.Protocol
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageBitmap

class StudentSecurityProtocolFragment2: BaseFragment(){
    override fun onGetContentView(): Int {
        return R.layout.fragment_security_protocol
    }

    override fun onInitView() {
        super.onInitView()
        //消费点击,防止穿透到下层
        requireView().findViewById<FrameLayout>(R.id.contentContainer)
                     .onClick {

                     }
        // The hint text hides as soon as drawing starts and returns through onClear, so it is only
        // visible while the pad is empty.
        requireView().findViewById<SignaturePad>(R.id.signaturePad)
                .setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                requireView().findViewById<TextView>(R.id.hintTxt).visibility = View.INVISIBLE
            }

            override fun onSigned() {
            }

            override fun onClear() {
                requireView().findViewById<TextView>(R.id.hintTxt).visibility = View.VISIBLE
            }
        })

        // Swaps the sign-button row for the pad, which is the only way into the pad from the first
        // panel.
        requireView().findViewById<TextView>(R.id.signBtn)
                .onClick {
                    requireView().findViewById<LinearLayout>(R.id.signBtnContainer).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.signPadContainer).visibility = View.VISIBLE
                }

        requireView().findViewById<TextView>(R.id.clearBtn)
                .onClick {
                    requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
                }

        // An empty pad is rejected with a toast. Otherwise the drawing is copied into the preview
        // and the view moves to the submit panel. The pad is not cleared, and submitting reads it
        // again.
        requireView().findViewById<TextView>(R.id.okBtn)
                .onClick {
                    if (requireView().findViewById<SignaturePad>(R.id.signaturePad).isEmpty) {
                        ToastUtils.showShort("请签名!")
                        return@onClick
                    }
                    val signatureBitmap = requireView().findViewById<SignaturePad>(R.id.signaturePad).transparentSignatureBitmap

                    requireView().findViewById<LinearLayout>(R.id.signPadContainer).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.submitBtnContainer).visibility = View.VISIBLE

                    requireView().findViewById<ImageView>(R.id.signatureImg).imageBitmap = signatureBitmap
                }
    }

    override fun onInitData() {
        super.onInitData()
        // A missing argument, or one of another type, leaves protocol null; the safe calls below
        // then hide the sign button (null != 1) and take the unsigned branch (null == true is
        // false).
        val protocol = arguments?.getSerializable(KEY_SECURITY_PROTOCOL) as? Protocol
        // Only signSecureProtocol == 1 keeps the sign button; any other value hides it, so a
        // signature can never be started.
        if (protocol?.signSecureProtocol != 1) {
            requireView().findViewById<LinearLayout>(R.id.signBtnContainer).visibility = View.GONE
        }

        // Already signed: the stored image is loaded from lisitPath + resPath and the submit panel
        // is kept as a read-only display with its submit button hidden.
        if (protocol?.signed == true) {
            requireView().findViewById<LinearLayout>(R.id.signBtnContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.submitBtn).visibility = View.GONE
            Glide.with(this)
                    .load((protocol?.secureProtocolSignUploadResources?.lisitPath + protocol?.secureProtocolSignUploadResources?.resPath))
                    .into(requireView().findViewById<ImageView>(R.id.signatureImg))
            requireView().findViewById<LinearLayout>(R.id.submitBtnContainer).visibility = View.VISIBLE
        }else {
            // Unsigned: tapping the preview goes back to the pad so the user can redraw. The pad
            // still holds the earlier strokes.
            requireView().findViewById<ImageView>(R.id.signatureImg)
                    .onClick {
                        requireView().findViewById<LinearLayout>(R.id.submitBtnContainer).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.signPadContainer).visibility = View.VISIBLE
                    }
        }


        // Without secureProtocolUploadResources the WebView stays empty and noDoc stays visible.
        // Otherwise the same path concatenation with ".html" appended is loaded, with wide
        // viewport and overview mode so the page fits the view width.
        if ((protocol?.secureProtocolUploadResources ?: null) != null) {
            requireView().findViewById<TextView>(R.id.noDoc).visibility = View.GONE
            requireView().findViewById<WebView>(R.id.webView).apply {
                this.loadUrl((protocol?.secureProtocolUploadResources?.lisitPath + protocol?.secureProtocolUploadResources?.resPath) + ".html")
                this.settings.useWideViewPort = true
                this.settings.loadWithOverviewMode = true
            }
        }

        requireView().findViewById<TextView>(R.id.submitBtn)
                .onClick {
                    // Submission needs this confirmation; the cancel button just closes the
                    // dialog.
                    AlertDialog.Builder(activity)
                            .setMessage("请确认签名清晰无误后提交安全协议")
                            .setPositiveButton("提交") { dialog, which ->
                                ProgressBarHelper.show(activity)
                                //签名保存到本地
                                val file = File(FileHelper.FILE_PATH, "SIGNATURE_" + protocol?.applyId + "_" + protocol?.secureProtocolUploadResources?.id + ".png")
                                // Saves the pad's current transparent bitmap, not the preview
                                // ImageView. If the save fails, the progress bar is dismissed and
                                // nothing is uploaded.
                                if (!ImageUtils.save(requireView().findViewById<SignaturePad>(R.id.signaturePad).transparentSignatureBitmap,file, Bitmap.CompressFormat.PNG)) {
                                    ToastUtils.showShort("文件保存失败,请重置相关权限后重试!")
                                    ProgressBarHelper.dismiss(activity)
                                    return@setPositiveButton
                                }
                                //上传签名

                                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                                val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestFile)
                                val fileType = RequestBody.create(MediaType.parse("multipart/form-data"), protocol?.applyId.toString())
                                val resType = RequestBody.create(MediaType.parse("multipart/form-data"), "INTERNSHIP_DOC")
                                Si.service.uploadNew(resType, fileType, multipartBody)
                                        .enqueue(object : ResultCallback<UploadResource>(){
                                            // The sign call runs only after the upload succeeds,
                                            // because it needs the uploaded resource's id from
                                            // result.data.
                                            override fun onResponse(result: Result<UploadResource>) {
                                                //提交签名信息
                                                Si.service.signSecureProtocol(result.data?.id, protocol?.applyId)
                                                        .enqueue(object : ResultCallback<Any>(){
                                                            // Dismisses the progress bar, then removes this
                                                            // fragment. commitAllowingStateLoss lets the removal
                                                            // go through even if the host state is already
                                                            // saved. Subscribers are then told which protocol
                                                            // was signed.
                                                            override fun onResponse(result: Result<Any>) {
                                                                ToastUtils.showShort("提交成功!")
                                                                ProgressBarHelper.dismiss(activity)
                                                                fragmentManager?.beginTransaction()?.remove(this@StudentSecurityProtocolFragment2)?.commitAllowingStateLoss()
                                                                EventBus.getDefault().post(ProtocolSignedEvent(protocol))
                                                            }

                                                            // Each failure shows the server message and
                                                            // dismisses the progress bar, leaving the submit
                                                            // panel in place so the user can retry.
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
