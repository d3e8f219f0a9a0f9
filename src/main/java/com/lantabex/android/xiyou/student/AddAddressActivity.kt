/*
 * Lets a student pick a place on a Baidu map, either from a device location fix or from a keyword
 * POI search, and shows it as a province, city, district and street address. onCreate wires up the
 * task picker, the sliding panel, the map, location, geocoding and POI search. Each location fix
 * stops the client and asks for a reverse geocode. The geocode callback stores city and
 * addressDetail, and later POI searches are scoped to that city. The shared flag poiSearched tells
 * that callback whether the pending request came from a picked POI or from a device fix, and so
 * which display path it takes.
 */
package com.lantabex.android.xiyou.student

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult.ERRORNO
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.BaseActivity
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.isTrimEmpty
import com.jalsatix.android.PoiSpinner
import com.jalsatix.android.Si
import com.jalsatix.android.Spinner

import java.util.ArrayList

/**
 * Also handles the result of its own location permission request, so the location client starts
 * only once permission is granted.
 */
class AddAddressActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Started after permission is granted and again by the my-location button. MyLocationListener
     * stops it after each fix, so every start yields one reverse geocode.
     */
    var mLocationClient: LocationClient? = null
    private var mLocationListener: MyLocationListener? = null
    var geoCoder: GeoCoder? = null
    var poiSearch: PoiSearch? = null
    var poiResult: PoiResult? = null
    /**
     * True while the pending reverse geocode was triggered by picking a POI. The my-location
     * button sets it back to false. It starts false, so the first device fix takes the
     * device-address path.
     */
    var poiSearched: Boolean = false
    /**
     * Marker position. Both a device fix and a POI pick overwrite it, and the device branch of the
     * reverse geocode callback reads it.
     */
    var currentLocation: LatLng? = null
    /**
     * City that scopes POI searches. It is null until the first reverse geocode or POI pick sets
     * it.
     */
    var city: String? = null
    /**
     * Address parts from the last reverse geocode. The POI branch rewrites its province and street
     * in place before displaying them.
     */
    var addressDetail: ReverseGeoCodeResult.AddressComponent? = null
    /**
     * One-slot holder for the index last chosen in the task picker. The picker's click handler
     * writes it.
     */
    private val options = intArrayOf(0)

    /**
     * Backing list for the task picker. It is replaced wholesale when the task request returns a
     * non-empty list.
     */
    private val tasks = ArrayList<StudentTaskResponse.TaskDetail>()
    private var taskItem: StudentTaskResponse.TaskDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        // -1 means no task was passed in, which switches on the task picker. taskId is a var
        // captured by closures: the picker and the task response both reassign it, and the save
        // lambda reads it at click time.
        var taskId = intent.getLongExtra("taskId", -1)
        val taskSpinner = Spinner(mThis!!)
        // No task passed in: let the user pick one from their task list
        if (taskId == -1L) {
            // Raises the collapsed panel to 300dp so the task row shown next stays visible.
            findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelHeight = ConvertUtils.dp2px(300f)
            findViewById<FrameLayout>(R.id.task_container).visibility = View.VISIBLE
            // Choosing a task closes the picker and updates the index, the selected item, the
            // label and taskId together.
            taskSpinner.adapter?.setOnItemClickListener { _, _, position ->
                taskSpinner.dismiss()
                options[0] = position
                taskItem = tasks[position]
                findViewById<TextView>(R.id.task).text = taskItem!!.title
                taskId = taskItem!!.id
            }
            findViewById<TextView>(R.id.task).setOnClickListener(TaskClickListener(this, taskSpinner))


            Si.getInstance()
                    .service
                    .listStudentTasks(1, 9999)
                    .enqueue(
                            object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                                override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                                    // On a non-empty list the first task is preselected. On an
                                    // empty list the progress bar is dismissed and a "no tasks
                                    // yet" toast appears, leaving taskId at -1.
                                    if (result.data != null && result.data!!.isNotEmpty()) {
                                        tasks.clear()
                                        tasks.addAll(result.data as Collection<StudentTaskResponse.TaskDetail>)
                                        taskSpinner.adapter?.setNewData(tasks)
                                        taskItem = result.data!![0]
                                        findViewById<TextView>(R.id.task).text = taskItem!!.title
                                        taskId = taskItem!!.id
                                    } else {
                                        ProgressBarUtil.dismiss(mThis)
                                        ToastUtils.showShort("暂无任务!")
                                    }
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    ProgressBarUtil.dismiss(mThis)
                                }
                            })
        }

        // Caps both the name and keyword fields at 50 characters.
        findViewById<EditText>(R.id.name).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<EditText>(R.id.keyword).filters = arrayOf(InputFilter.LengthFilter(50))
        // The lambda `{ taskId }` hands the save action the value current at click time, not the
        // -1 or passed-in value captured here.
        ActionBarUtil.init(mThis, "添加地址", "保存", ActionBarClickListener(this) { taskId })

        findViewById<ImageView>(R.id.delete)
                .setOnClickListener { findViewById<EditText>(R.id.keyword).setText("") }
        findViewById<EditText>(R.id.keyword)
                .addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                            ) {
                            }

                            // The clear icon shows only while the keyword holds non-blank text.
                            override fun afterTextChanged(s: Editable?) {
                                if (s.toString().isTrimEmpty()) {
                                    findViewById<ImageView>(R.id.delete).visibility = View.GONE
                                } else {
                                    findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                                }
                            }
                        })

        // Restricts panel dragging to the drag handle, so scrolling elsewhere in the panel does
        // not move it.
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                .setDragView(findViewById<FrameLayout>(R.id.drag_view))
        // Dismissed by the reverse geocode callback once an address is shown, or by the task
        // request failing or returning no tasks.
        ProgressBarUtil.show(mThis)

        findViewById<DispatchTouchView>(R.id.dispatch).setView(findViewById(R.id.map))

        val poiSpinner = PoiSpinner(mThis)
        // Picking a POI recenters the map on it, shows its address and collapses the panel. It
        // then reverse geocodes the POI location to get structured address parts.
        poiSpinner.adapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position]
            val place = item as? PoiInfo
            city = place?.city
            currentLocation = place?.location
            findViewById<MapView>(R.id.map).map.clear()
            findViewById<MapView>(R.id.map)
                    .map
                    .addOverlay(
                            MarkerOptions()
                                    .position(currentLocation)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_xa1)))
            findViewById<MapView>(R.id.map)
                    .map
                    .animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
            findViewById<TextView>(R.id.location_address).text = place?.address
            poiSpinner.dismiss()
            findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                    .panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            ProgressBarUtil.show(mThis)
            val option = ReverseGeoCodeOption()
            // Must be set before reverseGeoCode so the callback takes the POI branch and keeps the
            // POI's own address text.
            poiSearched = true
            option.location(LatLng(place!!.location.latitude, place.location.longitude))
            geoCoder!!.reverseGeoCode(option)
        }
        poiSpinner.adapter?.setLoadMoreView(CustomLoadMoreView())
        // Requests the page after the last one returned, with the same keyword, city and page size
        // of 20. It relies on poiResult being set by an earlier successful search.
        poiSpinner
                .adapter
                ?.setOnLoadMoreListener(
                        {
                            val option = PoiCitySearchOption()
                            option
                                    .keyword(findViewById<EditText>(R.id.keyword).text.toString())
                                    .city(city)
                            option.pageNum(poiResult!!.currentPageNum + 1)
                            option.pageCapacity(20)
                            poiSearch?.searchInCity(option)
                        },
                        poiSpinner.popupWindowView.findViewById(R.id.recyclerView))


        // Tapping either text field expands the panel so the field and the results list are
        // visible.
        findViewById<EditText>(R.id.keyword)
                .setOnClickListener {
                    findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                            .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
        findViewById<EditText>(R.id.name)
                .setOnClickListener {
                    findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                            .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
        // Focus alone, for example from the keyboard's next action, also expands the panel.
        findViewById<EditText>(R.id.keyword)
                .onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                                .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    }
                }
        findViewById<EditText>(R.id.name)
                .onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                                .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    }
                }
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                .addPanelSlideListener(
                        object : SlidingUpPanelLayout.PanelSlideListener {
                            // Collapsing the panel hides the soft keyboard, so it does not cover
                            // the map.
                            override fun onPanelStateChanged(
                                    panel: View?,
                                    previousState: SlidingUpPanelLayout.PanelState?,
                                    newState: SlidingUpPanelLayout.PanelState?
                            ) {
                                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                    KeyboardUtils.hideSoftInput(mThis)
                                }
                            }

                            override fun onPanelSlide(panel: View?, slideOffset: Float) {}
                        })
        // Hides the map's built-in zoom and scale widgets and starts at zoom level 19.
        findViewById<MapView>(R.id.map).showZoomControls(false)
        findViewById<MapView>(R.id.map).showScaleControl(false)

        val update = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().zoom(19f).build())
        findViewById<MapView>(R.id.map).map.setMapStatus(update)

        mLocationClient = LocationClient(this)
        mLocationListener = MyLocationListener()
        mLocationClient?.registerLocationListener(mLocationListener)
        // Requests bd09ll coordinates, GPS, a 1000 ms scan interval, and address and POI data. In
        // practice the listener stops the client after the first fix.
        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        option.isOpenGps = true
        option.setScanSpan(1000)
        option.setIsNeedLocationPoiList(true)
        option.setIsNeedAddress(true)

        mLocationClient?.setLocOption(option)
        // Without the permission the client is started from onRequestPermissionsResult instead.
        // Request code 666 is not checked there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 666)
        } else {
            mLocationClient?.start()
        }
        geoCoder = GeoCoder.newInstance()

        geoCoder!!.setOnGetGeoCodeResultListener(
                object : OnGetGeoCoderResultListener {
                    // Handles forward geocode results by dropping a marker at the result, moving
                    // the map there and toasting its coordinates.
                    override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                        if (result == null || result.error != ERRORNO.NO_ERROR) {
                            ToastUtils.showShort("抱歉，未能找到结果")
                            return
                        }
                        findViewById<MapView>(R.id.map).map.clear()
                        findViewById<MapView>(R.id.map)
                                .map
                                .addOverlay(
                                        MarkerOptions()
                                                .position(result.location)
                                                .icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                                R.drawable.ic_xa1)))
                        findViewById<MapView>(R.id.map)
                                .map
                                .setMapStatus(MapStatusUpdateFactory.newLatLng(result.location))
                        val strInfo =
                                String.format(
                                        "纬度：%f 经度：%f",
                                        result.location.latitude, result.location.longitude)
                        Toast.makeText(mThis, strInfo, Toast.LENGTH_LONG).show()
                    }

                    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                        if (result == null || result.error != ERRORNO.NO_ERROR) {
                            ToastUtils.showShort("抱歉，未能找到结果")
                            return
                        }

                        // Updated on every successful reverse geocode, so the next keyword search
                        // uses the city just resolved.
                        city = result.addressDetail.city
                        addressDetail = result.addressDetail
                        // POI path: keeps the POI's street text but normalises its prefix from the
                        // geocoded parts. Example: province "X市", city "X市", district "Y区" and POI
                        // address "X市Y区Z路1号". The province is blanked because it equals the city,
                        // "X市Y区" is stripped, street becomes "Z路1号", and the text shows
                        // "X市Y区Z路1号". If the address lacks that exact prefix, nothing is stripped
                        // and street holds the whole address.
                        if (poiSearched) {
                            // Street is the picked POI address minus its province/city/district prefix
                            var place =
                                    findViewById<TextView>(R.id.location_address).text.toString()
                            if (addressDetail!!.province == addressDetail!!.city) {
                                addressDetail!!.province = ""
                            }
                            addressDetail!!.street =
                                    place.replace(
                                            "${addressDetail!!.province}${addressDetail!!.city}${addressDetail!!.district}",
                                            "")
                            findViewById<TextView>(R.id.location_address).text =
                                    "${addressDetail!!.province}${addressDetail!!.city}${addressDetail!!.district}${addressDetail!!.street}"
                            ProgressBarUtil.dismiss(mThis)
                            // Returns early because the POI click handler already placed the
                            // marker and moved the map.
                            return
                        } else {
                            // Device path: shows the geocoded address as given, then marks and
                            // centers on currentLocation, the fix that triggered this request.
                            findViewById<TextView>(R.id.location_address).text =
                                    "${addressDetail!!.province}${addressDetail!!.city}${addressDetail!!.district}${addressDetail!!.street}"
                        }
                        findViewById<MapView>(R.id.map).map.clear()
                        findViewById<MapView>(R.id.map)
                                .map
                                .addOverlay(
                                        MarkerOptions()
                                                .position(currentLocation)
                                                .icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                                R.drawable.ic_xa1)))
                        findViewById<MapView>(R.id.map)
                                .map
                                .animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
                        ProgressBarUtil.dismiss(mThis)
                    }
                })
        poiSearch = PoiSearch.newInstance()
        val listener: OnGetPoiSearchResultListener =
                object : OnGetPoiSearchResultListener {
                    // The adapter is empty only for the first page of a new search, because the
                    // search button clears it. So the popup opens once per search, not on each
                    // load-more page.
                    override fun onGetPoiResult(result: PoiResult?) {
                        if (poiSpinner.adapter?.data?.isEmpty() == true) {
                            poiSpinner.showPopupWindow(findViewById(R.id.search_divider))
                        }

                        // On failure the list shows the empty layout and a "nothing found" toast.
                        // poiResult keeps its previous value.
                        if (result == null || result.error != ERRORNO.NO_ERROR) {
                            poiSpinner.adapter?.setEmptyView(R.layout.layout_empty_student)
                            (Toast.makeText(
                                            application, "搜索不到你需要的信息！", Toast.LENGTH_SHORT)
                                    .show())
                            return
                        }
                        // Appends rather than replaces, so load-more pages accumulate under the
                        // first page.
                        poiSpinner.adapter?.addData(result.allPoi)
                        poiResult = result

                        // Load-more stops once the page just returned is the last page reported by
                        // the search.
                        if (result.currentPageNum == result.totalPageNum) {
                            poiSpinner.adapter?.loadMoreEnd()
                        } else {
                            poiSpinner.adapter?.loadMoreComplete()
                        }
                    }

                    // Shows either a not-found message or the POI's name and address.
                    override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
                        if (poiDetailResult.error != ERRORNO.NO_ERROR) {
                            Toast.makeText(application, "抱歉，未找到结果", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                            application,
                                            poiDetailResult.name + ": " + poiDetailResult.address,
                                            Toast.LENGTH_LONG)
                                    .show()
                        }
                    }

                    override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {}
                }

        poiSearch!!.setOnGetPoiSearchResultListener(listener)

        findViewById<TextView>(R.id.search_btn)
                .setOnClickListener {
                    // A blank keyword shows a prompt toast and does not search.
                    if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.keyword).text.toString())) {
                        ToastUtils.showShort("请输入要搜索的地点")
                        return@setOnClickListener
                    }
                    // Always starts at page 1 with 20 per page, limited to the current city, which
                    // stays null until a location or POI has set it.
                    val option = PoiCitySearchOption()
                    option
                            .keyword(findViewById<EditText>(R.id.keyword).text.toString())
                            .city(city)
                    option.pageNum(1)
                    option.pageCapacity(20)
                    poiSearch?.searchInCity(option)
                    KeyboardUtils.hideSoftInput(mThis)

                    // Clears old results and shows the loading layout until onGetPoiResult fills
                    // the list.
                    poiSpinner.adapter?.setNewData(null)
                    poiSpinner.adapter?.setEmptyView(R.layout.layout_laoding_student)
                    findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                            .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
        findViewById<ImageView>(R.id.my_location)
                .setOnClickListener {
                    // Resets the flag so the next reverse geocode takes the device branch, then
                    // restarts the client for one fresh fix.
                    poiSearched = false
                    mLocationClient?.start()
                }
    }

    /**
     * Stops and unregisters location updates and releases the geocoder and POI search before the
     * map view is destroyed.
     */
    override fun onDestroy() {
        mLocationClient?.stop()
        mLocationClient?.unRegisterLocationListener(mLocationListener)
        geoCoder?.destroy()
        poiSearch?.destroy()
        super.onDestroy()
        findViewById<MapView>(R.id.map).onDestroy()
    }

    /**
     * Forwards resume to the MapView, which needs the activity's lifecycle calls.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map).onResume()
    }

    /**
     * Forwards pause to the MapView alongside the activity.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, does nothing. Any denied
        // entry closes the screen with a toast telling the user to enable location in settings.
        if (grantResults.isNotEmpty()) {
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.showShort("禁止定位权限将无法使用,请到设置里手动开启")
                finish()
            } else {
                mLocationClient?.start()
            }
        }
    }

    /**
     * Turns each fix into a reverse geocode request. Its result is handled by the geocoder
     * listener set up in onCreate.
     */
    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation) {
            currentLocation = LatLng(location.latitude, location.longitude)
            // Stopping here makes each start produce a single fix, despite the 1000 ms scan span.
            mLocationClient?.stop()
            val option = ReverseGeoCodeOption()
            option.location(LatLng(location.latitude, location.longitude))
            geoCoder!!.reverseGeoCode(option)
        }
    }
}
