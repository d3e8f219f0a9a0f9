/*
 * Lets a student pick an address on a Baidu map and, when no task id was passed in, also pick the
 * task it belongs to. Either the device location or a tapped POI search result is reverse
 * geocoded. The result fills location_address and the shared fields city and addressDetail. The
 * poiSearched flag tells the geocode callback which of the two sources started it. Keyword search
 * fills a PoiSpinner popup 20 results per page, and the next page number comes from the stored
 * poiResult.
 */
package com.elvavio.android.student.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.jalsatix.android.PoiSpinner
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_add_address.*

import org.jetbrains.anko.bundleOf

/**
 * Same key that start writes and onCreate reads.
 */
const val KEY_TASK_ID = "taskId"
const val KEY_TASK_GROUP_ID = "KEY_TASK_GROUP_ID"

// taskId为-1时，需要在本页面中选择任务
class StudentAddAddressActivity : BaseActivity(),
    ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created in onCreate and started after permission is granted or on a my_location tap.
     * MyLocationListener stops it after the first fix it receives.
     */
    var mLocationClient: LocationClient? = null
    private lateinit var mLocationListener: MyLocationListener
    var geoCoder: GeoCoder? = null
    /**
     * Last chosen point, from a device fix or a tapped POI. The device-location branch of the
     * reverse geocode callback puts its marker here.
     */
    var currentLocation: LatLng? = null
    /**
     * Scopes PoiCitySearchOption. It stays null until a reverse geocode result or a POI tap sets
     * it.
     */
    var city: String? = null
    /**
     * Last successful search page. It must be set before onLoadMoreRequested runs, since that
     * dereferences it with !! to compute the next page.
     */
    var poiResult: PoiResult? = null
    /**
     * Components of the latest reverse geocode. The POI branch may blank the province and rewrite
     * the street before building the displayed text.
     */
    var addressDetail: ReverseGeoCodeResult.AddressComponent? = null

    // 标记是否已经进行了POI搜索
    var poiSearched: Boolean = false
    private var poiSearch: PoiSearch? = null

    companion object {
        /**
         * Sends the task id as the extra. Opening the screen without that extra yields -1, which
         * turns on task selection.
         */
        fun start(taskId: Long) {
            ActivityUtils.startActivity(bundleOf("taskId" to taskId), StudentAddAddressActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        name.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        keyword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        // Holding the id in a Ref lets the spinner listener, the task list callback and
        // SaveClickAction all share one mutable value. SaveClickAction receives this same holder
        // object.
        val taskId = Ref.LongRef()
        taskId.element = intent.getLongExtra("taskId", -1L)
        val taskSpinner = Spinner(mThis)
        // With -1, the panel is raised to 300 dp, the task picker is shown and the student's tasks
        // are loaded.
        if (taskId.element == -1L) {
            sliding_layout.panelHeight = ConvertUtils.dp2px(300f)
            task_container.visibility = View.VISIBLE
            taskSpinner.adapter?.setOnSingleItemClickListener { _, _, position ->
                taskSpinner.dismiss()
                // options[0] keeps the picked position, which indexes tasks to find the task. That
                // task's id replaces the shared id.
                options[0] = position
                taskItem = tasks[options[0]]
                task.text = taskItem!!.title
                taskId.element = taskItem!!.id
            }
            task.onClick(listener = OnTaskClick(this, taskSpinner))
            Si.service.listStudentTasks(1, 9999)
                .enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                    override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                        // A null or empty list only shows a toast, which leaves taskItem null and
                        // the id at -1. Otherwise the first task is preselected, so an id is set
                        // even if the picker is never opened.
                        if (result.data == null || (result.data as List<*>).isEmpty()) {
                            ToastUtils.showShort("暂无任务!")
                        } else {
                            tasks.clear()
                            tasks.addAll(result.data as List<StudentTaskResponse.TaskDetail>)
                            taskSpinner.adapter?.setNewData(tasks)
                            taskItem = (result.data as List<StudentTaskResponse.TaskDetail>)[0]
                            task.text = taskItem!!.title
                            taskId.element = taskItem!!.id
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        }
        StudentActionBarHelper.init(mThis, "添加地址", "保存", SaveClickAction(this, taskId))
        delete.onClick { keyword.setText("") }
        // The delete button is visible only while the keyword holds non-blank text. Clearing the
        // text through delete fires afterTextChanged, which hides the button again.
        keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isTrimEmpty()) {
                    delete.visibility = View.GONE
                } else {
                    delete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        sliding_layout.setDragView(drag_view)
        // The indicator stays up until a reverse geocode result arrives; both branches of that
        // callback dismiss it.
        ProgressBarHelper.show(mThis)
        dispatch.setView(map)
        val spinner = PoiSpinner(mThis)
        // A tapped POI becomes the current point: the map gets its marker, the camera moves and
        // its address is shown. The panel collapses, and then a reverse geocode runs in POI mode.
        spinner.adapter?.setOnSingleItemClickListener { adapter, _, position ->
            val poiInfo = adapter.data[position] as? PoiInfo
            city = poiInfo?.city
            currentLocation = poiInfo?.location
            map.map.clear()
            map.map.addOverlay(
                MarkerOptions().position(currentLocation).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1)
                )
            )
            map.map.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
            location_address.text = poiInfo?.address
            spinner.dismiss()
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            ProgressBarHelper.show(mThis)
            val option = ReverseGeoCodeOption()
            // Set before reverseGeoCode so that the callback only normalizes the address text and
            // does not redraw the marker.
            poiSearched = true
            option.location(
                LatLng(
                    poiInfo!!.location.latitude,
                    poiInfo.location.longitude
                )
            )
            geoCoder!!.reverseGeoCode(option)
        }
        spinner.adapter?.setLoadMoreView(LoadMoreViewImpl())
        spinner.adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            // Repeats the search with the keyword now in the field and page currentPageNum + 1.
            // For example, after page 0 this requests page 1, again 20 per page.
            override fun onLoadMoreRequested() {
                val option = PoiCitySearchOption()
                option.keyword(keyword.text.toString())
                    .city(city)
                option.pageNum(poiResult!!.currentPageNum + 1)
                    .pageCapacity(20)
                    .mIsCityLimit = false
                poiSearch?.searchInCity(option)
            }
        }, spinner.popupWindowView.findViewById<RecyclerView>(R.id.recyclerView))
        keyword.onClick {
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
        name.onClick {
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
        // Focusing either input expands the panel. Collapsing it hides the soft keyboard (see the
        // slide listener).
        keyword.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
            }
        }
        name.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
            }
        }
        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    KeyboardUtils.hideSoftInput(mThis)
                }
            }

            override fun onPanelSlide(panel: View?, slideOffset: Float) {
            }
        })
        map.showZoomControls(false)
        map.showScaleControl(false)
        // The map opens at zoom level 17.
        val mapStatusUpdate =
            MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().zoom(17.0f).build())
        map.map.setMapStatus(mapStatusUpdate)
        mLocationClient = LocationClient(this)
        mLocationListener = MyLocationListener()
        mLocationClient?.registerLocationListener(mLocationListener)
        val option = LocationClientOption()
        // bd09ll matches the Baidu map's coordinates, so each fix can be used as a LatLng
        // directly.
        option.setCoorType("bd09ll")
        option.setOpenGps(true) // 打开gps
        // A 1000 ms scan span is requested, but the listener stops the client after its first fix.
        option.setScanSpan(1000)
        option.setIsNeedLocationPoiList(true)
        option.setIsNeedAddress(true)
        mLocationClient?.locOption = option
        // Without fine location permission, a request is made with code 666. The result handler
        // starts the client if it is granted and closes the screen if it is denied.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                666
            )
        } else {
            mLocationClient?.start()
        }
        geoCoder = GeoCoder.newInstance()
        geoCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详情地址不准确或错误
                    ToastUtils.showShort("抱歉，未能找到结果")
                } else {
                    map.map.clear()
                    //增加地图覆盖物
                    map.map.addOverlay(
                        MarkerOptions().position(result.location).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1)
                        )
                    )
                    map.map.setMapStatus(MapStatusUpdateFactory.newLatLng(result.location))
                    //用Toast显示位置坐标
                    val message =
                        String.format("纬度：%f 经度：%f", result.location.latitude, result.location.longitude)
                    Toast.makeText(mThis, message, Toast.LENGTH_LONG).show()
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                // On an error, only a toast is shown and the indicator dismissed. The previous
                // address and marker stay as they were.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //定位出错
                    ToastUtils.showShort("抱歉，未能找到结果")
                    ProgressBarHelper.dismiss(mThis)
                } else {
                    city = result.addressDetail.city
                    addressDetail = result.addressDetail
                    if (poiSearched) {
                        val pre = location_address.text.toString()
                        // When province and city are the same, province is blanked so the name is
                        // not repeated. For example, province "A", city "A", district "B" and POI
                        // address "AB Road 5" give street " Road 5" and the text "AB Road 5".
                        if (addressDetail!!.province == addressDetail!!.city) {
                            addressDetail!!.province = ""
                        }
                        // The street becomes the POI address with the province, city and district
                        // prefix removed. If that prefix is not found, the whole POI address is
                        // kept as the street.
                        addressDetail!!.street = pre.replace(
                            addressDetail!!.province + addressDetail!!.city + addressDetail!!.district,
                            ""
                        )
                        location_address.text =
                            addressDetail!!.province + addressDetail!!.city + addressDetail!!.district + addressDetail!!.street
                        ProgressBarHelper.dismiss(mThis)
                        // Returns early because the POI tap has already placed the marker and
                        // moved the camera.
                        return
                    }
                    // Device-location branch: shows the full address, then redraws the marker at
                    // currentLocation and animates the camera to it.
                    location_address.text =
                        addressDetail!!.province + addressDetail!!.city + addressDetail!!.district + addressDetail!!.street
                    map.map.clear()
                    map.map.addOverlay(
                        MarkerOptions().position(currentLocation).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1)
                        )
                    )
                    map.map.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
                    ProgressBarHelper.dismiss(mThis)
                }
            }
        })
        poiSearch = PoiSearch.newInstance()
        val poiListener: OnGetPoiSearchResultListener = object : OnGetPoiSearchResultListener {
            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {}
            override fun onGetPoiResult(poiResult: PoiResult?) {
                // A search clears the list with setNewData(null), so the first page arrives into
                // an empty list and opens the popup under search_divider. Later pages append to a
                // non-empty list and leave the popup as it is.
                if (spinner.adapter?.data != null && spinner.adapter?.data?.isEmpty() == true) {
                    spinner.showPopupWindow(search_divider)
                }
                // A failed page shows the empty view, marks load-more as failed and shows a toast.
                if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    spinner.adapter?.setEmptyView(R.layout.layout_empty_student)
                    spinner.adapter?.loadMoreFail()
                    Toast.makeText(application, "搜索不到你需要的信息！", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Appends this page and keeps the result, so the next load-more request knows
                    // which page follows.
                    spinner.adapter?.addData(poiResult.allPoi)
                    this@StudentAddAddressActivity.poiResult = poiResult
                    // When the current page (numbered from 0) is the last one, the list is marked
                    // as fully loaded, which ends further load-more requests.
                    if (poiResult.currentPageNum + 1 >= poiResult.totalPageNum) {
                        //数据全部加载完毕
                        spinner.adapter?.loadMoreEnd()
                    } else {
                        // For example, with totalPageNum 3, page 0 gives 1 < 3, so loading stays
                        // enabled; page 2 gives 3 >= 3 and ends it.
                        spinner.adapter?.loadMoreComplete()
                    }
                }
            }

            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {

            }

            /**
             * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
             */
            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
                // Only errors are reported here; a detail result is otherwise not used.
                if (poiDetailSearchResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(application, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        poiSearch!!.setOnGetPoiSearchResultListener(poiListener)
        // A blank keyword only shows a toast. Otherwise page 0 is requested, and the list is
        // cleared and shows the loading view before the results arrive through the listener.
        search_btn.onClick {
            if (StringUtils.isTrimEmpty(keyword.text.toString())) {
                ToastUtils.showShort("请输入要搜索的地点")
                return@onClick
            }
            val option = PoiCitySearchOption()
            option.keyword(keyword.text.toString())
                .city(city)
            option.pageNum(0)
                .pageCapacity(20)
                .mIsCityLimit = false
            poiSearch?.searchInCity(option)
            KeyboardUtils.hideSoftInput(mThis)
            spinner.adapter?.setNewData(null)
            spinner.adapter?.setEmptyView(R.layout.layout_loading_student)
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
        // Resets the POI mode and restarts the client, which the listener stopped after its
        // previous fix.
        my_location.onClick {
            poiSearched = false
            mLocationClient?.start()
        }
    }

    /**
     * Releases the location listener and client, the geocoder and the POI search, then destroys
     * the map view after super.onDestroy().
     */
    override fun onDestroy() {
        mLocationClient?.unRegisterLocationListener(mLocationListener)
        mLocationClient?.stop()
        geoCoder?.destroy()
        poiSearch?.destroy()
        super.onDestroy()
        map.onDestroy()
    }

    /**
     * The map view follows the activity's resume and pause.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    /**
     * A one-element array that holds the task position last picked in the spinner.
     */
    private val options = intArrayOf(0)
    private var taskItem: StudentTaskResponse.TaskDetail? = null
    /**
     * Backing list for the task spinner, refilled from each successful task list response.
     */
    val tasks = ArrayList<StudentTaskResponse.TaskDetail>()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If any permission is denied, the screen shows a toast and closes. An empty grantResults
        // array does neither, and the client stays stopped. The request code is not checked.
        if (grantResults.isNotEmpty()) {
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止定位权限将无法使用,请到设置里手动开启")
                finish()
            } else mLocationClient?.start()
        }
    }

    /**
     * Each fix records currentLocation, stops the client and starts a reverse geocode. The current
     * poiSearched value decides how the result is shown.
     */
    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            currentLocation = LatLng(bdLocation.latitude, bdLocation.longitude)
            mLocationClient?.stop()
            val option = ReverseGeoCodeOption()
            option.location(LatLng(bdLocation.latitude, bdLocation.longitude))
            geoCoder!!.reverseGeoCode(option)
        }
    }
}
