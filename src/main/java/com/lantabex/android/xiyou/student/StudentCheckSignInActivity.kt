/*
 * Shows one check-in task to a student and lets them sign in by location, by photo, or by both,
 * depending on the task's checkWay. onCreate loads the task and the student's own check record one
 * after the other. bindData then sets up the map, location client and reverse geocoder, fills in
 * the texts, and picks a branch by checkWay and by whether the record already has a sign time. A
 * fix goes from MyLocationListener into currentLocation, then through the geocoder callback into
 * addressDetail and the map marker. A photo goes from the camera through onActivityResult into an
 * upload whose result is kept in uploadImg. The sign-in buttons read these shared fields and send
 * them with checkSignIn, and onDestroy releases the client, geocoder, map and tick receiver.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.blankj.utilcode.util.ConvertUtils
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
import com.lantabex.android.xiyou.teacher.Approve
import com.lantabex.android.xiyou.teacher.Inspection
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
import kotlinx.android.synthetic.main.activity_student_sign_in.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements the permission-result callback so that the request made in requestPermission comes
 * back to onRequestPermissionsResult.
 */
class StudentCheckSignInActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Assigned in bindData in the same step as mLocationClient, so it is only read once that
     * client is non-null.
     */
    private lateinit var mLocationListener: MyLocationListener
    /**
     * Stays null until bindData runs, so any earlier start or stop through the safe calls does
     * nothing.
     */
    var mLocationClient: LocationClient? = null
    /**
     * Written by MyLocationListener on each fix and read by the geocoder callback for the marker
     * and by the sign-in buttons for the coordinates.
     */
    var currentLocation: LatLng? = null
    var geoCoder: GeoCoder? = null
    /**
     * Set only when a reverse geocode succeeds; together with currentLocation it decides whether
     * located() lets a location sign-in go ahead.
     */
    var addressDetail: ReverseGeoCodeResult.AddressComponent? = null

    /**
     * Starts with no id, and only a successful upload in onActivityResult fills it; the delete
     * button clears it again, so the photo sign-in guards stay tied to a live upload.
     */
    var uploadImg: UploadResource = UploadResource()

    /**
     * Registered in checkWay branches 1 (unsigned only), 2 and 3; it stays null otherwise, which
     * onDestroy has to tolerate.
     */
    private var receiver: BroadcastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_sign_in)
        // The refresh button restarts the location client for one new fix, because the listener
        // stops the client after each fix; before bindData has run, the client is null and a tap
        // does nothing.
        StudentActionBarHelper.init(mThis, "签到", "刷新", View.OnClickListener {
            mLocationClient?.start()
        })

        // Falls back to -1 when the extra is missing; the same id feeds both requests here and the
        // upload form in onActivityResult.
        val id = intent.getLongExtra("id", -1)
        // This progress bar stays up until a branch in bindData, or the geocoder callback,
        // dismisses it.
        ProgressBarHelper.show(mThis)
        // The two requests are nested so that bindData receives the task and the check record
        // together; if either fails, the screen shows the message and closes.
        Si.service.inspectionDetail(id).enqueue(object : ResultCallback<Inspection>() {
            override fun onResponse(taskResult: Result<Inspection>) {
                Si.service.findMyCheck(id).enqueue(object : ResultCallback<Approve>() {
                    override fun onResponse(signInfo: Result<Approve>) {
                        // The sign flag is -1 when the record already has a sign time and 1
                        // otherwise; for example, a record whose signTime is null gives 1, and
                        // bindData then takes its not-yet-signed paths.
                        val sign = if (signInfo.data?.signTime != null) -1 else 1
                        // Both responses must carry data, even when the student has not signed
                        // yet, or the non-null assertions throw.
                        bindData(taskResult.data!!, sign, signInfo.data!!)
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

    @SuppressLint("SetTextI18n")
    internal fun bindData(taskResult: Inspection, sign: Int, signInfo: Approve) {
        map.showZoomControls(false)// 缩放按钮
        map.showScaleControl(false)// 比例尺
        //设置地图UI控制
        map.map.uiSettings.setAllGesturesEnabled(false)
        // A fixed zoom of 17 is applied before any marker exists; later marker updates only move
        // the centre and keep this zoom.
        val mapStatus = MapStatus.Builder()
                .zoom(17f)
                .build()
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus)
        map.map.setMapStatus(mapStatusUpdate)
        // The client is created here, not in onCreate, so it exists only once both server results
        // have arrived.
        mLocationClient = LocationClient(this)
        //声明LocationClient类
        mLocationListener = MyLocationListener()
        mLocationClient?.registerLocationListener(mLocationListener)
        //注册监听函数
        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        // 可选，设置百度经纬度坐标系格式，默认值gcj02，gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setOpenGps(true)
        // 可选，设置是否使用gps，默认false，使用gps时，可提高定位精准度，同时可能会增加电量消耗
        option.setScanSpan(1000)
        // 可选，设置发起连续定位请求的间隔，需设置1000ms以上才有效,这个时间就是设置你需要获取坐标的频率，1秒就是1000
        option.setIsNeedLocationPoiList(true)
        // 可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedAddress(true) // 可选，设置是否需要地址信息，默认不需要
        mLocationClient?.setLocOption(option)
        //mLocationClient为第二步初始化过的LocationClient对象 需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        //更多LocationClientOption的配置，请参照类参考中LocationClientOption类的详细说明

        geoCoder = GeoCoder.newInstance() // 初始化下地址信息

        // The geocoder and its listener are ready before any start call below, which matters
        // because MyLocationListener dereferences geoCoder as soon as a fix arrives.
        geoCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {}

            @SuppressLint("SetTextI18n")
            override fun onGetReverseGeoCodeResult(geoCodeResult: ReverseGeoCodeResult?) {
                // A failed or empty reverse geocode closes the whole screen, so a location sign-in
                // cannot go ahead without an address.
                if (null != geoCodeResult && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    addressDetail = geoCodeResult.addressDetail
                    // The parts are joined with no separator; for example, province "P", city "C",
                    // district "D" and street "S" give "PCDS".
                    val sAddress = addressDetail!!.province + addressDetail!!.city + addressDetail!!.district + addressDetail!!.street
                    findViewById<TextView>(R.id.location_address).text = sAddress

                    // 加个标注
                    map.map.clear()
                    // currentLocation was stored by the listener before it asked for this reverse
                    // geocode, so the marker sits on the fix that was just resolved.
                    val ooA = MarkerOptions().position(currentLocation).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1))
                    map.map.addOverlay(ooA)
                    val mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLocation)
                    map.map.animateMapStatus(mMapStatusUpdate)
                    // In the unsigned location-only branch, this is where the progress bar from
                    // onCreate is finally dismissed.
                    ProgressBarHelper.dismiss(mThis)
                } else {
                    ToastUtils.showShort("抱歉，未能找到结果")
                    finish()
                }
            }

        })

        // Shows the day of the earlier sign-in when there is one, otherwise today.
        val currentTime = signInfo.signTime ?: System.currentTimeMillis()
        findViewById<TextView>(R.id.date).text = TimeUtils.millis2String(currentTime,
                SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()))

        findViewById<TextView>(R.id.name).text = taskResult.title

        // Starts as the current time; the already-signed branches replace it with the stored sign
        // time.
        findViewById<TextView>(R.id.sign_in_time).text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))

        // checkWay 1 is location only, 2 is photo only, and 3 is both; any other value leaves the
        // layout as it is and dismisses nothing.
        when (taskResult.checkWay) {
            1 -> {
                // 只定位打卡
                findViewById<MapView>(R.id.map).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.location_container).visibility = View.VISIBLE
                // Only an unsigned task asks for a location fix; permission is requested first
                // when it is missing, and a grant starts the client from
                // onRequestPermissionsResult.
                if (sign == 1) {
                    // 说明该任务尚未签到过
                    if (hasPermission()) {
                        mLocationClient?.start()
                    } else {
                        requestPermission()
                    }

                    // ACTION_TIME_TICK arrives once a minute, which keeps the HH:mm label current
                    // while the user has not signed yet.
                    val filter = IntentFilter()
                    filter.addAction(Intent.ACTION_TIME_TICK)
                    receiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            if (intent.action == Intent.ACTION_TIME_TICK) {
                                (this@StudentCheckSignInActivity.findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))
                            }
                        }
                    }
                    // The receiver is stored in a field so that onDestroy can unregister it.
                    registerReceiver(receiver, filter)

                    // A sign-in needs both a fix and a resolved address; otherwise located() shows
                    // a toast and the click is ignored.
                    findViewById<LinearLayout>(R.id.sign_in).onClick {
                        if (!located()) return@onClick
                        ProgressBarHelper.show(mThis)
                        // located() has just confirmed that currentLocation and addressDetail are
                        // non-null, so the assertions hold on this path.
                        Si.service.checkSignIn(taskResult.id, currentLocation!!.latitude, currentLocation!!.longitude,
                                DeviceUUID(mThis).uniqueID, taskResult.taskId.toLong(), taskResult.checkWay,
                                addressDetail!!.province, addressDetail!!.city, addressDetail!!.district,
                                addressDetail!!.street).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("签到成功")
                                ProgressBarHelper.dismiss(mThis)
                                // Success closes the screen; onFailure keeps it open so the user
                                // can tap again.
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showLong(msg)
                                ProgressBarHelper.dismiss(mThis)
                            }
                        })
                    }
                } else {
                    // 说明该任务已经签到过了
                    map.map.clear()
                    // The stored record must carry lat and lng in this signed branch, or the
                    // assertions throw.
                    val signLocation = LatLng(signInfo.lat!!, signInfo.lng!!)
                    val ooA = MarkerOptions().position(signLocation).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1))
                    map.map.addOverlay(ooA)
                    val mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(signLocation)
                    map.map.animateMapStatus(mMapStatusUpdate)
                    (findViewById<TextView>(R.id.location_address)).text = signInfo.province + signInfo.city + signInfo.district + signInfo.street
                    (findViewById<TextView>(R.id.sign_in_txt)).text = "今日你已签到"
                    (findViewById<LinearLayout>(R.id.sign_in)).isEnabled = false
                    // The refresh button is hidden because a signed task shows the stored location
                    // and never asks for a new fix.
                    StudentActionBarHelper.hideTxtBtn(mThis)
                    (findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.millis2String(signInfo.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))
                    ProgressBarHelper.dismiss(mThis)
                }
            }
            2 -> {
                // 只拍照打卡
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_TIME_TICK)
                // In photo mode the receiver is registered whether or not the task is signed, and
                // the sign guard below stops it from overwriting the stored time.
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        if (intent.action == Intent.ACTION_TIME_TICK && sign == 1) {
                            (this@StudentCheckSignInActivity.findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))
                        }
                    }
                }
                registerReceiver(receiver, filter)

                findViewById<LinearLayout>(R.id.photo_container).visibility = View.VISIBLE
                // Nothing in this branch waits for a location, so the progress bar goes away at
                // once.
                ProgressBarHelper.dismiss(mThis)
                // This branch never starts the location client, so the refresh button is hidden.
                StudentActionBarHelper.hideTxtBtn(mThis)
                if (sign == 1) {
                    // 说明该任务尚未签到过
                    findViewById<ImageView>(R.id.img).onClick {
                        PictureSelectorHelper.startCamera(mThis)
                    }


                    findViewById<LinearLayout>(R.id.sign_in).onClick {
                        // The id is blank until an upload succeeds and becomes blank again after
                        // delete, so a sign-in without a live photo is refused.
                        if (uploadImg.id.isTrimEmpty()) {
                            ToastUtils.showShort("请拍摄照片后再签到")
                            return@onClick
                        }

                        // The location values are passed as nullable; the client is never started
                        // in this branch, so they are normally null, and only the task fields and
                        // the photo id carry data.
                        Si.service.checkSignIn(taskResult.id, currentLocation?.latitude, currentLocation?.longitude,
                                DeviceUUID(mThis).uniqueID, taskResult.taskId.toLong(), taskResult.checkWay,
                                addressDetail?.province, addressDetail?.city, addressDetail?.district,
                                addressDetail?.street, uploadImg.id).enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("签到成功")
                                ProgressBarHelper.dismiss(mThis)
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showLong(msg)
                                ProgressBarHelper.dismiss(mThis)
                            }
                        })
                    }
                } else {
                    // 说明该任务已经签到过了

                    Glide.with(mThis).load(UrlUtil.getImageUrl(signInfo.photoUrl ?: "")).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(findViewById<ImageView>(R.id.img))

                    // Tapping the stored photo previews it through a LocalMedia built from its
                    // server URL, with a duration of 0 and an image MIME type.
                    findViewById<ImageView>(R.id.img).onClick {
                        PictureSelectorHelper.preview(mThis, arrayListOf(LocalMedia(UrlUtil.getImageUrl(signInfo.photoUrl
                                ?: ""), 0L, PictureMimeType.ofImage(),
                                ".JPEG")))
                    }
                    (findViewById<TextView>(R.id.sign_in_txt)).text = "今日你已签到"
                    (findViewById<LinearLayout>(R.id.sign_in)).isEnabled = false
                    (findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.millis2String(signInfo.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))
                    ProgressBarHelper.dismiss(mThis)
                }
            }
            // Combines both paths: a sign-in needs the camera photo and the location fix.
            3 -> {
                // 拍照和定位打卡
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_TIME_TICK)
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        if (intent.action == Intent.ACTION_TIME_TICK && sign == 1) {
                            (this@StudentCheckSignInActivity.findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault()))
                        }
                    }
                }
                registerReceiver(receiver, filter)

                findViewById<MapView>(R.id.map).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.location_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.photo_container).visibility = View.VISIBLE
                if (sign == 1) {
                    // 说明该任务尚未签到过
                    if (hasPermission()) {
                        mLocationClient?.start()
                    } else {
                        requestPermission()
                    }
                    findViewById<ImageView>(R.id.img).onClick {
                        PictureSelectorHelper.startCamera(mThis)
                    }
                    // Here the progress bar is dismissed without waiting for the geocoder, so the
                    // map may still be locating while the screen is usable.
                    ProgressBarHelper.dismiss(mThis)
                } else {
                    // 说明该任务已经签到过了
                    Glide.with(mThis).load(UrlUtil.getImageUrl(signInfo.photoUrl ?: "")).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(findViewById<ImageView>(R.id.img))

                    findViewById<ImageView>(R.id.img).onClick {
                        PictureSelectorHelper.preview(mThis, arrayListOf(LocalMedia(UrlUtil.getImageUrl(signInfo.photoUrl
                                ?: ""), 0L, PictureMimeType.ofImage(),
                                ".JPEG")))
                    }
                    (findViewById<TextView>(R.id.sign_in_txt)).text = "今日你已签到"
                    map.map.clear()
                    // Same as checkWay 1: the stored coordinates must be present once the task is
                    // signed.
                    val signLocation = LatLng(signInfo.lat!!, signInfo.lng!!)
                    val ooA = MarkerOptions().position(signLocation).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1))
                    map.map.addOverlay(ooA)
                    val mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(signLocation)
                    map.map.animateMapStatus(mMapStatusUpdate)

                    (findViewById<TextView>(R.id.location_address)).text = signInfo.province + signInfo.city + signInfo.district + signInfo.street

                    (findViewById<LinearLayout>(R.id.sign_in)).isEnabled = false
                    StudentActionBarHelper.hideTxtBtn(mThis)
                    (findViewById<TextView>(R.id.sign_in_time)).text = TimeUtils.millis2String(signInfo.signTime!!, SimpleDateFormat("HH:mm", Locale.getDefault()))
                    ProgressBarHelper.dismiss(mThis)
                }

                // This click handler is attached in both states, but in the signed state the
                // button was disabled above, so clicks do not reach it.
                findViewById<LinearLayout>(R.id.sign_in).onClick {
                    // The photo is checked before the location, so a user missing both first sees
                    // the photo prompt.
                    if (uploadImg.id.isTrimEmpty()) {
                        ToastUtils.showShort("请拍摄照片后再签到")
                        return@onClick
                    }
                    // After the photo check, located() requires both the fix and the resolved
                    // address.
                    if (!located()) return@onClick
                    ProgressBarHelper.show(mThis)
                    // The assertions rely on located() having passed just above; the call carries
                    // the same location fields as checkWay 1 plus the uploaded photo's id.
                    Si.service.checkSignIn(taskResult.id, currentLocation!!.latitude, currentLocation!!.longitude,
                            DeviceUUID(mThis).uniqueID, taskResult.taskId.toLong(), taskResult.checkWay,
                            addressDetail!!.province, addressDetail!!.city, addressDetail!!.district,
                            addressDetail!!.street, uploadImg.id).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ToastUtils.showShort("签到成功")
                            ProgressBarHelper.dismiss(mThis)
                            finish()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showLong(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }
                    })
                }
            }

            else -> {
            }
        }
    }

    /**
     * Whether a fix and its resolved address have come; without them a toast asks the user to wait.
     */
    private fun located(): Boolean {
        if (currentLocation == null || addressDetail == null) {
            ToastUtils.showShort("正在定位，请稍后再签到")
            return false
        }
        return true
    }

    private fun requestPermission() {
        // All four permissions are requested together; onRequestPermissionsResult does not look at
        // the request code 666.
        ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), 666)
    }

    private fun hasPermission(): Boolean {
        // True only when all four permissions are granted; if any one is missing, the caller
        // requests all four again.
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * An inner class so that it can write the activity's currentLocation and reach mLocationClient
     * and geoCoder.
     */
    inner class MyLocationListener : BDLocationListener {

        override fun onReceiveLocation(location: BDLocation) {
            // The fix is kept before the reverse geocode starts, so the geocoder callback can
            // place the marker at it.
            currentLocation = LatLng(location.latitude, location.longitude)
            // Stopping right away turns the one-second scan span into one fix per start; the
            // refresh button and the permission grant are what start it again.
            mLocationClient?.stop()

            val reverseGeo = ReverseGeoCodeOption()
            reverseGeo.location(LatLng(location.latitude, location.longitude))
            // The result comes back asynchronously through the listener set in bindData, which
            // fills addressDetail and the map.
            geoCoder!!.reverseGeoCode(reverseGeo)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every RESULT_OK result, whatever its request code, is handled as a camera capture; a
        // cancelled capture leaves uploadImg unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // Only the first selected item is used, and an empty list would make list[0] throw.
        val list = PictureSelector.obtainMultipleResult(data)
        // The compressed file is uploaded, while the original path is what gets shown after the
        // upload.
        val file = File(list[0].compressPath)
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val file1 = MultipartBody.Part.createFormData("file", file.name, body)
        val body1 = RequestBody.create(MediaType.parse("multipart/form-data"), "PHOTO_FOR_SIGN")
        // This intent is the activity's own launch intent, not the result data, so the form
        // carries the same task id as onCreate, or -1 when it was missing.
        val body2 = RequestBody.create(MediaType.parse("multipart/form-data"), intent.getLongExtra("id", -1).toString())

        ProgressBarHelper.show(mThis)
        // The form holds the fixed tag part, the task id part and the file part under the name
        // "file".
        Si.service.upload(body1, body2, file1).enqueue(object : ResultCallback<UploadResource>() {
            override fun onResponse(result: Result<UploadResource>) {
                // The server's response replaces uploadImg, and its id is what the photo sign-in
                // guards and the checkSignIn calls read.
                uploadImg = result.data!!
                ProgressBarHelper.dismiss(mThis)
                // The local original image is shown instead of downloading the uploaded copy.
                Glide.with(mThis).load(File(list[0].path)).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(findViewById<ImageView>(R.id.img))
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE

                // After an upload, tapping the image previews the captured list instead of opening
                // the camera again.
                findViewById<ImageView>(R.id.img).onClick {
                    PictureSelectorHelper.preview(mThis, list)
                }

                findViewById<ImageView>(R.id.delete).onClick {
                    // Clearing the id makes the sign-in guards refuse again until a new photo is
                    // uploaded.
                    uploadImg.id = null
                    uploadImg.resPath = null
                    findViewById<ImageView>(R.id.img).setImageResource(R.drawable.bg_d1)
                    it.visibility = View.GONE
                    // The camera click handler is put back, because the success path above
                    // replaced it with a preview.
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

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, does nothing: location stays off
        // and the screen stays open.
        if (grantResults.isNotEmpty()) {
            // Any denial shows a message and closes the screen; location starts only when all are
            // granted.
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止定位权限将无法使用,请到设置里手动开启")
                finish()
            } else {
                mLocationClient?.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The MapView is given the activity's resume and pause events so its rendering follows the
        // screen's lifecycle.
        findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mLocationClient is non-null only after bindData has also set mLocationListener, so this
        // guard keeps the lateinit field from being read before it is assigned.
        mLocationClient?.let {
            it.stop()
            it.unRegisterLocationListener(mLocationListener)
        }
        geoCoder?.destroy()
        // unregisterReceiver throws when receiver is null or was never registered, as with a
        // signed location-only task or when bindData never ran; the MapView is destroyed first so
        // that it is still torn down in those cases.
        try {
            findViewById<MapView>(R.id.map).onDestroy()
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }
}
