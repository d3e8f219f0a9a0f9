/*
 * Shows a popup for choosing a city: a province list, a two-column grid with the cities of the
 * selected province, a hot-city grid and a current-location entry. Creating the view starts a
 * one-shot location request and fetches provinces and hot cities, and picking a province fetches
 * its cities through refreshCity. Two sentinel provinces head the list: -1 shows the hot section
 * and -2 picks the whole country. Each final choice is posted on EventBus as a CityFilterEvent
 * carrying type, and the popup is then dismissed, so callers subscribe to the event instead of
 * reading a return value.
 */
package com.elvavio.android.student.widget

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.City
import com.lantabex.android.xiyou.student.Province
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

/**
 * Description: 城市选择窗口
 */
class CityFilter(context: Activity, val type: Int = 1) : BasePopupWindow(context) {

    var adapter: ProvinceAdapter? = null
    var cityAdapter: CityAdapter? = null
    var hotCityAdapter: CityAdapter? = null
    var mLocationClient: LocationClient? = null
    private lateinit var mLocationListener: MyLocationListener
    /**
     * Last location fix, stored only when its city is non-blank; while it is null, the my-location
     * entry falls back to the country-wide choice.
     */
    var location: BDLocation? = null

    override fun onCreatePopupView(): View {
        mLocationClient = LocationClient(context)
        mLocationListener = MyLocationListener()
        val option = LocationClientOption()//LocationClientOption类，该类用来设置定位SDK的定位方式
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll")//可选，设置返回经纬度坐标类型，默认gcj02
        // The address is needed because the listener and the my-location entry read city and
        // province from the fix.
        option.setIsNeedAddress(true)
        option.isOpenGps = true
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)
        mLocationClient?.locOption = option//需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        mLocationClient?.registerLocationListener(mLocationListener)
        // Started here and stopped by the listener on its first callback, so only one fix is taken
        // each time the popup view is created.
        mLocationClient?.start()
        val view = createPopupById(R.layout.layout_city_filter)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        view.findViewById<RecyclerView>(R.id.city_recycler_view).layoutManager = GridLayoutManager(context, 2)
        view.findViewById<RecyclerView>(R.id.hot_city_recyclerView).layoutManager = GridLayoutManager(context, 2)


        adapter = ProvinceAdapter()
        cityAdapter = CityAdapter()
        hotCityAdapter = CityAdapter()
        adapter?.bindToRecyclerView(view.findViewById(R.id.recyclerView))
        cityAdapter?.bindToRecyclerView(view.findViewById(R.id.city_recycler_view))
        hotCityAdapter?.bindToRecyclerView(view.findViewById(R.id.hot_city_recyclerView))

        Si.service.listProvince().enqueue(object : ResultCallback<List<Province>>() {

            override fun onResponse(result: Result<List<Province>>) {
                // A null data list adds nothing, so only the sentinel entries are shown.
                provinces.addAll(result.data ?: emptyList())
                adapter?.setNewData(provinces)
                // addAll appends after the two sentinels, so index 0 is always the -1 entry; this
                // shows the hot section rather than fetching cities.
                refreshCity(provinces[0])
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })


        Si.service.listHotCity().enqueue(object : ResultCallback<List<City>>() {

            override fun onResponse(result: Result<List<City>>) {
                // No province is assigned to these cities here, unlike the cities that refreshCity
                // loads.
                hotCityAdapter?.setNewData(result.data)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })

        hotCityAdapter?.setOnSingleItemClickListener { _, _, position ->
            val item = hotCityAdapter?.getItem(position)
            EventBus.getDefault().post(CityFilterEvent(item, type))
            dismiss()
        }

        adapter?.setOnSingleItemClickListener { _, _, position ->
            val item = adapter?.getItem(position)
            // Tapping the selected row again does nothing; otherwise the selected flag moves from
            // the old row to the new one, and the whole list is rebound so both rows redraw.
            if (lastSelectItem == item) return@setOnSingleItemClickListener
            lastSelectItem?.selected = false
            item?.selected = true
            lastSelectItem = item
            adapter?.notifyDataSetChanged()
            refreshCity(item)
        }

        cityAdapter?.setOnSingleItemClickListener { _, _, position ->
            val city = cityAdapter?.getItem(position)
            EventBus.getDefault().post(CityFilterEvent(city, type))
            dismiss()
        }
        val layout = view.findViewById<LinearLayout>(R.id.my_location)
        layout.onClick {
            dismiss()
            // With no usable fix, this posts the same country-wide city (id -1) that the -2
            // sentinel posts.
            if (location == null) {
                EventBus.getDefault().post(CityFilterEvent(City(-1, "全国", null), type))
            } else {
                // Located choices use id 999 for both city and province, and every 市 is removed
                // from the province name, so 北京市 becomes 北京.
                val city = City(999, location?.city ?: "", null)
                city.province = Province(999, location?.province?.replace("市", "") ?: "", false)
                EventBus.getDefault().post(CityFilterEvent(city, type))
            }
        }
        return view
    }

    private fun refreshCity(province: Province?) {
        // Cleared first, so the grid never shows the previous province's cities while a sentinel
        // is chosen or a request is pending.
        cityAdapter?.setNewData(ArrayList())
        // -2 is the country-wide sentinel: it picks a city at once and closes the popup, so no
        // city list is fetched.
        if (province?.id == -2) {
            EventBus.getDefault().post(CityFilterEvent(City(-1, "全国", null), type))
            findViewById<View>(R.id.hot).visibility = View.GONE
            dismiss()
            return
        }
        // -1 reveals the hot-city section in place of a city list.
        if (province?.id == -1) {
            findViewById<View>(R.id.hot).visibility = View.VISIBLE
            return
        }
        findViewById<View>(R.id.hot).visibility = View.GONE
        Si.service.listCity(province?.id).enqueue(object : ResultCallback<List<City>>() {

            override fun onResponse(result: Result<List<City>>) {
                result.data?.forEach {
                    // Each city gets the province it was listed under, so events posted from the
                    // grid carry it.
                    it.province = province
                }
                cityAdapter?.setNewData(result.data)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * The two sentinel entries always lead the list, and fetched provinces are appended after
     * them.
     */
    val provinces = arrayListOf(Province(-1, "当前&热门", true), Province(-2, "全国", false))

    /**
     * Starts on the -1 entry, which matches the hot section shown after the provinces load.
     */
    private var lastSelectItem: Province? = provinces[0]

    class ProvinceAdapter : BaseQuickAdapter<Province, BaseViewHolder>(R.layout.layout_filter_province_item) {

        override fun convert(helper: BaseViewHolder, item: Province) {
            helper.itemView.findViewById<TextView>(R.id.name).text = item.name
            helper.itemView.isSelected = item.selected
        }
    }

    class CityAdapter : BaseQuickAdapter<City, BaseViewHolder>(R.layout.layout_filter_city_item) {

        override fun convert(helper: BaseViewHolder, item: City) {
            helper.itemView.findViewById<TextView>(R.id.city_name).text = item.name
        }
    }

    override fun getClickToDismissView(): View {
        return popupWindowView
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun initAnimaView(): View {
        val view = findViewById<View>(com.luck.picture.lib.R.id.recyclerView)
        return view
    }

    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(tmp: BDLocation) {
            // Stopped on the first callback even when the city is blank, so a failed fix is not
            // retried by this client.
            mLocationClient?.stop()
            val location = findViewById<View>(R.id.location) as? TextView
            // A blank city leaves both the label and the stored location unchanged.
            if (!tmp.city.isTrimEmpty()) {
                location?.text = tmp.city
                this@CityFilter.location = tmp
            }
        }
    }
}
