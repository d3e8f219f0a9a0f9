/*
 * Runs a student's sign-in for one task, where a task can ask for a location, a photo or both.
 * onCreate fetches the task detail and then the sign-in way, and bindData lays out the screen from
 * the sign-in type and from whether the student has already signed in. The location path runs
 * initMap, then startLocate, and MyLocationListener fills currentLocation and addressDetail. The
 * photo path opens the camera, and onActivityResult uploads the picture into uploadImg. The sign
 * button reads all three of those fields, may ask the server about the address binding first, and
 * then calls signIn. mLocationClient exists only after initMap has run.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

class StudentSignInActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Address from the last location fix, null until the listener fires. signIn sends its
     * province, city, district and street, each null when this is null.
     */
    var addressDetail: com.baidu.location.Address? = null

    /**
     * Latest fix in bd09ll coordinates, null until the first callback. In that case
     * checkFirstSignBind and signIn send null coordinates.
     */
    var currentLocation: LatLng? = null

    /**
     * Holds the last successful photo upload. A trim-empty id means no photo, and the delete
     * button sets id and resPath back to null.
     */
    var uploadImg: UploadResource = UploadResource()

    /**
     * Kept in a field so onDestroy can unregister the same instance that initMap registered.
     */
    private var mLocationListener: MyLocationListener? = null

    private lateinit var logFile: File

    /**
     * Initialized only in initMap, which runs only for the LOCATION and ALL types. Any startLocate
     * call before that throws UninitializedPropertyAccessException, so onDestroy checks
     * isInitialized first.
     */
    lateinit var mLocationClient: LocationClient

    /**
     * Refreshes the HH:mm clock. ACTION_TIME_TICK is a system broadcast sent once a minute and can
     * only be received through a runtime registration. That registration happens only in
     * bindData's not-yet-signed branch.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_TIME_TICK) {
                val signInTime: TextView = findViewById(R.id.sign_in_time)
                signInTime.text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_sign_in)

        // Each launch gets a new log name built from the current millis under the external storage
        // root. createFileByDeleteOldFile replaces any file already at that path.
        logFile = File(Environment.getExternalStorageDirectory(), "XiYou/SignInLog${System.currentTimeMillis()}.log")
        FileUtils.createFileByDeleteOldFile(logFile)

        // The id is -1 when the extra is missing. It is reused for both requests and as the upload
        // bizId.
        val id = intent.getLongExtra("id", -1)
        // The spinner is dismissed later by whichever path finishes setup: the already-signed
        // branch, the photo-only branch, the location listener or a failure here.
        ProgressBarHelper.show(mThis)

        // The sign-in way is requested only after the task detail succeeds. A failure in either
        // request shows the message and closes the screen.
        Si.service.studentTaskDetail(id).enqueue(object : ResultCallback<StudentTaskResponse>() {
            override fun onResponse(taskResult: Result<StudentTaskResponse>) {
                Si.service.getSignWay(id).enqueue(object : ResultCallback<SignInWay>() {
                    override fun onResponse(result: Result<SignInWay>) {
                        val response = taskResult.data!!
                        // The third argument is true when the launching intent has no "sign" extra
                        // or carries -1, and true selects bindData's read-only already-signed
                        // display.
                        bindData(response, result.data!!, intent.getIntExtra("sign", -1) == -1)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    /**
     * Appends by reading the whole file, adding a newline, a timestamp, ">>>" and the message,
     * then rewriting everything. log("x") adds "\n<time>>>>x", so each call costs more as the file
     * grows.
     */
    private fun log(log: String) {
        var oldLog= FileIOUtils.readFile2String(logFile)
        oldLog += "\n"
        oldLog += "${TimeUtils.millis2String(System.currentTimeMillis())}>>>$log"
        FileIOUtils.writeFileFromString(logFile, oldLog)
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: StudentTaskResponse, signInfo: SignInWay, alreadySignIn: Boolean) {
        val name: TextView = findViewById(R.id.name)
        name.text = data.detail.title

        if (signInfo.type == SignInWayType.LOCATION.type || signInfo.type == SignInWayType.ALL.type) {
            // The refresh button restarts locating. Its handler can only run after the click, by
            // which time initMap on the next line has created mLocationClient.
            StudentActionBarHelper.init(mThis, "签到", "刷新", View.OnClickListener {
                startLocate()
            })
            initMap()
            findViewById<LinearLayout>(R.id.location_container).visibility = View.VISIBLE

        } else {
            StudentActionBarHelper.init(mThis, "签到")
        }

        if (signInfo.type == SignInWayType.PHOTO.type || signInfo.type == SignInWayType.ALL.type) {
            findViewById<LinearLayout>(R.id.photo_container).visibility = View.VISIBLE
        }

        // This branch needs signTime to be non-null because of the !!. It disables the sign
        // button, shows the stored location and photo instead of live ones, and dismisses the
        // spinner itself because no locating starts.
        if (alreadySignIn) {
            // 已经签到过
            StudentActionBarHelper.hideTxtBtn(mThis)

            // signTime is taken as epoch millis and formatted with the device's default locale.
            findViewById<TextView>(R.id.date).text = TimeUtils.millis2String(signInfo.signTime!!, SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()))
            findViewById<TextView>(R.id.sign_in_time).text = TimeUtils.millis2String(signInfo.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))

            findViewById<TextView>(R.id.sign_in_txt).text = "今日你已签到"
            findViewById<LinearLayout>(R.id.sign_in).isEnabled = false

            if (signInfo.type == SignInWayType.LOCATION.type || signInfo.type == SignInWayType.ALL.type) {
                showSignInLocation(signInfo)
            }

            if (signInfo.type == SignInWayType.PHOTO.type || signInfo.type == SignInWayType.ALL.type) {
                showSignInPhoto(signInfo)
            }
            ProgressBarHelper.dismiss(mThis)
        } else {
            //还没有签到
            findViewById<TextView>(R.id.date).text = TimeUtils.getNowString(SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()))
            findViewById<TextView>(R.id.sign_in_time).text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))

            val timeTickIntentFilter = IntentFilter()
            timeTickIntentFilter.addAction(Intent.ACTION_TIME_TICK)
            registerReceiver(receiver, timeTickIntentFilter)

            // needLocation and needPhoto are read later by the sign button's click lambda, so they
            // are fixed when bindData runs.
            var needLocation = false
            if (signInfo.type == SignInWayType.LOCATION.type || signInfo.type == SignInWayType.ALL.type) {
                // If all four permissions are already held, locating starts now. Otherwise
                // onRequestPermissionsResult starts it once every permission is granted. Either
                // way the spinner stays up until the listener's first fix.
                if (hasPermission()) {
                    startLocate()
                } else {
                    requestPermission()
                }
                needLocation = true
            }
            var needPhoto = false
            if (signInfo.type == SignInWayType.PHOTO.type || signInfo.type == SignInWayType.ALL.type) {
                needPhoto = true
                findViewById<ImageView>(R.id.img).onClick {
                    PictureSelectorHelper.startCamera(mThis)
                }
                // With photo only, nothing asynchronous is pending, so the spinner is dismissed
                // here. When location is also needed, the listener dismisses it.
                if (!needLocation) {
                    ProgressBarHelper.dismiss(mThis)
                }
            }
            // A required photo blocks signing until an upload id exists. With location, the server
            // is asked about the address binding using the current coordinates as strings, and its
            // reply picks a dialog or a direct sign-in. Without location, signIn runs with no
            // status and no name.
            findViewById<LinearLayout>(R.id.sign_in).onClick {
                if (needPhoto && uploadImg.id.isTrimEmpty()) {
                    ToastUtils.showShort("请拍摄照片后再签到")
                } else {
                    if (needLocation) {
                        ProgressBarHelper.show(mThis)
                        Si.service.checkFirstSignBind(data.detail.id, currentLocation?.latitude?.toString(), currentLocation?.longitude?.toString()).enqueue(object : ResultCallback<Int>() {
                            override fun onResponse(result: Result<Int>) {
                                // The spinner is dismissed before branching. Any reply other than
                                // 0, -1 or 1, including null, matches no branch, so nothing more
                                // happens and the user can tap again.
                                ProgressBarHelper.dismiss(mThis)
                                // 0否 -1是学生未绑定,地址不同   1是 首次签到或者绑定地址
                                when (result.data) {
                                    0 -> {
                                        // Reply 0 shows a dialog that can only end in cancelling
                                        // or in signing in with a new address name. It cannot be
                                        // dismissed by touching outside.
                                        val view = layoutInflater.inflate(R.layout.dialog_no_address, null, false)
                                        val dialog = AlertDialog.Builder(mThis).setView(view).show()
                                        dialog.setCanceledOnTouchOutside(false)
                                        // The transparent window background lets the inflated
                                        // layout's own shape show instead of the dialog's default
                                        // frame.
                                        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        view.findViewById<ImageView>(R.id.pageClose).onClick {
                                            dialog.dismiss()
                                        }
                                        view.findViewById<TextView>(R.id.cancel).onClick {
                                            dialog.dismiss()
                                        }
                                        // A two-step button. The first tap reveals the name field,
                                        // relabels the button and replaces its own click handler,
                                        // so the second tap validates the name and signs in with
                                        // status 0 and that name.
                                        view.findViewById<TextView>(R.id.save).onClick {
                                            val et = view.findViewById<EditText>(R.id.address_name)
                                            et.visibility = View.VISIBLE
                                            view.findViewById<TextView>(R.id.save).text = "继续"
                                            view.findViewById<TextView>(R.id.save).onClick {
                                                if (et.text.toString().isTrimEmpty()) {
                                                    ToastUtils.showShort("请输入新添加地址的名称")
                                                } else {
                                                    dialog.dismiss()
                                                    signIn(data, signInfo, result.data, et.text.toString(), "签到并添加地址成功")
                                                }
                                            }
                                        }
                                    }
                                    -1 -> {
                                        // 不同地址
                                        val view = layoutInflater.inflate(R.layout.dialog_wrong_address, null, false)
                                        // Reply -1 offers either a forced sign-in without a name
                                        // or the same two-step add-address flow as reply 0.
                                        val dialog = AlertDialog.Builder(mThis).setView(view).show()
                                        dialog.setCanceledOnTouchOutside(false)
                                        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        view.findViewById<ImageView>(R.id.n_close).onClick {
                                            dialog.dismiss()
                                        }
                                        view.findViewById<TextView>(R.id.n_cancel).onClick {
                                            dialog.dismiss()
                                        }
                                        view.findViewById<TextView>(R.id.n_force_sign_in).onClick {
                                            dialog.dismiss()
                                            // The forced path passes status -1 and leaves signName
                                            // null.
                                            signIn(data, signInfo, result.data, toast = "签到成功")
                                        }
                                        view.findViewById<TextView>(R.id.n_save).onClick {
                                            // Choosing to add an address hides the force option,
                                            // so the dialog can then only cancel or sign in with a
                                            // name.
                                            view.findViewById<TextView>(R.id.n_force_sign_in).visibility = View.GONE
                                            val et = view.findViewById<EditText>(R.id.n_address_name)
                                            et.visibility = View.VISIBLE
                                            view.findViewById<TextView>(R.id.n_save).text = "继续"
                                            view.findViewById<TextView>(R.id.n_save).onClick {
                                                if (et.text.toString().isTrimEmpty()) {
                                                    ToastUtils.showShort("请输入新添加地址的名称")
                                                } else {
                                                    dialog.dismiss()
                                                    signIn(data, signInfo, result.data, et.text.toString(), "签到并添加地址成功")
                                                }
                                            }
                                        }
                                    }
                                    1 -> {
                                        // Reply 1 signs in directly with status 1 and no dialog.
                                        signIn(data, signInfo, result.data, toast = "签到成功")
                                        ProgressBarHelper.show(mThis)
                                    }
                                }
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(mThis)
                            }
                        })
                    } else {
                        signIn(data, signInfo, toast = "签到成功")
                    }
                }
            }
        }
    }

    /**
     * Sends the task id, coordinates, device id, status, type, address parts, device model,
     * "Android", the OS release, the upload id and path, and the name, with null for anything not
     * collected. On success it shows the toast, posts SignInEvent on the default EventBus and
     * closes. On failure it shows a long toast and stays open, so the user can try again.
     */
    fun signIn(
            data: StudentTaskResponse,
            signInfo: SignInWay,
            signStatus: Int? = null,
            signName: String? = null,
            toast: String
    ) {
        ProgressBarHelper.show(mThis)
        Si.service.signIn(
                data.detail.id, currentLocation?.latitude,
                currentLocation?.longitude, DeviceUUID(mThis).uniqueID,
                signStatus,
                signInfo.type,
                addressDetail?.province, addressDetail?.city, addressDetail?.district, addressDetail?.street,
                DeviceUtils.getModel(), "Android", Build.VERSION.RELEASE, uploadImg.id, uploadImg.resPath, signName).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort(toast)
                ProgressBarHelper.dismiss(mThis)
                // The event is posted before finish, so subscribers see it while this screen is
                // still closing.
                EventBus.getDefault().post(SignInEvent())
                finish()
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showLong(msg)
                ProgressBarHelper.dismiss(mThis)
            }
        })
    }

    /**
     * Loads the stored picture through UrlUtil.getImageUrl, passing an empty string when picUrls
     * is null, center-cropped with 5dp rounded corners. Tapping the image previews the same URL
     * wrapped as a single LocalMedia.
     */
    private fun showSignInPhoto(signInfo: SignInWay) {
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.bg_ph)
                .transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))
        val options = DrawableTransitionOptions().crossFade()
        Glide.with(mThis).load(UrlUtil.getImageUrl(signInfo.picUrls.orEmpty()))
                .apply(requestOptions)
                .transition(options)
                .into(findViewById(R.id.img))

        findViewById<ImageView>(R.id.img).onClick {
            val medias = LocalMedia(UrlUtil.getImageUrl(signInfo.picUrls.orEmpty()), 0, PictureMimeType.ofImage(), ".JPEG")
            PictureSelectorHelper.preview(mThis, arrayListOf(medias))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showSignInLocation(signInfo: SignInWay) {
        findViewById<MapView>(R.id.map).map.clear()
        val latLng = LatLng(signInfo.lat ?: 0.0, signInfo.lng ?: 0.0)
        val options = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1))
        findViewById<MapView>(R.id.map).map.addOverlay(options)
        findViewById<MapView>(R.id.map).map.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng))

        val text = String.format("%s%s%s%s", signInfo.province ?: "", signInfo.city ?: "", signInfo.district ?: "", signInfo.street ?: "")
        findViewById<TextView>(R.id.location_address).text = text
    }

    private fun initMap() {
        // Zoom controls, the scale bar and all gestures are turned off, so the map is a fixed
        // preview at zoom 17 that moves only through animateMapStatus calls.
        findViewById<MapView>(R.id.map).visibility = View.VISIBLE
        findViewById<MapView>(R.id.map).showZoomControls(false)
        findViewById<MapView>(R.id.map).showScaleControl(false)
        findViewById<MapView>(R.id.map).map.uiSettings.setAllGesturesEnabled(false)
        val zoomBuilder = MapStatus.Builder().zoom(17F).build()
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(zoomBuilder)
        findViewById<MapView>(R.id.map).map.setMapStatus(mapStatusUpdate)
        // 初始化定位
        mLocationClient = LocationClient(applicationContext)
        mLocationListener = MyLocationListener()
        mLocationClient.registerLocationListener(mLocationListener) //注册监听函数

        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        option.setOpenGps(true)//设置是否使用gps
        // A 1000 ms interval, although the listener stops the client after its first callback, so
        // each start yields one update.
        option.setScanSpan(1000)//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true)//设置是否需要地址信息
        option.setIgnoreKillProcess(true)//设置stop时不杀死定位进程
        mLocationClient.setLocOption(option)
    }

    /**
     *@describe 申请权限
     */
    private fun requestPermission() {
        // Asks for all four permissions in one request. The answer arrives in
        // onRequestPermissionsResult, which does not check the request code.
        ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
                , 666
        )
    }

    /**
     *@describe 是否具备权限
     */
    private fun hasPermission(): Boolean {
        // True only when all four are granted. A single missing permission sends bindData to
        // requestPermission, which asks for all four again.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only RESULT_OK is handled, and the request code is not checked. The first selected item is
     * uploaded as multipart "file" with bizKey "PHOTO_FOR_SIGN" and bizId taken from the intent's
     * "id".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val list = PictureSelector.obtainMultipleResult(data)
        // The compressed copy is uploaded, while the preview on success loads the item's original
        // path.
        val file = File(list[0].compressPath)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val bizKey = RequestBody.create(MediaType.parse("multipart/form-data"), "PHOTO_FOR_SIGN")
        val bizId = RequestBody.create(MediaType.parse("multipart/form-data"), intent.getLongExtra("id", -1).toString())
        ProgressBarHelper.show(mThis)
        Si.service.upload(bizKey, bizId, body).enqueue(object : ResultCallback<UploadResource>() {
            override fun onResponse(result: Result<UploadResource>) {
                // On success the upload is stored here, and the sign button checks uploadImg.id
                // before allowing photo sign-ins.
                uploadImg = result.data!!
                ProgressBarHelper.dismiss(mThis)
                val requestOptions = RequestOptions()
                        .placeholder(R.drawable.bg_ph)
                        .transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))
                val options = DrawableTransitionOptions().crossFade()
                Glide.with(mThis).load(File(list[0].path))
                        .apply(requestOptions)
                        .transition(options)
                        .into(findViewById(R.id.img))
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img).onClick {
                    PictureSelectorHelper.preview(mThis, list)
                }
                // Delete clears the upload so the sign button rejects again. It restores the
                // placeholder, hides itself and rebinds the image tap to the camera instead of the
                // preview.
                findViewById<ImageView>(R.id.delete).onClick {
                    uploadImg.id = null
                    uploadImg.resPath = null
                    findViewById<ImageView>(R.id.img).setImageResource(R.drawable.bg_d1)
                    it.visibility = View.GONE
                    findViewById<ImageView>(R.id.img).onClick {
                        PictureSelectorHelper.startCamera(mThis)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // An empty grantResults array closes nothing and starts nothing, which leaves the spinner
        // from onCreate showing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied entry in grantResults closes the screen. Location starts once only when all
        // are granted.
        if (grantResults.isNotEmpty()) {
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止定位权限将无法使用,请到设置里手动开启")
                finish()
            } else {
                startLocate()
            }
        }
    }

    /* 开始定位 */
    private fun startLocate() {
        // Requires initMap to have run first, because mLocationClient is lateinit and is created
        // only there.
        mLocationClient.start()
    }

    /**
     *@describe 定位监听
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * Handles one fix and then stops the client. It stores the position and address, redraws
         * the marker and address line, and dismisses the spinner. The map and text update even
         * when locType reports a failure, and only a toast marks that case.
         */
        @SuppressLint("SetTextI18n")
        override fun onReceiveLocation(location: BDLocation) {
            currentLocation = LatLng(location.latitude, location.longitude)
            mLocationClient.stop()
            /*
              获取定位结果相关信息
             */
            addressDetail = location.address

            findViewById<MapView>(R.id.map).map.clear()
            val latLng = currentLocation
            val options = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1))
            findViewById<MapView>(R.id.map).map.addOverlay(options)
            findViewById<MapView>(R.id.map).map.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
            val address = String.format("%s%s%s%s", addressDetail?.province
                    ?: "", addressDetail?.city ?: "", addressDetail?.district
                    ?: "", addressDetail?.street ?: "")
            findViewById<TextView>(R.id.location_address).text = address

            // 61, 66 and 161 are treated as success and show nothing. Any other code shows a toast
            // that includes the number.
            when (location.locType) {
                61, 66, 161 -> {
                    // 定位成功的结果码
                }
                else -> {
                    ToastUtils.showShort("定位失败,错误代码[${location.locType}]")
                }
            }
            ProgressBarHelper.dismiss(mThis)
        }
    }

    override fun onResume() {
        super.onResume()
        // MapView needs the activity's resume and pause forwarded to it, so these overrides pass
        // them through.
        findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The client exists only for location types, so it is released only when initialized.
        if (::mLocationClient.isInitialized) {
            mLocationClient.unRegisterLocationListener(mLocationListener)
            mLocationClient.stop()
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens in the already-signed branch or when bindData never ran. The
        // empty catch swallows that.
        try {
            findViewById<MapView>(R.id.map).onDestroy()
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }
}
