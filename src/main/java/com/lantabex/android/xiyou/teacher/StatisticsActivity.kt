/*
 * Builds the teacher statistics screen: a RecyclerView whose header holds a range picker and whose
 * rows come from the loaded statistics. Picking a range calls setRange, which shows a progress bar
 * and sends the first request of the chain. The chain's callbacks fill statistics and finally call
 * bind, which turns it into typed rows for StatisticsAdapter. The adapter binds each row type to
 * its layout and posts runnables that run once the row has been laid out. scrollAll works with
 * bitmapCache, which bind empties whenever new rows arrive.
 */
package com.lantabex.android.xiyou.teacher

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.LruCache
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalsatix.android.Si
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Teacher statistics dashboard. A range change runs the request chain started here
 * (SetRangeCallback ... ScoreRangeCallback), which fills [statistics] and ends in [bind].
 */
class StatisticsActivity : BaseActivity() {

    /**
     * A single instance for the activity's lifetime; bind treats each of its fields as optional,
     * and the three progress lists become empty groups when they are null.
     */
    val statistics = Statistics()

    /** The range picked in the header; lastRangeIndex is the last one whose data loaded. */
    var rangeIndex = 0
    var lastRangeIndex = 0

    /**
     * Set once in onCreate, and later code uses !! on adapter and recyclerView, so bind and
     * scrollAll must not run before onCreate has.
     */
    var adapter: StatisticsAdapter? = null
    var recyclerView: RecyclerView? = null
    var rangeText: TextView? = null
    lateinit var header: View

    /** Snapshots of the header ("0") and of each row, keyed by adapter position, for export. */
    val bitmapCache = BitmapCache()

    /** Export is offered only once a range has loaded. */
    var canExport = false

    /**
     * Labels and day counts are matched by index, since rangeIndex picks from both, so the two
     * arrays must keep the same length and order.
     */
    private val ranges = arrayOf("近7天", "近30天", "近90天", "近180天")
    private val rangeDays = intArrayOf(7, 30, 90, 180)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        TeacherActionBarUtil.init(this, R.string.statistics_title, ExportClickListener(this))
        findViewById<TextView>(R.id.action_bar_text_btn).text = "导出"

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        adapter = StatisticsAdapter(this)
        // Inflated with the RecyclerView as parent but not attached, so it gets the right layout
        // params; the adapter adds it as a header further down.
        header = LayoutInflater.from(this).inflate(R.layout.layout_statistics_header, recyclerView, false)
        rangeText = header.findViewById(R.id.rangeText)
        val rangeContainer = header.findViewById<LinearLayout>(R.id.rangeContainer)
        // The range button toggles the option list, and each option below hides it again.
        header.findViewById<View>(R.id.rangeBtn).setOnClickListener(RangeToggleClickListener(rangeContainer))
        for (index in ranges.indices) {
            val option = LayoutInflater.from(this).inflate(R.layout.layout_statistics_range_item, rangeContainer, false) as TextView
            option.text = ranges[index]
            option.setOnClickListener {
                rangeContainer.visibility = View.GONE
                // Picking the range already shown only closes the list, so no second request is
                // sent for it.
                if (rangeIndex != index) {
                    rangeIndex = index
                    setRange(true)
                }
            }
            rangeContainer.addView(option)
        }
        // The header goes in before the adapter is bound, and the first load, for rangeIndex 0,
        // starts last, once the views it fills exist.
        adapter!!.addHeaderView(header)
        adapter!!.bindToRecyclerView(recyclerView)
        setRange(true)
    }

    /**
     * Shows the range of [rangeIndex]; with [load] it also fetches that range's statistics.
     */
    fun setRange(load: Boolean) {
        rangeText?.text = ranges[rangeIndex]
        if (!load) return
        val finalEndCalendar = Calendar.getInstance()
        val startCalendar = Calendar.getInstance()
        // Counts back days minus one from today so both ends are included: for 7 days run on the
        // 10th, the start is the 4th and the end the 10th.
        startCalendar.add(Calendar.DAY_OF_YEAR, 1 - rangeDays[rangeIndex])
        ProgressBarHelper.show(mThis)
        // Both dates go as yyyy-MM-dd in the device's default locale, and the same two calendars
        // are passed on to SetRangeCallback with the activity.
        Si.service.signPeopleForApp(
                TimeUtils.date2String(startCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())),
                TimeUtils.date2String(finalEndCalendar.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())))
                .enqueue(SetRangeCallback(this, startCalendar, finalEndCalendar))
    }

    /**
     * Rebuilds the rows from [statistics] once the whole chain has answered.
     */
    fun bind() {
        val items = ArrayList<MultiItemEntity>()
        // The sign-in row is always added, even if both of its parts are null; journal, warning,
        // type and score rows appear only when their data arrived, and the three progress groups
        // always appear.
        items.add(SignInRank(statistics.signPeopleForApp, statistics.signInRateForApp))
        statistics.journalCountForApp?.let { items.add(it) }
        statistics.earlyWarningForApps?.let { items.add(it) }
        items.add(ProgressStatisticsGroup("学生注册", toProgress(statistics.registerForApps?.map { Triple(it.nodeName, it.regNums, it.totals) })))
        items.add(ProgressStatisticsGroup("企业招聘", toProgress(statistics.companyForApps?.map { Triple(it.nodeName, it.companyNums, it.totals) })))
        items.add(ProgressStatisticsGroup("总结提交", toProgress(statistics.summaryForApps?.map { Triple(it.nodeName, it.summaryNums, it.totals) })))
        statistics.typeForApps?.let { items.add(TypeStatistics(it)) }
        statistics.scoreForApp?.let { score ->
            val rows = ArrayList<ScoreStatistics>()
            // Each date of the score map becomes one row, in the map's own iteration order; a null
            // list for a date gives a row with no bars, and toInt truncates each rate, so 87.9
            // shows as 87.
            for ((date, scores) in score.dateList ?: emptyMap<String, ArrayList<ScoreForApp.Score>?>()) {
                val bars = ArrayList<ProgressStatistics>()
                for (it in scores ?: ArrayList<ScoreForApp.Score>()) bars.add(ProgressStatistics(it.roleName, it.rate.toInt()))
                rows.add(ScoreStatistics(bars, date))
            }
            items.add(ScoreStatisticsGroup("成绩分析", rows, score.roleList))
        }
        // Snapshots are keyed by adapter position, so those of the previous range are dropped
        // before the rows change; otherwise old and new rows could mix under the same keys.
        bitmapCache.evictAll()
        adapter!!.setNewData(items)
        canExport = true
    }

    /** Turns (name, done, total) rows into percentages, highest first. */
    private fun toProgress(rows: List<Triple<String?, Long, Long>>?): ArrayList<ProgressStatistics> {
        val list = ArrayList<ProgressStatistics>()
        rows?.forEach {
            // Integer division truncates: 3 done of 8 gives 300 / 8 = 37, and a zero total gives 0
            // instead of dividing by zero.
            list.add(ProgressStatistics(it.first, if (it.third == 0L) 0 else (it.second * 100 / it.third).toInt()))
        }
        list.sortWith(ProgressStatisticsComparator)
        return list
    }

    /**
     * Scrolls through every row so each is drawn and snapshotted into [bitmapCache].
     */
    fun scrollAll() {
        val count = adapter?.itemCount ?: return
        // Scrolls are spread over the first 100 ms, so with 20 items one is posted every 5 ms; the
        // jump back to the top at 200 ms runs after all of them. With no items only that last
        // scroll runs.
        for (i in 0 until count) {
            recyclerView!!.postDelayed({ recyclerView!!.scrollToPosition(i) }, i * 100L / count)
        }
        recyclerView!!.postDelayed({ recyclerView!!.scrollToPosition(0) }, 200L)
    }

    /** Row snapshots by key; [size] is the number of entries held. */
    class BitmapCache : LruCache<String, Bitmap>(200) {
        val size: Int
            get() = size()

        /**
         * Lets callers write cache[key] = bitmap.
         */
        operator fun set(key: String, value: Bitmap) {
            put(key, value)
        }
    }

    /** Row of type 1: the sign-in counts and rates. */
    class SignInRank(val people: SignPeopleForApp?, val rate: SignInRateForApp?) : MultiItemEntity {
        override fun getItemType() = TYPE_SIGN_IN_RANK
    }

    /** Row of type 5: the counts by practice type. */
    class TypeStatistics(val types: ArrayList<TypeForApp>) : MultiItemEntity {
        override fun getItemType() = TYPE_TYPE_STATISTICS
    }

    /**
     * Three row types share layout_statistics_item, which has a title and a container that convert
     * fills with name and value rows.
     */
    class StatisticsAdapter(val activity: StatisticsActivity) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
        init {
            addItemType(TYPE_SIGN_IN_RANK, R.layout.layout_statistics_item)
            addItemType(TYPE_LOG_STATISTICS, R.layout.layout_statistics_log_item)
            addItemType(TYPE_WARNING_STATISTICS, R.layout.layout_statistics_item)
            addItemType(TYPE_PROGRESS_STATISTICS_GROUP, R.layout.layout_statistics_group_item)
            addItemType(TYPE_TYPE_STATISTICS, R.layout.layout_statistics_item)
            addItemType(TYPE_SCORE_STATISTICS_GROUP, R.layout.layout_statistics_group_item)
            addItemType(TYPE_SCORE_STATISTICS, R.layout.layout_statistics_score_item)
            addItemType(8, R.layout.layout_statistics_progress_item)
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            // Dispatches on the row object's class, not on its item type.
            when (item) {
                is SignInRank -> {
                    helper.setText(R.id.title, "签到统计")
                    val container = helper.getView<LinearLayout>(R.id.container)
                    // Holders are recycled, so the container is emptied before rows are added
                    // again; otherwise each bind would append a second copy.
                    container.removeAllViews()
                    item.people?.let {
                        addRow(container, "实习人数", it.numberOfInternships)
                        addRow(container, "学生总数", it.sumStudent)
                        addRow(container, "应签到", it.needSignNumber)
                        addRow(container, "已签到", it.hasSignNumber)
                        addRow(container, "未签到", it.notSignInNumber)
                        addRow(container, "正常", it.normalNum)
                        addRow(container, "异常", it.abnormalNum)
                        addRow(container, "待审核", it.waitAuditNum)
                        addRow(container, "请假", it.leaveNum)
                    }
                    // Each map in the rate list adds one row per entry, its value shown with a
                    // percent sign.
                    item.rate?.rate?.forEach { map ->
                        map.forEach { (name, rate) -> addRow(container, name, "$rate%") }
                    }
                }
                is JournalCountForApp -> {
                    helper.setText(R.id.needSubmit, "应提交 ${item.needSubmitNum}")
                            .setText(R.id.hasSubmit, "已提交 ${item.hasSubmitNum}")
                            .setText(R.id.hasNum, item.hasCorrectNum.toString())
                            .setText(R.id.noNum, item.notCorrectNum.toString())
                            .setText(R.id.excellentNum, item.pushExcellentNum.toString())
                    // The floor of 1 keeps the divisor above zero when all three counts are 0.
                    // With counts 10, 5 and 2 the scale is 300 / 10 = 30, so the largest count
                    // maps to 300.
                    val max = maxOf(item.hasCorrectNum, item.notCorrectNum, item.pushExcellentNum, 1L)
                    // Posted so it runs after the row has been laid out.
                    helper.itemView.post(BarLayoutRunnable(helper.getView(R.id.has), helper.getView(R.id.no),
                            helper.getView(R.id.excellent), item, 300f / max, helper))
                }
                is EarlyWarningForAppResponse -> {
                    helper.setText(R.id.title, "预警统计(${item.total})")
                    val container = helper.getView<LinearLayout>(R.id.container)
                    container.removeAllViews()
                    // The response is iterated directly, one row per warning kind, under a title
                    // that carries the total.
                    item.forEach { addRow(container, it.earlyWarningName, it.earlyWarningNum) }
                }
                is ProgressStatisticsGroup -> {
                    helper.setText(R.id.name, item.name)
                            .setText(R.id.arrow, if (item.isExpanded) "收起" else "展开")
                    // A new listener replaces the one from the holder's previous item on each
                    // bind.
                    helper.itemView.setOnClickListener(ProgressGroupClickListener(this, helper, item))
                }
                is ProgressStatistics -> {
                    helper.setText(R.id.name, item.name)
                            .setText(R.id.percent, "${item.progress}%")
                    helper.getView<ProgressBar>(R.id.progress).progress = item.progress
                }
                is TypeStatistics -> {
                    helper.setText(R.id.title, "实习类型")
                    val container = helper.getView<LinearLayout>(R.id.container)
                    container.removeAllViews()
                    item.types.forEach { addRow(container, it.typeName, it.typeNum) }
                }
                is ScoreStatisticsGroup -> {
                    helper.setText(R.id.name, item.name)
                            .setText(R.id.arrow, if (item.isExpanded) "收起" else "展开")
                    helper.itemView.setOnClickListener(ScoreGroupClickListener(this, helper, item))
                }
                is ScoreStatistics -> {
                    helper.setText(R.id.name, item.name)
                    val textContainer = helper.getView<LinearLayout>(R.id.textContainer)
                    textContainer.removeAllViews()
                    // Keyed by progress as a float, in insertion order, so bars with the same
                    // progress collapse into one entry.
                    val icons = LinkedHashMap<Float, Int>()
                    item.progressStatistics?.forEach {
                        icons[it.progress.toFloat()] = it.progress
                        val text = TextView(activity)
                        text.text = "${it.name ?: ""}${it.progress}"
                        textContainer.addView(text)
                    }
                    // Runs after the text views added above are laid out.
                    textContainer.post(TextContainerRunnable(this, icons, textContainer, helper))
                }
            }
            // Posted for every row of every type, after the type-specific binding above.
            helper.itemView.post(HeaderCacheRunnable(this, helper))
        }

        private fun addRow(container: LinearLayout, name: String?, value: Any?) {
            val row = LayoutInflater.from(activity).inflate(R.layout.layout_statistics_row, container, false)
            row.findViewById<TextView>(R.id.name).text = name
            // A null value leaves the text empty; anything else shows its toString.
            row.findViewById<TextView>(R.id.value).text = value?.toString()
            container.addView(row)
        }
    }
}
