/*
 * Shows one submitted score application so a teacher can approve or reject it, then sends the
 * decision to the server. The Approve object passed in the intent under "approve" supplies the IDs
 * and the score. A detail request then fills in the student's name, number, node title and up to
 * three attachment images. The action-bar button reads the pass/reject radio buttons, requires a
 * reason unless pass is checked, and posts the decision. On success the same Approve object is
 * posted over EventBus and the screen closes.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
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
import java.text.DecimalFormat

class ApproveScoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProgressBarHelper.show(this)
        val pics = ArrayList<LocalMedia>()
        val serializableExtra = intent.getSerializableExtra("approve")
        // Without an Approve extra there is nothing to load, so an error toast is shown and the
        // activity finishes before any layout is set.
        if(serializableExtra !is Approve) {
            ToastUtils.showShort("数据加载错误!")
            finish()
            return
        }
        setContentView(R.layout.activity_approve_score)
        val nameView = findViewById<TextView>(R.id.name)
        val noView = findViewById<TextView>(R.id.no)
        val clazzView = findViewById<TextView>(R.id.clazz)
        val reasonView = findViewById<TextView>(R.id.reason)
        val scoreView = findViewById<TextView>(R.id.score)
        val docView = findViewById<TextView>(R.id.leave_doc)
        val passButton = findViewById<RadioButton>(R.id.pass)
        val reasonContainer = findViewById<View>(R.id.reason_container)
        val container = findViewById<ScrollView>(R.id.container)
        val nopassButton = findViewById<RadioButton>(R.id.nopass)
        TeacherActionBarUtil.init(this, R.string.approve_score, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                // 1: passed, 3: rejected
                val state = when {
                    passButton.isChecked -> 1
                    nopassButton.isChecked -> 3
                    else -> 1
                }

                // A reason is required whenever pass is not checked. This also covers the case
                // where neither button is checked and state falls back to 1.
                if(!passButton.isChecked) {
                    if(StringUtils.isTrimEmpty(reasonView.text.toString())) {
                        ToastUtils.showShort("请输入原因!")
                        return
                    }
                }
                ProgressBarHelper.show(this@ApproveScoreActivity)
                // applyUserId must be non-null here or the !! throws. The score sent is the one
                // from the intent, not from the detail response.
                Si.service.approval(serializableExtra.applyId, state, reasonView.text.toString(), serializableExtra.score, serializableExtra.taskId, serializableExtra.applyType, serializableExtra.applyUserId!!).enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ToastUtils.showShort("审批完成!")
                        // Posting the same Approve instance lets EventBus subscribers for that
                        // type react to the decision. The progress bar is not dismissed here
                        // because the activity is finishing.
                        EventBus.getDefault().post(serializableExtra)
                        finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        // The screen stays open on failure, so the teacher can press the button
                        // again.
                        ProgressBarHelper.dismiss(this@ApproveScoreActivity)
                    }

                })
            }
        })
        Si.service.approveDetail(serializableExtra.applyId).enqueue(object : ResultCallback<Approve>() {
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<Approve>) {
                nameView.text = result.data!!.username
                noView.text = result.data!!.sid
                clazzView.text = result.data!!.nodeTitle
                // The score shows at most two decimals and no trailing zeros. For example, 90.0
                // becomes "90分" and 87.456 becomes "87.46分".
                scoreView.text = DecimalFormat("###.##").format(serializableExtra.score)+"分"
                if(!StringUtils.isTrimEmpty(result.data!!.url)) {
                    val img = result.data!!.url!!
                    // Trailing empty entries are dropped, so "a.jpg,b.jpg," yields two photos.
                    // Empty entries in the middle are kept.
                    val photos= img.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    // Holds one entry per image view, filled only as each download completes. The
                    // click handlers read it to decide what can be previewed.
                    val slots = arrayOfNulls<LocalMedia>(3)
                    for (index in photos.indices) {
                        val image = when (index) {
                            0 -> findViewById<ImageView>(R.id.image0)
                            1 -> findViewById<ImageView>(R.id.image1)
                            2 -> findViewById<ImageView>(R.id.image2)
                            else -> null
                        }
                        // Photos past the third get no view and are skipped, so at most three are
                        // shown.
                        image?.let {
                            docView.text = ""
                            it.visibility = View.VISIBLE
                            it.setOnClickListener {
                                // The preview opens whatever images have finished loading so far,
                                // kept in slot order, starting at the tapped one once it has loaded.
                                if (slots[index] != null) {
                                    pics.clear()
                                    pics.addAll(slots.filterNotNull())
                                    // The start position counts only loaded slots before the
                                    // tapped one. With slots [null, B, C] and index 2 tapped, the
                                    // preview gets [B, C] and starts at 1.
                                    PictureSelectorHelper.preview(mThis, pics, slots.take(index).count { s -> s != null })
                                }
                            }
                            Glide.with(this@ApproveScoreActivity).asFile().load(UrlUtil.getImageUrl(photos[index]))
                                    .apply(RequestOptions().placeholder(R.color.text_light))
                                    .into(object : ImageViewTarget<File>(image) {
                                        override fun setResource(resource: File?) {
                                            if(resource!=null) {
                                                // The slot is filled only when a file arrives. Until
                                                // then, tapping this image does nothing.
                                                val itemLocalMedia = LocalMedia(resource.path, 0, PictureMimeType.ofImage(), ".JPEG")
                                                slots[index] = itemLocalMedia
                                                image.setImageBitmap(BitmapFactory.decodeFile(resource.absolutePath))
                                            }
                                        }
                                    })
                        }
                    }
                }
                // This runs once the image loads are started, not when they finish, so images may
                // still show the placeholder.
                ProgressBarHelper.dismiss(this@ApproveScoreActivity)
            }

            override fun onFailure(code: Int, msg: String) {
                // Without detail data the screen cannot be filled in, so it closes.
                ToastUtils.showShort("数据加载错误!")
                finish()
            }
        })
        passButton.setOnCheckedChangeListener { _ , isChecked ->
            if(!isChecked)  {
                reasonContainer.visibility = View.VISIBLE
                // The scroll is posted so it runs after the newly visible reason field is laid
                // out, bringing it into view.
                container.post {  container.fullScroll(ScrollView.FOCUS_DOWN) }
            } else {
                reasonContainer.visibility = View.GONE
            }
        }
    }
}
