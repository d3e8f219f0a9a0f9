/*
 * Shows one student's sign-in record to a teacher and, depending on the record's requestStatus,
 * offers a dialog that resolves it. start packs the record and a query date into the launch
 * bundle, and onCreate reads them back. onCreate first picks a title and an action button by
 * requestStatus, then fills in the name, number, class, sign-in method, location, photo, result
 * text and time. Dialog buttons send handleError or handlePhoto requests. On success the callback
 * hides the progress bar, shows a toast, posts a HandleError or HandlePhoto event on EventBus and
 * closes the screen. showAddress and showPhoto fill their containers, and tapping them opens the
 * map or a photo preview.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.HandleError
import com.lantabex.android.xiyou.teacher.HandlePhoto
import com.lantabex.android.xiyou.teacher.Location
import com.lantabex.android.xiyou.teacher.MapActivity
import com.lantabex.android.xiyou.teacher.SignInStudent
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageResource

/**
 * Expects the KEY_DATA extra to hold a SignInStudent; the KEY_TIME extra is read only when
 * requestStatus is -2.
 */
class TeacherSignInStudentDetailActivity : BaseActivity() {
    companion object {
        /**
         * A null record returns silently, so launches through this method keep onCreate's non-null
         * cast valid. queryTime is compared in onCreate with today's date in yyyy-MM-dd form, so
         * it only counts as today when it uses that same pattern.
         */
        fun start(detail: SignInStudent?, queryTime: String) {
            if (detail == null) return
            ActivityUtils.startActivity(org.jetbrains.anko.bundleOf(Pair("KEY_DATA", detail),Pair("KEY_TIME",queryTime)), TeacherSignInStudentDetailActivity::class.java)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_signin_student_detail)
        // The cast throws if the extra is missing or of another type, and every branch below reads
        // this record.
        val detail = intent.getSerializableExtra("KEY_DATA") as SignInStudent


        // requestStatus decides the title, which action button appears and what its dialog sends.
        // Values other than -1, 4, 1, 2 and -2 skip this whole block and show only the shared
        // fields below.
        if (detail.requestStatus == -1) {
            //异常
            StudentActionBarHelper.init(mThis,"异常详情")
            // Both dialog buttons share this callback. On success it posts HandleError carrying
            // the record, so EventBus subscribers can react, then finishes this activity; on
            // failure the screen stays open with the server message.
            val yesOfResponse = object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("操作成功")
                    EventBus.getDefault().post(HandleError(detail))
                    finish()
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort(msg)
                }
            }

            // Captured by both button handlers, and each one assigns it just before sending, so a
            // value from an earlier click is never reused.
            var status = 0
            findViewById<LinearLayout>(R.id.handleErrorBtn).visibility=View.VISIBLE
            // Each tap inflates a fresh dialog view, so the button listeners are attached anew
            // every time the dialog opens.
            findViewById<LinearLayout>(R.id.handleErrorBtn).onClick{

                val dialogView =  layoutInflater.inflate(R.layout.dialog_handle_error, null, false)
                val dialog = AlertDialog.Builder(mThis).setView(dialogView).show()
                dialog.setCanceledOnTouchOutside(true)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                dialogView.findViewById<TextView>(R.id.okBtn).onClick {
                    ProgressBarHelper.show(mThis)
                    // The code depends on whether the record itself is unsigned: status -2 sends 3
                    // from this button, anything else sends 2. The no button pairs them as 4 and
                    // 1. The when block further down labels 2 or 3 as handled and accepted, and 1
                    // or 4 as handled and not accepted.
                    status = if (detail.status != -2) {
                        2
                    } else {
                        3
                    }
                    Si.getService().handleError(detail.id,status).enqueue(yesOfResponse)
                    dialog.dismiss()
                }

                // Example: a record with status -1 sends 1 from here and 2 from okBtn; a record
                // with status -2 sends 4 here and 3 there.
                dialogView.findViewById<TextView>(R.id.noBtn).onClick {
                    status = if (detail.status != -2) {
                        1
                    } else {
                        4
                    }

                    Si.getService().handleError(detail.id,status).enqueue(yesOfResponse)
                    dialog.dismiss()
                }

                // Closing only dismisses the dialog and sends no request.
                dialogView.findViewById<ImageView>(R.id.pageClose).onClick {
                    dialog.dismiss()
                }
            }


        } else if (detail.requestStatus == 4) {
            //待审核
            StudentActionBarHelper.init(mThis,"待审核详情")
            // Photo review is offered only for records waiting for review, requestStatus 4.
            findViewById<LinearLayout>(R.id.handleApproveBtn).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.handleApproveBtn).onClick {

                val dialogView =  layoutInflater.inflate(R.layout.dialog_handle_approve, null, false)
                val dialog = AlertDialog.Builder(mThis).setView(dialogView).show()
                dialog.setCanceledOnTouchOutside(true)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Success posts HandlePhoto rather than HandleError, so subscribers can tell a
                // photo review apart from a resolved exception.
                val callBack = object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("操作成功")
                        EventBus.getDefault().post(HandlePhoto(detail))
                        finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort(msg)
                    }
                }

                dialogView.findViewById<ImageView>(R.id.closeBtn).onClick {
               dialog.dismiss()
                }


                // Approval sends audit value 1 together with whatever the reason field holds,
                // which may be empty.
                dialogView.findViewById<TextView>(R.id.passBtn).onClick {
                    ProgressBarHelper.show(mThis)
                    Si.getService().handlePhoto(detail.id,1,dialogView.findViewById<EditText>(R.id.reasonEdt).text.toString())
                        .enqueue(callBack)
                    dialog.dismiss()
                }

                dialogView.findViewById<TextView>(R.id.noPassBtn).onClick {

                    // Rejection can take two taps. While the reason field is not shown, a tap only
                    // reveals it; once it is shown, the next tap sends -1 with the entered text
                    // and closes the dialog.
                    if (!dialogView.findViewById<EditText>(R.id.reasonEdt).isShown) {
                        //原因输入框隐藏时先显示出来
                        dialogView.findViewById<EditText>(R.id.reasonEdt).visibility = View.VISIBLE
                    }else{
                        ProgressBarHelper.show(mThis)

                        Si.getService().handlePhoto(detail.id,-1,dialogView.findViewById<EditText>(R.id.reasonEdt).text.toString())
                            .enqueue(callBack)
                        dialog.dismiss()
                    }

                }
            }
        } else if (detail.requestStatus == 1) {
            //正常
            StudentActionBarHelper.init(mThis,"正常详情")
        } else if (detail.requestStatus == 2) {
            //已处理
            StudentActionBarHelper.init(mThis,"已处理详情")
            // Handled records hide the sign-status section.
            findViewById<LinearLayout>(R.id.signStatusContainer).visibility=View.GONE
        } else if (detail.requestStatus == -2) {
            //未签到
            StudentActionBarHelper.init(mThis,"未签到详情")
            // Unsigned records hide the time section.
            findViewById<LinearLayout>(R.id.timeContainer).visibility=View.GONE
            val queryTime = intent.getStringExtra("KEY_TIME")
            // Today's date in the device locale as yyyy-MM-dd. A null queryTime never equals it,
            // so a missing extra also counts as a past date and shows the button.
            val currentDate =  SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            if (queryTime != currentDate) {
                //历史记录才显示,且显示处理按钮

                val yesOfResponse = object : ResultCallback<Any>() {
                    override fun onResponse(result: Result<Any>) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("操作成功")
                        EventBus.getDefault().post(HandleError(detail))
                        finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort(msg)
                    }
                }

                var status = 0
                findViewById<LinearLayout>(R.id.handleErrorBtn).visibility=View.VISIBLE
                // Reuses the exception dialog layout with a different button label and prompt, and
                // sends the same status codes by the same rule as the exception branch.
                findViewById<TextView>(R.id.handleErrorBtnTxt).text="处理"
                findViewById<LinearLayout>(R.id.handleErrorBtn).onClick{

                    val dialogView =  layoutInflater.inflate(R.layout.dialog_handle_error, null, false)
                    dialogView.findViewById<TextView>(R.id.errorMsgTxt).text="选择将未签到情况处理为："
                    val dialog = AlertDialog.Builder(mThis).setView(dialogView).show()
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    dialogView.findViewById<TextView>(R.id.okBtn).onClick {
                        ProgressBarHelper.show(mThis)
                        status = if (detail.status != -2) {
                            2
                        } else {
                            3
                        }

                        Si.getService().handleError(detail.id,status).enqueue(yesOfResponse)
                        dialog.dismiss()
                    }

                    dialogView.findViewById<TextView>(R.id.noBtn).onClick {
                        status = if (detail.status != -2) {
                            1
                        } else {
                            4
                        }

                        Si.getService().handleError(detail.id,status).enqueue(yesOfResponse)
                        dialog.dismiss()
                    }

                    dialogView.findViewById<ImageView>(R.id.pageClose).onClick {
                        dialog.dismiss()
                    }
                }
            }


        }
        // These shared fields are filled for every requestStatus.
        findViewById<TextView>(R.id.nameTxt).text=detail.username

        findViewById<TextView>(R.id.numberTxt).text=detail.sid

        findViewById<TextView>(R.id.clazzTxt).text=detail.className


        //考勤方式，1为定位签到， 2为拍照签到，3为定位+拍照
        if (detail.type == 1) {
            // resultIndexTxt numbers the result section: 2 for unsigned records, 4 otherwise.
            findViewById<TextView>(R.id.wayTxt).text = "定位"
            //没签到说签到状态这块为标题
            if(detail.requestStatus == -2) {
                findViewById<TextView>(R.id.resultIndexTxt).text="2"
            }else {
                findViewById<TextView>(R.id.resultIndexTxt).text="4"
            }
            showAddress(detail)
            // Only status 0 and -1 get a location label here. Any other status leaves resultTxt to
            // the when block below or to the layout's default text.
            if (detail.status == 0) {
                findViewById<TextView>(R.id.resultTxt).text = "定位正常"
            }else if (detail.status == -1) {
                findViewById<TextView>(R.id.resultTxt).text = "定位异常"
            }
        }
        else if (detail.type == 2) {
            findViewById<TextView>(R.id.wayTxt).text = "拍照"
            // Photo records number the photo section 3 and the result section 4.
            findViewById<TextView>(R.id.signImgIndexTxt).text="3"
            findViewById<TextView>(R.id.resultIndexTxt).text="4"
            showPhoto(detail)
            // A null auditStatus shows the same exception label as -1. Values other than null, 1,
            // -1 and 0 leave the text unset here.
            if(detail.auditStatus == null) {
                findViewById<TextView>(R.id.resultTxt).text = "拍照异常"
            }else  {
               // 0 未审核，1审核通过，-1 审核不通过
                if (detail.auditStatus == 1) {
                    findViewById<TextView>(R.id.resultTxt).text = "拍照正常"
                } else if (detail.auditStatus == -1) {
                    findViewById<TextView>(R.id.resultTxt).text = "拍照异常"
                }  else if (detail.auditStatus == 0) {
                    findViewById<TextView>(R.id.resultTxt).text = "拍照待审核"
                }
            }

        }
        else if (detail.type == 3) {
            // Shows both the photo and the address blocks; each hides itself when its own data is
            // missing.
            findViewById<TextView>(R.id.wayTxt).text = "定位+拍照"
            showPhoto(detail)
            showAddress(detail)
            // Each pairing of location status 0 or -1 with audit status 1, 0 or -1 gets its own
            // label. Both failed-audit cases also hide handleErrorBtn, even if the requestStatus
            // branch above made it visible.
            if ((detail.status == 0) && (detail.auditStatus == 1)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位正常,拍照审核通过"
            } else if ((detail.status == 0) && (detail.auditStatus == 0)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位正常,拍照待审核"
            } else if ((detail.status == 0) && (detail.auditStatus == -1)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位正常,拍照审核不通过"
                findViewById<LinearLayout>(R.id.handleErrorBtn).visibility=View.GONE
            } else if ((detail.status == -1) && (detail.auditStatus == 1)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位异常,拍照审核通过"
            } else if ((detail.status == -1) && (detail.auditStatus == 0)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位异常,拍照待审核"
            } else if ((detail.status == -1) && (detail.auditStatus == -1)) {
                findViewById<TextView>(R.id.resultTxt).text = "定位异常,拍照审核不通过"
                findViewById<LinearLayout>(R.id.handleErrorBtn).visibility=View.GONE
            }
            //未签到单独改变序号
            if (detail.requestStatus == -2) {
            // Unsigned records get result index 2 here as well. Other combined records keep the
            // index from the layout.
            findViewById<TextView>(R.id.resultIndexTxt).text="2"
            }

        }
       // Runs after the type block, so for status -2 and 1 to 4 its label replaces the one chosen
       // there. Example: a type 2 record with auditStatus 1 and status 3 first gets the
       // normal-photo label, then the handled-and-accepted label. Status -2 also hides the photo
       // and address containers, even after showPhoto or showAddress made them visible.
       when(detail.status) {
           -2 -> {
               findViewById<TextView>(R.id.resultTxt).text = "未签到"
               findViewById<LinearLayout>(R.id.signImgContainer).visibility=View.GONE
               findViewById<LinearLayout>(R.id.addressContainer).visibility=View.GONE
           }


        1,4->{
            findViewById<TextView>(R.id.resultTxt).text = "已处理不认可"
            // The icon is set only for handled statuses. For every other status handleImg keeps
            // its layout image.
            findViewById<ImageView>(R.id.handleImg).imageResource=R.drawable.ic_yichuliburk
        }
        2,3-> {
            findViewById<TextView>(R.id.resultTxt).text = "已处理认可"
            findViewById<ImageView>(R.id.handleImg).imageResource=R.drawable.ic_yichulirenk
        }
        else -> {}
       }

        // signTime is in milliseconds, as passed to TimeUtils.millis2String. When it is null,
        // timeTxt keeps its layout text.
        if(detail.signTime != null) {
        findViewById<TextView>(R.id.timeTxt).text =  TimeUtils.millis2String(detail.signTime!!,SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()))
        }

    }

    /**
     * A null or empty city hides the whole address block and attaches no map link. Otherwise
     * province, city, district and street are joined with no separators.
     */
    @SuppressLint("SetTextI18n")
    private fun showAddress(detail: SignInStudent) {
        if (detail.city.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.addressContainer).visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.addressContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.addressTxt).text =
            "${detail.province}${detail.city}${detail.district}${detail.street}"
        findViewById<LinearLayout>(R.id.addressContainer).setOnClickListener(object :
            View.OnClickListener {
            // Tapping opens MapActivity with the coordinates, signName and the same joined
            // address, wrapped in a Location and passed as a Serializable under the key location.
            override fun onClick(v: View?) {
                val bundle = Bundle()
                val location = Location(
                    detail.lat,
                    detail.lng,
                    detail.signName,
                    "${detail.province}${detail.city}${detail.district}${detail.street}"
                )
                bundle.putSerializable("location", location)
                ActivityUtils.startActivity(bundle, MapActivity::class.java)
            }
        })

    }

    /**
     * Null or empty picUrls hides the photo block. Otherwise the thumbnail loads through Glide,
     * and tapping it previews the same URL built by UrlUtil.getImageUrl.
     */
    private fun showPhoto(detail: SignInStudent) {
        if (detail.picUrls.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.signImgContainer).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.signImgContainer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.signImg).setOnClickListener {
                // The preview gets a single LocalMedia built from the remote URL, with zero
                // duration and the image MIME type.
                val selectList = arrayListOf(LocalMedia(UrlUtil.getImageUrl(detail.picUrls), 0L, PictureMimeType.ofImage(), ".JPEG"))
                PictureSelectorHelper.preview(mThis, selectList)
            }
            // Center-crops the image, then rounds its corners by 5dp converted to pixels for the
            // screen density.
            Glide.with(mThis)
                .load(UrlUtil.getImageUrl(detail.picUrls))
                .apply(
                    RequestOptions().transforms(
                        CenterCrop(), RoundedCorners(
                            ConvertUtils.dp2px(
                                5f
                            )
                        )
                    )
                )
                .into(findViewById<ImageView>(R.id.signImg))
        }

    }

}
