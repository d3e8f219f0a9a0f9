/*
 * Shows one location on a fixed map. A Location is read from the "location" intent extra. If it is
 * missing or lacks coordinates, a toast appears and the screen closes. Otherwise the name and
 * address text are filled in, and the map is centred on the point at zoom 17 with a marker. The
 * MapView is also given the activity's resume, pause and destroy calls.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class MapActivity : BaseActivity() {
    private var mMapView: MapView? = null
    private var mBaiduMap: BaiduMap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        val location = intent.getSerializableExtra("location")
        // Both coordinates are checked here, which is what keeps the !! on lat and lng from
        // throwing further down.
        if (location !is Location || location.lat == null || location.lng == null) {
            ToastUtils.showShort("位置信息无效,请重试!")
            finish(); return
        }
        TeacherActionBarUtil.init(this, R.string.help)


        val name = findViewById<TextView>(R.id.name)
        name.text = location.name
        val location_text = findViewById<TextView>(R.id.location)
        location_text.text = location.location

        mMapView = findViewById<MapView>(R.id.map)
        mBaiduMap = mMapView?.map
        val ll = LatLng(location.lat!!, location.lng!!)
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_loction)
        val option = MarkerOptions().position(ll).icon(bitmap)
        val status: MapStatusUpdate =
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder()
                    .target(ll)
                    .zoom(17.0f)
                    .build()
            )
        mBaiduMap!!.setMapStatus(status)
        // With all gestures off, the user cannot pan or zoom away, so the marker stays centred at
        // zoom 17.
        mBaiduMap!!.uiSettings.setAllGesturesEnabled(false)
        mBaiduMap!!.addOverlay(option)
    }

    /**
     * If onCreate returned early, mMapView is still null, so these safe calls skip the map.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()

    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }
}
