/*
 * Shows the signed-in teacher's profile and lets the teacher change the avatar or open an editor
 * for the name, teacher number or email. loadInfo fetches the profile from Si.service, fills the
 * four text views, draws the avatar and stores the result in user. A picked picture goes through
 * three chained calls: a multipart upload, then uploadAvatar with the returned path, then a TIM
 * face-URL update. Only after all three succeed is the avatar redrawn. The upload reads user, so
 * it relies on a profile load having succeeded first.
 */
package com.lantabex.android.xiyou.teacher

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.tencent.TIMCallBack
import com.tencent.TIMFriendshipManager
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoActivity : BaseActivity() {

    /**
     * Replaced by every successful loadInfo; the avatar upload reads userId from it, and nothing
     * else in this class reads it.
     */
    private var user: User? = null

    internal lateinit var name: TextView

    internal lateinit var school: TextView

    internal lateinit var email: TextView

    internal lateinit var teacherNo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        TeacherActionBarUtil.init(this, R.string.user_info)
        name = findViewById(R.id.name)
        school = findViewById(R.id.schoolSelector)
        email = findViewById(R.id.email)
        teacherNo = findViewById(R.id.teacher_no)
        // The spinner is dismissed when the load finishes, whether it succeeds or fails, so
        // onResume can reload later.
        ProgressBarHelper.show(this@UserInfoActivity)
        loadInfo()
        // The picked image comes back through onActivityResult.
        findViewById<View>(R.id.change_avatar).setOnClickListener {
            PictureSelectorHelper.start(mThis, 1, true)
        }
        findViewById<View>(R.id.name_container).setOnClickListener {
            // Each editable row sends a step value to tell the editor which field is meant (1
            // name, 2 teacher number, 3 email), along with the text currently shown under
            // KEY_INFO.
            val bundle = Bundle()
            bundle.putInt("step", 1)
            bundle.putString("KEY_INFO", name.text.toString())
            ActivityUtils.startActivity(bundle, EditUserInfoActivity::class.java)
        }
        findViewById<View>(R.id.no_container).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("step", 2)
            bundle.putString("KEY_INFO", teacherNo.text.toString())
            ActivityUtils.startActivity(bundle, EditUserInfoActivity::class.java)
        }
        findViewById<View>(R.id.email_container).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("step", 3)
            bundle.putString("KEY_INFO", email.text.toString())
            ActivityUtils.startActivity(bundle, EditUserInfoActivity::class.java)
        }
    }

    /**
     * Sends the request asynchronously, and both callbacks dismiss the spinner; onResponse
     * dereferences result.data with !!, so it expects a body on success.
     */
    private fun loadInfo() {
        Si.service.systemUserInfo().enqueue(object : ResultCallback<User>() {
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(this@UserInfoActivity)
                ToastUtils.showShort(msg)
            }

            override fun onResponse(result: Result<User>) {
                // Saved before the views are filled so that a later avatar upload can read the
                // user id.
                user = result.data
                name.text = result.data!!.realName
                email.text = result.data!!.email
                school.text = result.data!!.nodeTitle
                teacherNo.text = result.data!!.employeeId
                setAvatar(result.data!!.icon)
                ProgressBarHelper.dismiss(this@UserInfoActivity)
            }
        })
    }

    /**
     * The icon path is turned into a full URL by UrlUtil.getImageUrl; ic_avatar shows until the
     * image loads, then the image is cropped to a circle and cross-faded in.
     */
    private fun setAvatar(icon: String?) {
        Glide.with(this@UserInfoActivity)
                .load(UrlUtil.getImageUrl(icon))
                .apply(RequestOptions()
                        .placeholder(R.drawable.ic_avatar)
                        .circleCrop())
                .transition(DrawableTransitionOptions()
                        .crossFade())
                .into(findViewById<View>(R.id.avatar) as ImageView)
    }

    /**
     * onResume also runs right after onCreate, which has already shown the spinner and started a
     * load, so that first call returns early. Later resumes, such as coming back from
     * EditUserInfoActivity, reload the profile so edits appear. An avatar upload in progress also
     * keeps the spinner up and blocks a reload.
     */
    override fun onResume() {
        super.onResume()
        if (ProgressBarHelper.isShow(this)) {
            return
        }
        loadInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a result other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            // 188: request code used by the picture selector
            if (requestCode == 188) {
                ProgressBarHelper.show(this@UserInfoActivity)
                // Only the first selected item is used, and its compressed file is uploaded rather
                // than the original.
                val photoPath = PictureSelector.obtainMultipleResult(data)[0].compressPath
                val photo = File(photoPath)
                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
                val part = MultipartBody.Part.createFormData("file", photo.name, requestFile)
                // The resource type and the user id travel as separate form-data fields next to
                // the file part.
                val resType = "UPLOAD_A_HEAD_IMAGE"
                val resTypeRequest = RequestBody.create(MediaType.parse("multipart/form-data"), resType)
                val targetTypeRequest = RequestBody.create(MediaType.parse("multipart/form-data"), user!!.userId!!)
                Si.service.upload(resTypeRequest, targetTypeRequest, part).enqueue(object : ResultCallback<UploadResource>() {
                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(this@UserInfoActivity)
                        ToastUtils.showShort(msg)
                    }

                    override fun onResponse(result: Result<UploadResource>) {
                        // Second step: the server path of the uploaded file is registered as the
                        // avatar.
                        Si.service.uploadAvatar(result.data!!.resPath!!).enqueue(object : ResultCallback<Void>() {
                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(this@UserInfoActivity)
                                ToastUtils.showShort(msg)
                            }

                            override fun onResponse(result1: Result<Void>) {
                                // Third step: the TIM profile gets the full URL, while setAvatar
                                // receives the raw resPath and builds the URL itself. A failure at
                                // any step dismisses the spinner and shows the message as a toast.
                                TIMFriendshipManager.getInstance().setFaceUrl(UrlUtil.getImageUrl(result.data!!.resPath),
                                        object : TIMCallBack {
                                            override fun onSuccess() {
                                                ToastUtils.showShort("头像修改成功!")
                                                setAvatar(result.data!!.resPath)
                                                ProgressBarHelper.dismiss(this@UserInfoActivity)
                                            }

                                            override fun onError(i: Int, s: String) {
                                                ProgressBarHelper.dismiss(this@UserInfoActivity)
                                                ToastUtils.showShort(s)
                                            }
                                        })
                            }

                        })
                    }
                })
            }
        }
    }

}
