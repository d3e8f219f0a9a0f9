/*
 * Lets the user choose a place near their current position and hands it back to the calling
 * screen. The location listener stores one device fix and queues a reverse-geocode lookup. The
 * geocoder listener uses the shared first flag to tell two cases apart: a lookup of the device
 * position rebuilds the list and map and preselects the nearest place, while a later lookup of a
 * single place only keeps its address details. A keyword search replaces the list with paged
 * nearby results, and the confirm button reads the adapter's selectPosition to fill the result
 * intent.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.baidu.location.BDLocationListener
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
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.poi.PoiSortType
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import kotlinx.android.synthetic.main.activity_fix_address.*
import kotlinx.android.synthetic.main.layout_poi_item.view.*

class FixAddressActivity: StudentBaseActivity() {

    // Address components from the latest reverse-geocode result that arrived while first was
    // false, which is the lookup of the nearest or the tapped place.
    var addressDetail: ReverseGeoCodeResult.AddressComponent? = null
    // Null until the first fix arrives, and the search button refuses to run while it is null;
    // every distance check compares against it.
    var currentLocation: LatLng? = null

    var mLocationClient: com.baidu.location.LocationClient? = null
    private lateinit var mLocationListener: MyLocationListener

    var geoCoder: GeoCoder? = null
    // Kept so the load-more callback can advance its page number and repeat the same keyword
    // search.
    var currentPoiNearbySearchOption: PoiNearbySearchOption? = null
    var poiSearch: PoiSearch? = null

    // True while the next reverse-geocode result belongs to the device position; the geocoder
    // listener sets it to false after queueing the lookup of the nearest place.
    var first = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fix_address)
        val adapter = PoiAdapter()
        ActionBarUtil.init(mThis!!, "地点微调", "确定", object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A selectPosition of -1 means nothing is picked, and getItem also yields null
                // when the index is outside the list, so either case shows the prompt instead of
                // returning.
                if (adapter.selectPosition != -1 && adapter.getItem(adapter.selectPosition) != null) {
                    val poiInfo = adapter.getItem(adapter.selectPosition)!!
                    // The caller's own intent is filled with the chosen place's coordinates, name
                    // and address and returned as the result.
                    setResult(RESULT_OK, intent
                            .putExtra("lat", poiInfo.location.latitude)
                            .putExtra("lng", poiInfo.location.longitude)
                            .putExtra("location_name", poiInfo.name)
                            .putExtra("location_address", poiInfo.address)
                    )
                    finish()
                } else {
                    ToastUtils.showShort("请选择要签到的地点")
                }
            }
        })
        bindData(adapter)
    }

    private fun bindData(adapter: PoiAdapter) {
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(recyclerView)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The whole list is redrawn because convert shows the selection mark only on the
                // row at selectPosition, and the previously marked row must lose it.
                adapter.selectPosition = position
                adapter.notifyDataSetChanged()
                val poiInfo = adapter.getItem(position) ?: return
                val option = ReverseGeoCodeOption()
                option.location(poiInfo.location)
                // While first is false the result only refreshes addressDetail and dismisses the
                // progress bar shown next.
                geoCoder?.reverseGeoCode(option)
                ProgressBarUtil.show(mThis)
            }
        }
        adapter.setLoadMoreView(object : LoadMoreView() {
            override fun getLayoutId(): Int = R.layout.quick_view_load_more

            override fun getLoadingViewId(): Int = R.id.load_more_loading_view

            override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

            override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
        })
        // Runs only after a keyword search has set currentPoiNearbySearchOption; before that the
        // safe calls do nothing. Any exception is caught, so the callback returns without changing
        // the list.
        adapter.setOnLoadMoreListener({
            try {
                currentPoiNearbySearchOption?.pageNum(currentPoiNearbySearchOption!!.mPageNum + 1)
                poiSearch?.searchNearby(currentPoiNearbySearchOption)
            } catch (e: Exception) {

            }
        }, recyclerView)

        refresh.setOnClickListener {
            // Requests a new fix, which makes the location listener reset first and rebuild the
            // list from the new position.
            mLocationClient?.start()
        }

        delete.setOnClickListener {
            keyword.setText("")
        }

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

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        search_btn.setOnClickListener {
            if (keyword.text.toString().isTrimEmpty()) {
                ToastUtils.showShort("请输入要搜索的地点")
                return@setOnClickListener
            }
            if (currentLocation == null) {
                ToastUtils.showShort("正在定位，请稍后再试")
                return@setOnClickListener
            }
            // Requests up to 50 places per page, starting at page 0, sorted from near to far
            // within 1000 m of the last fix.
            currentPoiNearbySearchOption = PoiNearbySearchOption()
                .keyword(keyword.text.toString())
                .location(currentLocation)
                .pageCapacity(50)
                .pageNum(0)
                .sortType(PoiSortType.distance_from_near_to_far)
                .radius(1000)
            poiSearch?.searchNearby(currentPoiNearbySearchOption)
            KeyboardUtils.hideSoftInput(mThis)
            // Clears the selection so the confirm button requires a tap on one of the new results.
            adapter.selectPosition = -1
            ProgressBarUtil.show(mThis)
            // Turns paging back on after earlier lists ended it with loadMoreEnd.
            adapter.setEnableLoadMore(true)

        }
        map.showZoomControls(false)
        map.showScaleControl(false)
        // The map only shows the marker and pans to the fix, so the user cannot move or zoom it.
        map.map.uiSettings.setAllGesturesEnabled(false)
        map.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().zoom(17f).build()))
        mLocationClient = com.baidu.location.LocationClient(this)
        mLocationListener = MyLocationListener()
        mLocationClient?.registerLocationListener(mLocationListener)
        val option = com.baidu.location.LocationClientOption()
        // Fixes use the bd09ll coordinate type and are passed unchanged to the marker, the
        // geocoder and the nearby search.
        option.setCoorType("bd09ll")
        option.setOpenGps(true)
        // The listener stops the client on its first fix, so a start yields a single position
        // despite the one-second interval.
        option.setScanSpan(1000)
        option.isIsNeedLocationPoiList = true
        option.isIsNeedAddress = true
        mLocationClient?.locOption = option

        geoCoder = GeoCoder.newInstance()
        geoCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {}

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // A lookup of a single place only refreshes its address and leaves the list
                    // and map as they are.
                    if (!first) {
                        addressDetail = result.addressDetail
                        ProgressBarUtil.dismiss(mThis)
                        return
                    }
                    adapter.setNewData(result.poiList)
                    // The load-more callback only repeats a keyword search, so paging is ended for
                    // this list.
                    adapter.loadMoreEnd(true)
                    // The value -1.0 marks that no distance has been taken yet. Because the
                    // comparison uses <=, ties go to the later place: distances 30, 20, 20 pick
                    // index 2.
                    var distance = -1.0
                    var nearPoi: PoiInfo? = null
                    for (poiInfo in result.poiList.orEmpty()) {
                        if (distance == -1.0) {
                            distance = DistanceUtil.getDistance(currentLocation, poiInfo.location)
                            nearPoi = poiInfo
                        } else {
                            val current = DistanceUtil.getDistance(currentLocation, poiInfo.location)
                            if (current <= distance) {
                                distance = current
                                nearPoi = poiInfo
                            }
                        }
                    }
                    // indexOf returns -1 when nearPoi is null, which leaves nothing selected.
                    adapter.selectPosition = result.poiList?.indexOf(nearPoi) ?: -1

                    // Removes the previous marker so that only the newest fix is drawn.
                    map.map.clear()
                    map.map.addOverlay(MarkerOptions()
                        .position(currentLocation)
                        .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_xa1)))

                    map.map.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation))
                    if (first) {
                        // No lookup is queued when the result's place list is empty, since nearPoi
                        // then stays null.
                        if (nearPoi != null) {
                            val option = ReverseGeoCodeOption()
                            option.location(LatLng(nearPoi.location.latitude, nearPoi.location.longitude))
                            // This second lookup arrives after first has been set to false, so it
                            // only fills addressDetail.
                            geoCoder!!.reverseGeoCode(option)
                        }
                        first = false
                    }
                } else {
                    ToastUtils.showShort("抱歉，未能找到结果")
                    ProgressBarUtil.dismiss(mThis)
                }
            }

        })

        poiSearch = PoiSearch.newInstance()
        poiSearch!!.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {

            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
                if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    // A toast using the application context.
                    Toast.makeText(application, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(application, poiDetailResult.name + ": " + poiDetailResult.address,
                        Toast.LENGTH_LONG)
                        .show()
                }
                ProgressBarUtil.dismiss(mThis)

            }

            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
            }

            override fun onGetPoiResult(poiResult: PoiResult) {
                // The spinner is dismissed before either branch, so it goes away whether or not
                // there are results.
                ProgressBarUtil.dismiss(mThis)
                // Only places within 1000 m of the current location are offered
                if (poiResult.allPoi == null || poiResult.allPoi!!.all { DistanceUtil.getDistance(it.location, currentLocation) > 1000 }) {
                    // The empty-result prompt appears only for the first page; a later empty page
                    // just ends paging quietly.
                    if (poiResult.currentPageNum == 0) {
                        ToastUtils.showShort("没有搜索到相关的地址")
                    }
                    adapter.loadMoreEnd()
                    return
                }
                // Page numbers start at 0, so the last page is numbered totalPageNum - 1 and ends
                // paging.
                if (poiResult.currentPageNum >= poiResult.totalPageNum - 1) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
                // Page 0 replaces the list and later pages append to it. Both keep only places
                // within 1000 m, so a page can add fewer than 50 rows.
                if (poiResult.currentPageNum == 0) {
                    adapter.setNewData(ArrayList<PoiInfo>().apply {
                        poiResult.allPoi?.forEach {
                            if (DistanceUtil.getDistance(it.location, currentLocation) <= 1000) {
                                this.add(it)
                            }
                        }
                    })
                } else {
                    adapter.addData(ArrayList<PoiInfo>().apply {
                        poiResult.allPoi?.forEach {
                            if (DistanceUtil.getDistance(it.location, currentLocation) <= 1000) {
                                this.add(it)
                            }
                        }
                    })
                }
            }
        })

        mLocationClient?.start()
    }

    override fun onDestroy() {
        // Releases the location client, geocoder, POI search and map view before the base class is
        // destroyed.
        mLocationClient?.unRegisterLocationListener(mLocationListener)
        mLocationClient?.stop()
        geoCoder?.destroy()
        poiSearch?.destroy()
        map.onDestroy()
        super.onDestroy()
    }

    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(location: com.baidu.location.BDLocation) {
            currentLocation = LatLng(location.latitude, location.longitude)
            // Stopping after the first fix keeps the list tied to one position until refresh
            // starts the client again.
            mLocationClient?.stop()
            val option = ReverseGeoCodeOption()
            option.location(LatLng(location.latitude, location.longitude))
            geoCoder!!.reverseGeoCode(option)
            // Reset after queueing the lookup so that its result rebuilds the list for the new
            // position.
            first = true
        }
    }

    class PoiAdapter: BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.layout_poi_item) {
        /**
         * Starts at 0, so before any result arrives the first row that binds shows as selected.
         * Search sets -1 and the geocoder result sets the nearest place's index.
         */
        var selectPosition = 0
        override fun convert(helper: BaseViewHolder, item: PoiInfo) {
            helper.itemView.spinner_title.bindTextView(item.name)
            helper.itemView.spinner_address.bindTextView(item.address)
            // adapterPosition is compared with selectPosition, so only one row shows select_status
            // after a full rebind.
            if (helper.adapterPosition == selectPosition) {
                helper.itemView.select_status.visibility = View.VISIBLE
            } else {
                helper.itemView.select_status.visibility = View.GONE
            }
        }
    }

}
