/*
 * Runs the screen where a student applies for a job: it shows the student's profile, lets them
 * write an introduction of at most 200 characters, and lets them attach either their online resume
 * or an uploaded file before submitting. onCreate first requests the user info, and only on
 * success requests the online resume, so studentName and email are filled before the resume area
 * is set up. Two flags are shared across the handlers: resId holds the uploaded file's id ("-1"
 * when there is none), and the visibility of onlineResumeSelected marks the online resume as
 * chosen. Chosen files come back through onActivityResult and are uploaded there, and applyJob
 * sends the final submission.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.sobot.chat.api.apiUtils.ZhiChiUrlApi
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.jalsatix.android.isImageByFileName
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.helper.DataHelper
import com.elvavio.android.student.helper.FileChooseHelper
import com.elvavio.android.student.helper.UploadHelper
import com.elvavio.android.student.model.OnlineResume
import com.elvavio.android.student.util.onClick

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinandroid.net.library.EmojiTools

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

class JobApplyActivity : BaseActivity() {
    /**
     * "-1" means no uploaded file; the upload callback sets it, resetFileImg puts "-1" back, and
     * both the apply check and onBackPressed compare against it.
     */
    var resId: String? = "-1"
    /**
     * Stays "" until user info arrives; it is used only to label an uploaded file that is not an
     * image.
     */
    var studentName = ""
    /**
     * Null until user info arrives; after a successful submit, a blank or null email leads to the
     * email-binding dialog instead of closing directly.
     */
    var email: String? = null
    /**
     * Assigned only when the fetched online resume has progress above 0, so it stays null for a
     * student without one; applyJob sends its updateTime and the apply dialog shows its progress.
     */
    var onlineResumeObject: OnlineResume? = null

    companion object {
        /**
         * onCreate reads this extra with getLongExtra and a default of -1, so a null id is read
         * back as -1.
         */
        fun start(id: Long?) {
            ActivityUtils.startActivity(bundleOf("id" to id), JobApplyActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_apply)
        StudentActionBarHelper.init(mThis, "提交简历")
        val id = intent.getLongExtra("id", -1)
        // A null school gives a non-true result, which hides the online resume area just like a
        // school that does not need it.
        if (XiYouHelper.school?.needOnlineResume() == true) {
            findViewById<FrameLayout>(R.id.onlineResumeBaseContainer).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.onlineResumeBaseContainer).visibility = View.GONE
        }
        // Dismissed by the online resume success handler or by the user info failure handler.
        ProgressBarHelper.show(mThis as Activity)
        //设置最大字数为200
        findViewById<EditText>(R.id.content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        // The online resume request is nested in this success handler, so it never runs if user
        // info fails.
        Si.getService().userInfo().enqueue(object : ResultCallback<User>() {
            override fun onResponse(result: Result<User>) {
                Glide.with(mThis)
                        .load(UrlUtil.getImageUrl(result.data?.avatar ?: ""))
                        .apply(RequestOptions()
                                .placeholder(R.drawable.ic_avatar)
                                .circleCrop()
                        )
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(findViewById(R.id.avatar))

                studentName = result.data?.name ?: ""
                findViewById<TextView>(R.id.name).text = result.data?.name
                findViewById<TextView>(R.id.schoolSelector).text = result.data?.schoolName
                findViewById<TextView>(R.id.clazz).text = result.data?.className
                findViewById<TextView>(R.id.phoneEdt).text = result.data?.cellphone
                email = result.data?.email
                //获取在线简历信息
                DataHelper.getOnlineResume(object : DataHelper.DataCallback<OnlineResume> {
                    override fun onSuccess(data: OnlineResume) {
                        // A progress above 0 counts as an existing resume; tapping the container
                        // then marks it selected and calls resetFileImg, so an uploaded file and
                        // the online resume are never chosen at the same time.
                        if (data.progress > 0) {
                            //判断是否有简历上传过
                            findViewById<TextView>(R.id.onlineResumeUpdateTime).text = TimeUtils.millis2String(data.updateTime, SimpleDateFormat("yyyy年MM月dd日更新", Locale.getDefault()))
                            findViewById<ImageView>(R.id.onlineResume).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id.onlineResumeContainer).onClick {
                                findViewById<ImageView>(R.id.onlineResumeSelected).visibility = View.VISIBLE
                                resetFileImg()
                            }
                            // Set only in this branch, so the progress text and the later apply
                            // dialog read a resume that really exists.
                            onlineResumeObject = data
                            findViewById<TextView>(R.id.resumeProgressTxt).text =
                                    "(完成度" + onlineResumeObject?.progress + "%)"

                        } else {
                            //没有简历
                            findViewById<TextView>(R.id.editOnlineResumeBtn).visibility = View.VISIBLE
                            // Without a resume, tapping only opens this dialog and never shows
                            // onlineResumeSelected, so apply will require an uploaded file.
                            findViewById<FrameLayout>(R.id.onlineResumeContainer).onClick {
                                //点击弹框进入简历
                                AlertDialog.Builder(mThis)
                                        .setMessage("你还未填写在线简历，无法选择在线简历")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("去完善") { _, _ ->
                                            //去完善在线简历
                                            ProgressBarHelper.show(mThis as Activity)
                                            // The returned URL opens in WebViewActivity; a null
                                            // result opens it with an empty string.
                                            Si.getService().getUrlByCode().enqueue(object : ResultCallback<String>() {
                                                override fun onResponse(result: Result<String>) {
                                                    ProgressBarHelper.dismiss(mThis as Activity)
                                                    WebViewActivity.start(result.data ?: "")
                                                }

                                                override fun onFailure(code: Int, msg: String) {
                                                    ToastUtils.showShort(msg)
                                                    ProgressBarHelper.dismiss(mThis as Activity)
                                                }
                                            })
                                        }
                                        .show()
                            }
                        }
                        // Runs after either branch and closes the progress bar shown at the start
                        // of onCreate.
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }


                    // Without online resume data the screen cannot be set up, so it shows the
                    // message and closes.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })

            }

            // The screen stays open with empty profile fields, and no online resume request is
            // made.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis as Activity)
            }
        })

        //添加字数限制,检测输入框
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            // Shows the length after each edit, e.g. 35 characters gives "(35/200)"; the
            // LengthFilter set earlier stops typed text from going past 200.
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.text_count).text = "(" + s?.length + "/200)"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //监听软键盘弹起
        KeyboardUtils.registerSoftInputChangedListener(mThis as Activity) { height ->
            if (height > 0) {
                //软键盘在顶
                findViewById<ScrollView>(R.id.scroll_view).setPadding(0, 0, 0, ConvertUtils.dp2px(30f))
            } else {
                // 将scrollview padding设为0
                findViewById<ScrollView>(R.id.scroll_view).setPadding(0, 0, 0, 0)
            }
        }
        //上传文件
        findViewById<TextView>(R.id.upload_file).onClick {
            // Both choices start another screen, and their results arrive in onActivityResult,
            // which uploads the chosen files.
            FileChooseHelper.showBottomSheet(mThis,
                    {
                        //从相册获取
                        PictureSelectorHelper.start(mThis, 2, false, 1)
                    },
                    {
                        //从文件类型选，如.doc,.pdf,.txt
                        FileChooseHelper.start(mThis as? Activity, "doc|docx|pdf|txt")
                    })
        }
        //删除图片
        findViewById<ImageView>(R.id.delete).onClick {
            // Clears only the uploaded file; an online resume selection is left as it is.
            resetFileImg()
        }

        //点击申请职位
        findViewById<TextView>(R.id.apply).onClick {
            // Emoji are removed before the empty check, so an introduction of only emoji is
            // rejected; whitespace is not trimmed here, unlike in onBackPressed.
            val content = EmojiTools.filterEmoji(findViewById<EditText>(R.id.content).text.toString())
            if (content.isEmpty()) {
                ToastUtils.showLong("请填写个人介绍")
                return@onClick
            }
            // Neither the online resume is selected nor a file uploaded, so there is nothing to
            // submit.
            if (findViewById<ImageView>(R.id.onlineResumeSelected).visibility == View.GONE && resId == "-1") {
                ToastUtils.showShort("请提交简历")
                return@onClick
            }
            // An online resume below 100 needs confirmation, e.g. progress 80 shows "80%"; "去完善"
            // opens the resume editor and "提交" submits anyway, and the return stops the direct
            // submit below.
            if (findViewById<ImageView>(R.id.onlineResumeSelected).visibility == View.VISIBLE && onlineResumeObject?.progress != 100) {
                //判断是否100，弹框选择是否继续投递
                AlertDialog.Builder(mThis)
                        .setMessage("你的在线简历完善度仅为${onlineResumeObject?.progress}%，确认继续提交简历？")
                        .setNegativeButton("去完善") { _, _ ->
                            //去完善在线简历
                            ProgressBarHelper.show(mThis as Activity)
                            Si.getService().getUrlByCode().enqueue(object : ResultCallback<String>() {
                                override fun onResponse(result: Result<String>) {
                                    ProgressBarHelper.dismiss(mThis as Activity)
                                    WebViewActivity.start(result.data ?: "")
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    ProgressBarHelper.dismiss(mThis as Activity)
                                }
                            })
                        }
                        .setPositiveButton("提交") { _, _ ->
                            applyJob(id, content)
                        }
                        .show()
                return@onClick
            }
            // Reached with an uploaded file, or with the online resume selected at progress 100.
            applyJob(id, content)

        }
    }

    /**
     * resId is "-1" when the online resume was chosen, because selecting it calls resetFileImg;
     * updateTime is null when the student has no online resume.
     */
    private fun applyJob(id: Long, content: String) {
        //提交简历到服务器
        ProgressBarHelper.show(mThis as Activity)
        Si.getService().applyJob(
                id,
                resId,
                onlineResumeObject?.updateTime,
                content
        )
                .enqueue(object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        //通知更新
                        EventBus.getDefault().post(JobAppliedEvent())
                        ProgressBarHelper.dismiss(mThis as Activity)
                        // With an email set, the screen shows a toast and closes; otherwise either
                        // dialog button dismisses it, and the dismiss listener closes the screen,
                        // after "确定" has started StudentEditInfoActivity.
                        if (!email.isTrimEmpty()) {
                            ToastUtils.showShort("提交成功!")
                            finish()
                        } else {
                            //弹框提示需要绑定邮箱
                            AlertDialog.Builder(mThis)
                                    .setTitle("投递成功")
                                    .setMessage("绑定邮箱后能实时查看投递情况，快去绑定吧！\n")
                                    .setPositiveButton("确定") { _, _ ->
                                        StudentEditInfoActivity.start(mThis as Activity, 6, "", 666)
                                    }.setNegativeButton("取消", null)
                                    .setOnDismissListener {
                                        finish()
                                    }
                                    .show()
                        }


                    }

                    // On failure the screen stays open with its content, so the student can tap
                    // apply again.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(mThis as Activity)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing Intent leaves the current attachment unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // Uploads the files with the job id from the intent as a string; the callback shows the
        // attachment view, clears the online resume selection and stores the returned id in resId.
        fun onFileSelected(path: List<File>) {
            UploadHelper.upload(mThis, path, intent.getLongExtra("id", -1).toString(), 0, null) {
                findViewById<TextView>(R.id.upload_file).visibility = View.GONE
                findViewById<FrameLayout>(R.id.uploadFileContainer).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.onlineResumeSelected).visibility = View.GONE
                resId = it.data?.id
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                // Images load from lisitPath joined with resPath, with 5dp rounded corners; other
                // files show an icon chosen by resPath and the label "<name>的简历".
                if (it.data?.resPath.isImageByFileName()) {
                    Glide.with(mThis)
                            .load(it.data?.lisitPath + it.data?.resPath)
                            .apply(RequestOptions()
                                    .placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f))))
                            .transition(DrawableTransitionOptions().crossFade())
                            .into(findViewById(R.id.fileImg))
                } else {
                    findViewById<ImageView>(R.id.fileImg).imageResource = UploadDocAdapter.getFileIcon(it.data?.resPath)
                    findViewById<TextView>(R.id.file_name).text = "${studentName}的简历"
                }
            }
        }
        // Only these two request codes are handled, and any other result is ignored; the file
        // branch wraps one path in a list, and the album branch maps each result to its
        // compressPath.
        when (requestCode) {
            //从文件选择
            18728 -> {
                onFileSelected(arrayListOf(File(FileChooseHelper.getFilePath(data))))
            }
            //从相册选择
            188 -> {
                onFileSelected(PictureSelector.obtainMultipleResult(data).map {
                    File(it.compressPath)
                })
            }
        }
    }

    /**
     * Called by the delete button and by selecting the online resume; it does not change
     * onlineResumeSelected itself.
     */
    private fun resetFileImg() {
        //显示上传文件按钮
        findViewById<TextView>(R.id.upload_file).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.uploadFileContainer).visibility = View.GONE
        findViewById<ImageView>(R.id.delete).visibility = View.GONE
        findViewById<TextView>(R.id.file_name).text = ""
        // Putting "-1" back is what makes the apply check and onBackPressed treat the screen as
        // having no uploaded file.
        resId = "-1"
        findViewById<TextView>(R.id.file_name).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // The back press skips the confirm dialog only when the introduction is blank after emoji
        // filtering and no resume file is uploaded, that is resId is still "-1".
        if (StringUtils.isTrimEmpty(EmojiTools.filterEmoji(findViewById<EditText>(R.id.content).text.toString())) && resId == "-1") {
            super.onBackPressed()
            return
        }
        // Selecting only the online resume still counts as no content, so the screen closes
        // without asking; otherwise only "确定" leaves and "取消" keeps editing.
        AlertDialog.Builder(mThis)
                .setTitle("提示")
                .setMessage("退出编辑会丢失当前内容，确定退出吗？")
                .setPositiveButton("确定") { _, _ ->
                    super.onBackPressed()

                }.setNegativeButton("取消", null)
                .show()
    }
}
