/*
 * Shows one inspection result to a teacher and sends the approve or reject decision. The result
 * arrives as the "result" intent extra, and its fields fill the labels and the photo. The action
 * bar button sends the decision from the radio button through approveResult. On success, the new
 * audit value is stored on the same object, posted on EventBus and the screen closes. The photo is
 * downloaded as a file, so one local copy feeds both the displayed bitmap and the tap-to-preview
 * list.
 */
package com.lantabex.android.xiyou.teacher

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus
import java.io.File

class InspectionResultApproveActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_result_approve)
        val result = intent.getSerializableExtra("result")
        // A missing extra, or one that is not an InspectionResult, closes the screen before any
        // view is bound, so the code below can rely on result.
        if (result !is InspectionResult) {
            finish();return
        }
        val button = findViewById<RadioButton>(R.id.right)
        TeacherActionBarUtil.init(this, R.string.inspect_result_approve,
            object : TeacherActionBarUtil.OnBtnClickListener {
                override fun onClick(btn: View) {
                    ProgressBarHelper.show(this@InspectionResultApproveActivity)
                    // The right radio button checked means 1, anything else means -1. With it
                    // unchecked, the server gets -1, and the same -1 is written to auditStatus on
                    // success.
                    val audit = if (button.isChecked) 1 else -1
                    Si.getService().approveResult(result.id, audit)
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(r: Result<Any>) {
                                ToastUtils.showShort("审核完成!")
                                // The local object is updated before posting so that EventBus
                                // subscribers for InspectionResult get the new status without
                                // fetching it again.
                                result.auditStatus = audit
                                EventBus.getDefault().post(result)
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                // On failure the progress indicator is hidden and the screen stays
                                // open, so the teacher can try again.
                                ProgressBarHelper.dismiss(this@InspectionResultApproveActivity)
                                ToastUtils.showShort(msg)
                            }
                        })
                }
            })
        val name = findViewById<TextView>(R.id.name)
        val sid = findViewById<TextView>(R.id.sid)
        val clazz = findViewById<TextView>(R.id.clazz)
        val location = findViewById<TextView>(R.id.location)
        val photo = findViewById<ImageView>(R.id.photo)
        val localMedias = ArrayList<LocalMedia>()
        val finalResult = result
        name.text = finalResult.realName
        sid.text = finalResult.sid
        clazz.text = finalResult.nodeTitle
        // A null status or any value other than -1 shows the first label. Only -1 shows the
        // second.
        location.text = if (finalResult.status == null || finalResult.status != -1)
            "正常" else "异常"
        // Location sign info only applies to type 3 results
        if (finalResult.type != 3) {
            findViewById<View>(R.id.location_sign_container).visibility = View.GONE
        }
        // Loading asFile rather than as a drawable gives a local path, which both BitmapFactory
        // and the preview entry below need.
        Glide.with(this).asFile().load(UrlUtil.getImageUrl(finalResult.photoUrl))
            .apply(RequestOptions().placeholder(R.color.text_light))
            .into(object : ImageViewTarget<File>(photo) {
                override fun setResource(r: File?) {
                    if (r != null) {
                        // localMedias fills only when the download succeeds. A tap before that, or
                        // after a failed load, previews an empty list.
                        localMedias.add(
                            LocalMedia(r.path, 0,
                                PictureMimeType.ofImage(), ".JPEG"))
                        photo.setImageBitmap(BitmapFactory.decodeFile(r.absolutePath))
                    }
                }
            })
        photo.setOnClickListener {
            PictureSelectorHelper.preview(mThis, localMedias, 0)
        }
    }
}
