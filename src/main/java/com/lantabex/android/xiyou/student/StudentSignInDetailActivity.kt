/*
 * Shows one student's sign-in record for a task at a given time. start passes the task id and time
 * as extras. onCreate reads them, shows a progress bar and requests the detail. On success it
 * either reveals the not-signed-in view or hands the data to bindData. bindData styles a status
 * badge, formats the sign time and, depending on the type, shows a fixed map marker, a tappable
 * photo, or both. The map view's lifecycle follows the activity through onResume, onPause and
 * onDestroy.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.SignInInfo
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_student_sign_in_detail.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setTextColorResource

class StudentSignInDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_sign_in_detail)
        StudentActionBarHelper.init(mThis, "签到详情")
        // Missing extras fall back to -1, and that value is sent to the request unchanged.
        val task = intent.getLongExtra("taskId", -1)
        val time = intent.getLongExtra("time", -1)
        ProgressBarHelper.show(mThis)
        Si.service.signInDetail(task, time).enqueue(object : ResultCallback<SignInInfo.SignInDetail>() {
            override fun onResponse(result: Result<SignInInfo.SignInDetail>) {
                ProgressBarHelper.dismiss(mThis)
                // A null data object and a null signTime are both treated as not signed in, which
                // lets bindData assume signTime is non-null.
                if (result.data?.signTime == null) {
                    no_sing_in.visibility = View.VISIBLE
                } else {
                    bindData(result.data!!)
                }
            }

            // After the error toast the screen closes, so no half-filled page is left showing.
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(data: SignInInfo.SignInDetail) {
        // The flags are checked in this order and the first one equal to 1 wins. For example,
        // trueDate=1 with falseDate=1 shows 正常. If no flag is set, the badge gets the same 异常
        // styling as falseDate.
        if (data.trueDate == 1) {
            status.text = "正常"
            status.setTextColorResource(R.color.O)
            status.setBackgroundResource(R.drawable.sp_bg_w1)
        } else if (data.falseDate == 1) {
            status.text = "异常"
            status.setTextColorResource(R.color.T)
            status.setBackgroundResource(R.drawable.sp_bg_w2)
        } else if (data.waitDate == 1) {
            status.text = "待审核"
            status.setTextColorResource(R.color.RS)
            status.setBackgroundResource(R.drawable.sp_bg_w3)
        } else if (data.noSignDate == 1) {
            status.text = "未签到"
            status.setTextColorResource(R.color.U)
            status.setBackgroundResource(R.drawable.sp_bg_w4)
        } else {
            status.text = "异常"
            status.setTextColorResource(R.color.T)
            status.setBackgroundResource(R.drawable.sp_bg_w2)
        }
        date.text = TimeUtils.millis2String(data.signTime!!, SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()))
        time.text = TimeUtils.millis2String(data.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))
        // For type 2 the time is shown in time2 and the original time view is hidden.
        if (data.type == 2) {
            time.visibility = View.GONE
            time2.text = TimeUtils.millis2String(data.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))
        }
        // The address is written only when district and street are both non-blank; otherwise the
        // view keeps its layout text.
        if (!data.district.isTrimEmpty() && !data.street.isTrimEmpty()) {
            address.text = "${data.province}${data.city}${data.district}${data.street}"
        }
        task_name.text = data.taskName
        // Types 1 and 3 show the map and types 2 and 3 show the photo, so type 3 shows both. These
        // branches need lat and lng to be non-null.
        if (data.type == 1 || data.type == 3) {
            map.visibility=View.VISIBLE
            map.showZoomControls(false)
            map.showScaleControl(false)
            // With gestures and the controls turned off, the map stays a fixed view of the marker.
            map.map.uiSettings.setAllGesturesEnabled(false)
            map.map.addOverlay(MarkerOptions().position(LatLng(data.lat!!, data.lng!!))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1)))
            // The camera centres on the marker's point at zoom 16. This local status hides the
            // status view within this block.
            val status = MapStatus.Builder()
                    .zoom(16.0f)
                    .target(LatLng(data.lat!!, data.lng!!))
                    .build()
            val statusUpdate = MapStatusUpdateFactory.newMapStatus(status)
            map.map.setMapStatus(statusUpdate)
        }
        if (data.type == 2 || data.type == 3) {
            img.visibility=View.VISIBLE
            // A null picUrls becomes an empty string before the URL is built.
            Glide.with(mThis).load(UrlUtil.getImageUrl(data.picUrls ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f))))
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(img)
            // Tapping the photo opens a full-screen preview of the same image URL.
            img.onClick {
                PictureSelectorHelper.preview(mThis, arrayListOf(LocalMedia(UrlUtil.getImageUrl(data.picUrls), 0, PictureMimeType.ofImage(), ".JPEG")))
            }
        }
    }
    /**
     * The map view is told of each lifecycle step so it can pause, resume and release itself along
     * with the activity.
     */
    override fun onResume() {
        super.onResume()
        map?.onResume()
    }
    override fun onPause() {
        super.onPause()
        map?.onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }
    companion object {
        /**
         * These extra keys must match the ones read in onCreate.
         */
        fun start(taskId: Long, time: Long) {
            ActivityUtils.startActivity(bundleOf("taskId" to taskId, "time" to time), StudentSignInDetailActivity::class.java)
        }
    }
}
