/*
 * Shows a paged job list that can be narrowed by city, career, salary and further criteria chosen
 * in popups. Selections arrive as EventBus events, are stored in a Filter and trigger a refresh
 * through StudentPageUtil, whose load listener rebuilds the listJob request from the Filter for
 * each page. When the arguments carry a company, the filter bar is hidden, that company's
 * categories are loaded into a chip header, and picking a chip swaps in a new page loader that
 * sends that category. EventBus registration spans onCreate to onDestroy, views are built in
 * onViewCreated, and the popups are wired in onActivityCreated.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Category
import com.lantabex.android.xiyou.teacher.Company
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.MoreFilter
import com.jalsatix.android.MoreFilterEvent
import com.jalsatix.android.SalaryFilter
import com.jalsatix.android.SalaryFilterEvent
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.model.Career
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import com.elvavio.android.student.widget.CareerFilter
import com.elvavio.android.student.widget.CareerFilterEvent
import com.elvavio.android.student.widget.CityFilter
import com.elvavio.android.student.widget.CityFilterEvent
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Argument key for the job source sent with every listJob call; both loaders read it with the same
 * literal string.
 */
const val KEY_JOB_SOURCE = "KEY_JOB_SOURCE"

class PositionFragment : Fragment() {

    /**
     * Row adapter for Position items; showCompany false only hides the company name and divider,
     * and the fragment sets it false when a company was passed in its arguments.
     */
    class PositionAdapter(var showCompany: Boolean = true)
        : com.chad.library.adapter.base.BaseQuickAdapter<Position, com.chad.library.adapter.base.BaseViewHolder>(R.layout.layout_position_item) {
        /**
         * Rebinds every view of a reused row, so each part that could keep an old value
         * (regular-staff text, tags) is reset first.
         */
        @SuppressLint("SetTextI18n")
        override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: Position) {

            item.distName.bindTextView(helper.itemView.findViewById<TextView>(R.id.city))

            // A null icon is passed to UrlUtil.getImageUrl as an empty string; the avatar
            // placeholder shows until the image loads, and the result is circle-cropped.
            Glide.with(helper.itemView.context)
                    .load(UrlUtil.getImageUrl(item.icon ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(helper.itemView.findViewById<ImageView>(R.id.avatar))

            item.jobName.bindTextView(helper.itemView.findViewById<TextView>(R.id.title))

            helper.itemView.findViewById<TextView>(R.id.salary).text = getSalary(item)

            // 1 and 2 are JOB_REGULAR_CHOOSE_TRUE and JOB_REGULAR_CHOOSE_FALSE; any other code
            // clears the text so a reused row keeps no old label.
            when (item.jobRegularChoose) {
                1 -> helper.itemView.findViewById<TextView>(R.id.can_regular).text = "提供转正"
                2 -> helper.itemView.findViewById<TextView>(R.id.can_regular).text = "不提供转正"
                else -> helper.itemView.findViewById<TextView>(R.id.can_regular).text = ""
            }

            helper.itemView.findViewById<TextView>(R.id.education).text = getEducation(item.educationClaim)

            helper.itemView.findViewById<TextView>(R.id.period).text = getPeriod(item)

            // All three tag views are hidden first, then the comma-separated marks fill them in
            // order; for marks "a,b,c,d" the tags show a, b and c, and d finds no view and is
            // dropped.
            listOf(R.id.tag_1, R.id.tag_2, R.id.tag_3).forEach { helper.itemView.findViewById<TextView>(it).visibility = View.GONE }
            if (!item.jobMarks.isTrimEmpty()) {
                item.jobMarks.split(",")
                        .forEachIndexed { index, value ->
                            val tv: TextView? = when (index) {
                                0 -> helper.itemView.findViewById(R.id.tag_1)
                                1 -> helper.itemView.findViewById(R.id.tag_2)
                                2 -> helper.itemView.findViewById(R.id.tag_3)
                                else -> null
                            }
                            tv?.text = value
                            tv?.visibility = View.VISIBLE
                        }
            }

            item.businessInfo.bizShortname.bindTextView(helper.itemView.findViewById<TextView>(R.id.company))

            helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.createTime.toString())

            // The label starts as the creator name and is replaced by "name · job name" only when
            // creatorJobName is non-null.
            item.creatorName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name_and_position))

            if (item.creatorJobName != null) {
                helper.itemView.findViewById<TextView>(R.id.name_and_position).text = "${item.creatorName} · ${item.creatorJobName}"
            }

            helper.itemView.findViewById<View>(R.id.avatar).onClick {
                JobPublisherActivity.start(item.creatorId)
            }

            if (!showCompany) {
                helper.itemView.findViewById<TextView>(R.id.company).visibility = View.GONE
                helper.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            }
        }

        companion object {
            fun getPeriod(item: Position): CharSequence? {
                // A monthCount of 0 means long-term (长期); 3 gives "3个月".
                if (item.monthCount == 0) {
                    return "长期"
                } else {
                    return item.monthCount.toString() + "个月"
                }
            }

            /**
             * Combines the salary range with the unit label; for jobMinSalary 150.0, jobMaxSalary
             * 200.5 and jobSalaryUnit 2 the result is "150~200.5元 / 天".
             */
            fun getSalary(item: Position): CharSequence? {
                val unit: String =
                        when (item.jobSalaryUnit) {
                            1 -> "小时"
                            2 -> "天"
                            3 -> "月"
                            else -> ""
                        }
                // The pattern "#.##" keeps at most two decimals and drops trailing zeros, so
                // 3000.0 prints as 3000; an unknown unit leaves the text ending in "元 / ".
                return DecimalFormat("#.##").format(item.jobMinSalary) +
                        "~" +
                        DecimalFormat("#.##").format(item.jobMaxSalary) +
                        "元 / $unit"
            }
        }
    }

    /**
     * Current selections from the four filter popups plus the request values derived from them; a
     * null derived value means that criterion is not sent.
     */
    class Filter {
        /**
         * A missing city or one with id -1 sends no city; otherwise a non-blank distPath is used,
         * else a path is built from the names, e.g. province P and city C give "/P/C", the same
         * slash form whose last segment Position.distName shows.
         */
        val cityParams: String?
            get() =
                if (city == null || (city != null && city!!.id == -1)) {
                    null
                } else if (!city!!.distPath.isTrimEmpty()) {
                    city!!.distPath
                } else {
                    "/${city!!.province?.name}/${city!!.name}"
                }

        var city: City?=null

        /**
         * Same rule as cityParams: no career or id -1 sends null, else the career's categoryLink.
         */
        val careerParams: String?
            get() = if (career == null || (career != null && career!!.id == -1)) {
                null
            } else {
                career!!.categoryLink
            }

        var career: Career?=null

        /**
         * The tens digit of the salary option id picks the unit, matching JOB_SALARY_UNIT_HOUR,
         * DAY and MONTH; id 23 gives 2 (per day).
         */
        val salaryUnit: Int?
            get() =
                when (salary?.id) {
                    in 10..19 -> 1//小时
                    in 20..29 -> 2//天
                    in 30..39 -> 3//月
                    else -> null
                }

        /**
         * The ones digit picks the band within the unit; id 23 gives a minimum of 150 and, from
         * maxSalary, a maximum of 199.
         */
        val minSalary: Int?
            get() =
                when (salary?.id) {
                    11 -> 0
                    12 -> 20
                    13 -> 40
                    14 -> 60

                    21 -> 0
                    22 -> 100
                    23 -> 150
                    24 -> 200
                    25 -> 300

                    31 -> 0
                    32 -> 2000
                    33 -> 4000
                    34 -> 6000
                    else -> null
                }

        /**
         * The highest band of each unit (14, 25, 34) has no maximum, so id 14 means at least 60
         * per hour; ids outside the lists, such as 10, give no bound at all.
         */
        val maxSalary: Int?
            get() =
                when (salary?.id) {
                    11 -> 19
                    12 -> 39
                    13 -> 59
                    21 -> 99
                    22 -> 149
                    23 -> 199
                    24 -> 299
                    31 -> 1999
                    32 -> 3999
                    33 -> 5999
                    else -> null
                }

        var salary: SalaryFilter.Salary?=null

        var more: MoreFilter.MoreFilterItem?=null
    }

    class HeaderAdapter : com.chad.library.adapter.base.BaseQuickAdapter<Category, com.chad.library.adapter.base.BaseViewHolder>(R.layout.layout_header_item) {
        override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: Category) {
            item.jobCategoryName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))
            helper.itemView.isSelected = item.isSelected
        }
    }

    /**
     * Selected header category, read by both page loaders as jobCategoryRootId on each request; it
     * stays null when no company header is shown or its category list is empty.
     */
    var category=null as Category?

    var pageUtil: StudentPageUtil<Position>?=null

    val adapter: PositionAdapter = PositionAdapter()

    /**
     * EventBus registration outlives the view, which is why the handlers below reach views through
     * view?. and pageUtil through ?. for events that arrive while no view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_position, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recyclerView)

        // as? yields null for a missing or non-Company argument, and the header branch below runs
        // only when that company also has a bizId.
        val company = arguments?.get("company") as? Company
        company?.bizId?.let { bizId ->
            val headerAdapter = HeaderAdapter()
            requireView().findViewById<LinearLayout>(R.id.filter_container).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.header).visibility = View.VISIBLE
            headerAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.header))
            val chipsLayoutManager = ChipsLayoutManager.newBuilder(context).setOrientation(1).build()
            requireView().findViewById<RecyclerView>(R.id.header).layoutManager = chipsLayoutManager
            // When the list is non-empty its first category is marked selected and becomes
            // category, which the loaders read on their next request; a failure leaves the header
            // empty.
            Si.service.listCategory(bizId).enqueue(object : ResultCallback<List<Category>>() {
                override fun onResponse(result: Result<List<Category>>) {
                    if (result.data != null && result.data?.isEmpty() == false) {
                        val first = result.data!![0]
                        first.isSelected = true
                        category = first
                    }
                    headerAdapter.setNewData(result.data)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })

            headerAdapter.setOnSingleItemClickListener { _, _, position ->
                val clickItem = headerAdapter.getItem(position)

                // Clicking the already selected chip does nothing; otherwise the selection moves
                // and the chips are redrawn before the loader is replaced.
                if (category == clickItem) {
                    return@setOnSingleItemClickListener
                }

                category?.isSelected = false
                category = clickItem

                category?.isSelected = true
                headerAdapter.notifyDataSetChanged()

                // This loader differs from the main one below only in sending null as the keyword.
                val onLoadListener: StudentPageUtil.OnLoadListener<Position> =
                        object : StudentPageUtil.OnLoadListener<Position> {
                            override fun onLoad(isRefresh: Boolean, callback: ResultCallback<List<Position>>) {
                                // The page number and every filter value are read when a page is
                                // requested, not when the loader is built, so later filter changes
                                // reach the next refresh; each page asks for 48 items.
                                Si.service.listJob(
                                        pageUtil!!.pageNo,
                                        48,
                                        company?.bizId,
                                        filter.cityParams,
                                        filter.careerParams,
                                        filter.salaryUnit,
                                        filter.minSalary,
                                        filter.maxSalary,
                                        filter.more?.regular,
                                        filter.more?.education,
                                        filter.more?.day,
                                        filter.more?.range,
                                        filter.more?.getMonthCompare(),
                                        filter.more?.scale,
                                        filter.more?.industry?.categoryLink,
                                        category?.jobCategoryRootId,
                                        null,
                                        arguments?.getString("KEY_JOB_SOURCE")).enqueue(callback)
                            }
                        }

                // Replaces pageUtil with a new one on the same refresh layout, list and adapter,
                // without the data-loaded listener the main one has.
                pageUtil = StudentPageUtil(onLoadListener, requireView().findViewById(R.id.refreshLayout), recyclerView, adapter)
            }

            // A view can only join a new parent once detached from its old one, so the header
            // RecyclerView is taken out of the layout before becoming the adapter header, which
            // makes the chips scroll with the jobs.
            adapter.setHeaderView(requireView().findViewById<RecyclerView>(R.id.header).removeFromParent())
        }

        // Main loader, also used when no company is given; it adds the keyword argument to the
        // request.
        val onLoadListener: StudentPageUtil.OnLoadListener<Position> =
                object : StudentPageUtil.OnLoadListener<Position> {
                    override fun onLoad(isRefresh: Boolean, callback: ResultCallback<List<Position>>) {
                        Si.service.listJob(
                                pageUtil!!.pageNo,
                                48,
                                company?.bizId,
                                filter.cityParams,
                                filter.careerParams,
                                filter.salaryUnit,
                                filter.minSalary,
                                filter.maxSalary,
                                filter.more?.regular,
                                filter.more?.education,
                                filter.more?.day,
                                filter.more?.range,
                                filter.more?.getMonthCompare(),
                                filter.more?.scale,
                                filter.more?.industry?.categoryLink,
                                category?.jobCategoryRootId,
                                arguments?.getString("keyword"),
                                arguments?.getString("KEY_JOB_SOURCE")).enqueue(callback)
                    }
                }

        // After each load, an empty list with a header hides the header's search_hint view, if
        // that view exists.
        pageUtil = StudentPageUtil(onLoadListener, requireView().findViewById(R.id.refreshLayout), recyclerView, adapter, object : StudentPageUtil.OnDataLoadedListener<Position> {
            override fun onDataLoaded(data: List<Position>?) {
                if (this@PositionFragment.adapter.data.isEmpty() && this@PositionFragment.adapter.headerLayout != null) {
                    this@PositionFragment.adapter.headerLayout.findViewById<View>(R.id.search_hint)?.visibility = View.GONE
                }
            }
        })

        // Opens the detail screen for the tapped Position and reports it with read(jobId); the
        // read call's response and failure are both ignored.
        adapter.setOnSingleItemClickListener { _, _, position ->
            PositionDetailActivity.start(activity, adapter.getItem(position))
            Si.service.read(adapter.getItem(position)?.jobId).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        }

        // Only a non-null company argument matters here, unlike the header branch, which also
        // needs a Company with a bizId; rows then omit the company and pull-to-refresh is turned
        // off.
        if (arguments?.get("company") != null) {
            adapter.showCompany = false
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        }

        // filter is a fragment field, so when the view is recreated the chosen city's name is
        // shown again.
        if (filter.city != null) {
            requireView().findViewById<TextView>(R.id.city_name).text = filter.city?.name
        }
    }

    val filter = Filter()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterCity(event: CityFilterEvent) {
        // A fragment without a keyword ignores type-3 events, 3 being the number onActivityCreated
        // gives its CityFilter when a keyword is present; every other case is applied.
        if (event.type == 3 && arguments?.getString("keyword") == null) {
            return
        }
        // Each filter handler stores the selection before refreshing, so the loader sends it.
        filter.city = event.item
        pageUtil?.refresh()
        view?.findViewById<TextView>(R.id.city_name)?.text = event.item?.name
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterCareer(event: CareerFilterEvent) {
        filter.career = event.item
        pageUtil?.refresh()
        // 不限 means no limit; the label then returns to 类型.
        if (event.item?.name != "不限") {
            view?.findViewById<TextView>(R.id.career_name)?.text = event.item?.name
        } else {
            view?.findViewById<TextView>(R.id.career_name)?.text = "类型"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSalary(event: SalaryFilterEvent) {
        filter.salary = event.item
        pageUtil?.refresh()
        if (event.item?.name != "不限") {
            view?.findViewById<TextView>(R.id.salary_name)?.text = event.item?.name
        } else {
            view?.findViewById<TextView>(R.id.salary_name)?.text = "薪酬"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterMore(event: MoreFilterEvent) {
        filter.more = event.item
        pageUtil?.refresh()
        // The more button looks selected only when the chosen item reports isFilter() true; a null
        // item clears it.
        view?.findViewById<LinearLayout>(R.id.more)?.isSelected = filter.more?.isFilter() == true
    }

    /**
     * Runs after onViewCreated, so requireView() is available to wire the four popups.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // city filter type: 1 without a keyword, 3 when searching by keyword
        val location = if (arguments?.getString("keyword") == null) 1 else 3

        // The popups are local values kept alive by the click listeners below, one per filter
        // button.
        val city = CityFilter(requireActivity(), location)

        val career = CareerFilter(requireActivity())

        val salary = SalaryFilter(requireActivity())

        val moreFilter = MoreFilter(requireActivity())

        requireView().findViewById<LinearLayout>(R.id.city).onClick {
            city.showPopupWindow(requireView().findViewById(R.id.city))
        }
        requireView().findViewById<LinearLayout>(R.id.career).onClick {
            career.showPopupWindow(requireView().findViewById(R.id.career))
        }

        requireView().findViewById<LinearLayout>(R.id.salary).onClick {
            salary.showPopupWindow(requireView().findViewById(R.id.salary))
        }

        requireView().findViewById<LinearLayout>(R.id.more).onClick {
            moreFilter.showPopupWindow(requireView().findViewById(R.id.more))
        }

    }
}
