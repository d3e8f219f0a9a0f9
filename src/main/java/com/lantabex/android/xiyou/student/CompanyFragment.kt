/*
 * Shows a paged list of companies that can be narrowed by city, industry and scale. onViewCreated
 * builds a StudentPageUtil whose load callback asks Si.service.listCompany for the current page,
 * using the values held in the shared Filter. A CompanyAdapter renders each Company row. Header
 * buttons open filter popups, and the three @Subscribe handlers store each selection in Filter,
 * ask the page helper to refresh and update the matching header label.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Company
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.IndustryFilter
import com.jalsatix.android.IndustryFilterEvent
import com.jalsatix.android.ScaleFilter
import com.jalsatix.android.ScaleFilterEvent
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.Industry
import com.elvavio.android.student.model.Scale
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import com.elvavio.android.student.widget.CityFilter
import com.elvavio.android.student.widget.CityFilterEvent

import kotlinx.android.synthetic.main.fragment_company.view.*
import kotlinx.android.synthetic.main.layout_company_item.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life. The
        // handlers update their labels only while a view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_company, container, false)
    }

    /**
     * Null until onViewCreated runs. The filter handlers call refresh through a safe call, so an
     * event that arrives earlier only updates Filter.
     */
    var pageUtil: StudentPageUtil<Company>? = null

    /**
     * The event handlers write this and the load callback reads it on every page request, so each
     * refresh uses the latest selections.
     */
    val filter = Filter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = CompanyAdapter()
        adapter.bindToRecyclerView(requireView().recyclerView)
        pageUtil = StudentPageUtil(
            onLoadListener = object : StudentPageUtil.OnLoadListener<Company> {
                override fun onLoad(
                    isRefresh: Boolean,
                    resultCallback: ResultCallback<List<Company>>
                ) {
                    // Requests page pageNo with 48 items per page. Each filter value that is
                    // unset, and a missing keyword argument, is passed as null, and the result
                    // goes straight to the helper's callback.
                    Si.service.listCompany(
                        pageUtil!!.pageNo,
                        48,
                        filter.getCityParams(),
                        filter.industry?.categoryLink,
                        filter.scale?.id,
                        arguments?.getString("keyword")
                    ).enqueue(resultCallback)

                }
            },
            refreshLayout = requireView().refreshLayout,
            recyclerView = requireView().recyclerView,
            adapter = adapter
        )

        // Tapping a row opens the detail screen with only the company id, while the job strip
        // inside the row passes a second argument of true.
        adapter.setOnSingleItemClickListener { _, _, position ->
            CompanyDetailActivity.start(adapter.getItem(position)?.bizId)
        }


    }

    /**
     * Binds one Company to each row of layout_company_item: logo, short name, industry, scale
     * range and an optional hot-job strip.
     */
    class CompanyAdapter() :
        BaseQuickAdapter<Company, BaseViewHolder>(R.layout.layout_company_item) {

        override fun convert(helper: BaseViewHolder, item: Company) {
            // The logo URL comes from UrlUtil.getImageUrl applied to bizLogoUrl. It is cropped to
            // a circle, shows ic_avatar until loaded, and cross-fades in.
            Glide.with(helper.itemView.context)
                .load(UrlUtil.getImageUrl(item.bizLogoUrl))
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar))
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.itemView.avatar)


            item.bizShortname.bindTextView(helper.itemView.name)
            item.bizIndustryName.bindTextView(helper.itemView.type)
            item.scaleRange.bindTextView(helper.itemView.scale)

            if (item.bizIndustryName.isTrimEmpty()) {
                helper.itemView.type_and_scale.visibility = View.VISIBLE
            } else {
                helper.itemView.type_and_scale.visibility = View.VISIBLE
            }

            // The strip is shown only for a non-blank hot job name and a job count other than null
            // or zero. For example, jobCount 5 shows the strip with the text "5", while jobCount 0
            // hides it.
            if (item.hotJobName.isTrimEmpty() ||
                item.jobCount == null ||
                item.jobCount == 0L
            ) {
                helper.itemView.job_container.visibility = View.GONE

            } else {
                helper.itemView.job_container.visibility = View.VISIBLE
                item.hotJobName.bindTextView(helper.itemView.job)
                "${item.jobCount}".bindTextView(helper.itemView.job_num)
            }

            // This is set on every bind, even when the strip is hidden, so a recycled row always
            // opens the company it currently shows.
            helper.itemView.job_container.onClick {
                CompanyDetailActivity.start(item.bizId,true)
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so requireView and the header views are available here. Each
        // popup is anchored to the header view that was tapped.
        val cityFilter = CityFilter(activity!!,type = 2)
        val industryFilter = IndustryFilter(activity!!,type = 2)
        val scaleFilter = ScaleFilter(activity!!,type = 2)

        requireView().city.onClick {
            cityFilter.showPopupWindow(requireView().city)
        }

        requireView().career.onClick {
            industryFilter.showPopupWindow(requireView().career)
        }

        requireView().salary.onClick {
            scaleFilter.showPopupWindow(requireView().salary)
        }
    }

    /**
     * Runs on the main thread because it changes a view. The selected city is stored before
     * refresh is called, so the reload sends the new city path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterCity(event: CityFilterEvent) {

        // events of type 3 are not meant for this list
        if (event.type == 3){
            return
        }

        filter.city = event.item
        pageUtil?.refresh()
        view?.city_name?.text = event.item?.name

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterIndustru(event: IndustryFilterEvent) {
        filter.industry = event.item
        pageUtil?.refresh()
        // An item named "不限" is still stored in Filter like any other item, but the header shows
        // the fixed text "行业" instead of the item's name.
        if (event.item?.name != "不限") {
            view?.career_name?.text = event.item?.name
        } else {
            view?.career_name?.text = "行业"
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterScale(event: ScaleFilterEvent) {
        filter.scale = event.item
        pageUtil?.refresh()
        // This follows the same rule as the industry handler, falling back to "规模" when the item
        // is named "不限".
        if (event.item?.name != "不限") {
            view?.salary_name?.text = event.item?.name
        } else {
            view?.salary_name?.text = "规模"
        }

    }

    /**
     * Holds the current selections. Each one stays null until its filter event sets it.
     */
    class Filter {
        var city: City? = null

        var industry: Industry? = null

        var scale: Scale? = null

        fun getCityParams(): String? {
            // A city with id -1 counts as no city, the same as null. Otherwise the result is the
            // province then the city name, so province P and city C give "/P/C".
            return if (city == null || city!!.id == -1) {
                null
            } else "/${city?.province?.name}/${city?.name}"
        }
    }
}
