/*
 * Lets a student view and replace their avatar. On start, the screen fetches the user with
 * userInfo() and draws the avatar twice: once as a round image and once as a blurred background.
 * Tapping the avatar opens a picture picker, and the chosen image comes back in onActivityResult.
 * From there a chain of calls runs in order: upload the file, register the returned resPath with
 * uploadAvatar, redraw both views from the local file, post a ChangeAvatarEvent, then set the face
 * URL in the TIM friendship manager. A shared progress bar spans each network step and is
 * dismissed on every success and failure path.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.tencent.TIMCallBack
import com.tencent.TIMFriendshipManager
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import jp.wasabeef.blurry.Blurry
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 文件描述：修改头像
 */
class ChangeAvatarActivity : BaseActivity() {

    /**
     * This stays null until the userInfo() response arrives. The upload reads its userId, so an
     * image picked before then is sent with the current time in milliseconds instead.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_avatar)
        StudentActionBarHelper.init(mThis, "头像")

        // The progress bar is shown before the request, and both callbacks below dismiss it, so it
        // cannot stay up after either outcome.
        ProgressBarHelper.show(mThis as Activity)
        Si.service.userInfo().enqueue(object : ResultCallback<User>() {
            override fun onResponse(result: Result<User>) {
                user = result.data
                ProgressBarHelper.dismiss(mThis as Activity)
                // When the data or its avatar is null, an empty string is passed on, and the
                // placeholder drawable shows while Glide loads.
                setAvatar(result.data?.avatar ?: "")
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis as Activity)
            }
        })

        // The picker's result is delivered to onActivityResult, not to this lambda.
        findViewById<ImageView>(R.id.avatar).onClick {
            //显示文件选择器
            PictureSelectorHelper.start(mThis as Context, 1, true)
        }
    }

    /**
     * The same URL is loaded twice. The first load is a circle-cropped drawable with a cross-fade
     * for the avatar view. The second asks for a plain Bitmap, because Blurry needs the bitmap
     * itself to draw a radius-30 blur into the background view.
     */
    private fun setAvatar(url: String) {
        Glide.with(mThis as FragmentActivity)
                .load(UrlUtil.getImageUrl(url))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(findViewById<ImageView>(R.id.avatar))
        Glide.with(mThis as FragmentActivity).asBitmap().load(UrlUtil.getImageUrl(url)).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                Blurry.with(mThis as Context).radius(30).from(resource).into(findViewById<ImageView>(R.id.background))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick returns a different result code and leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 188: picture selector request code
            if (requestCode == 188) {
                //获取图片路径，显示图片
                ProgressBarHelper.show(this as Activity)
                // Only the first selected item is used, and it is its compressed path that gets
                // uploaded, not the original file.
                val media = PictureSelector.obtainMultipleResult(data)[0]
                val compressPath = media.compressPath
                val file = File(compressPath)
                val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val body = MultipartBody.Part.createFormData("file", file.name, reqFile)
                // The business code and the user id travel as text parts of the same multipart
                // request as the file part named "file".
                val bizcode = RequestBody.create(MediaType.parse("multipart/form-data"), "UPLOAD_A_HEAD_IMAGE")
                val userId = RequestBody.create(MediaType.parse("multipart/form-data"), user?.userId
                        ?: System.currentTimeMillis().toString())
                Si.service.upload(bizcode, userId, body).enqueue(object : ResultCallback<UploadResource>() {
                    override fun onResponse(result: Result<UploadResource>) {
                        // The avatar is registered only after the upload succeeds, using the path
                        // the upload returned. An empty string is sent if the response has no
                        // data.
                        Si.service.uploadAvatar(result.data?.resPath ?: "").enqueue(object : ResultCallback<Void>() {
                            override fun onResponse(result1: Result<Void>) {
                                ProgressBarHelper.dismiss(mThis as Activity)
                                ToastUtils.showShort("头像修改成功!")
                                // The views are refreshed from the local file rather than the
                                // remote URL, so no second download is needed to show the new
                                // image.
                                Glide.with(mThis as FragmentActivity)
                                        .load(file)
                                        .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                                        .transition(DrawableTransitionOptions().crossFade())
                                        .into(findViewById<ImageView>(R.id.avatar))
                                Glide.with(mThis as FragmentActivity).asBitmap().load(file).into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        Blurry.with(mThis as Context).radius(30).from(resource).into(findViewById<ImageView>(R.id.background))
                                    }
                                })
                                // The event carries the local file, so other listeners can redraw
                                // without fetching the new avatar. The TIM face URL is then built
                                // from the same resPath the server accepted.
                                EventBus.getDefault().post(ChangeAvatarEvent(file))
                                //云通讯服务端设置头像
                                TIMFriendshipManager.getInstance().setFaceUrl(UrlUtil.getImageUrl(result.data?.resPath
                                        ?: ""), object : TIMCallBack {
                                    // The progress bar was already dismissed when uploadAvatar
                                    // succeeded, so there is nothing left to do here.
                                    override fun onSuccess() {

                                    }

                                    // By this point the server has already stored the new avatar,
                                    // so only the TIM message is shown and the views are not
                                    // rolled back.
                                    override fun onError(i: Int, s: String) {
                                        ProgressBarHelper.dismiss(mThis as Activity)
                                        ToastUtils.showShort(s)
                                    }
                                })
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(mThis as Activity)
                                ToastUtils.showShort(msg)
                            }
                        })
                    }

                    // An upload failure stops the chain before uploadAvatar is called, so the
                    // avatar and background keep their previous images.
                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis as Activity)
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }
    }
}
