/*
 * Builds the student home screen: a top task card, an ad banner, a practice entrance and a paged
 * essay list whose header holds the other sections. On first data load, and on each
 * pull-to-refresh, it fetches the top task through a chain of up to three fallback requests, and
 * it reloads the banner and the practice entrance. Each time a banner page is selected, a count is
 * stored locally per ad, type and day. A self-rescheduling runnable uploads those counts every
 * five minutes and deletes each row the server accepts. userId is filled by the user info
 * requests, and counts and click events are reported only once it is set. The lifecycle callbacks
 * set postBanner, which gates that upload.
 */
package com.elvavio.android.student.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.StudentMainActivitySetCurrentTab
import com.lantabex.android.xiyou.StudentTaskFragmentRefreshEvent
import com.lantabex.android.xiyou.student.Adv
import com.lantabex.android.xiyou.student.AdvPosition
import com.lantabex.android.xiyou.student.DoubleClickEvent
import com.lantabex.android.xiyou.student.NewTopTaskEvent
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.StudentTaskResponse
import com.lantabex.android.xiyou.student.WebViewActivity
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.ShowPracticeResponse
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.lantabex.xiyou.android.greendao.AdvShowCountDao
import com.jalsatix.android.Si
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.elvavio.android.app.DataStore
import com.elvavio.android.app.event.RouterEvent
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.app.model.AdvShowCount
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.activity.StudentAqjyActivity
import com.elvavio.android.student.activity.StudentPracticeAndCreditsApplyActivity
import com.elvavio.android.student.activity.StudentPracticeAndCreditsApplyAllActivity
import com.elvavio.android.student.activity.StudentReportJobActivity
import com.elvavio.android.student.adapter.StudentEssayAdapter
import com.elvavio.android.student.adapter.StudentTaskAdapter
import com.elvavio.android.student.helper.SiResponseBodyHelper
import com.elvavio.android.student.model.TaskVo
import com.elvavio.android.student.model.response.ApplyListStudentResponse
import com.elvavio.android.student.model.response.GetEnrollTopTaskResponse
import com.elvavio.android.student.util.GlideImageLoader
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.tryCatchRun
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_student_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.wrapContent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentHomeFragment : BaseFragment() {

    /**
     * Assigned in initTaskCard, so setData and loadTopTask must not run before onInitView has
     * called it.
     */
    lateinit var taskCardAdapter: StudentTaskAdapter
    /**
     * Created in initRecyclerView; the load listener reads its pageNo when a page of essays is
     * requested.
     */
    var pageUtil: StudentPageUtil<Essay>? = null
    /**
     * Stays null until the user info response in initBanner arrives, so banner clicks before then
     * do nothing.
     */
    var onBannerListener: OnBannerListener? = null
    /**
     * Set true in onStart and false in onStop; postBannerRunnable uploads only while it is true.
     */
    var postBanner = true

    override fun onGetContentView(): Int = R.layout.fragment_student_home

    /**
     * Set from the userInfoOld responses in initBanner and onRouterEvent; while null, no show
     * counts or click events are reported.
     */
    var userId: String? = null
    override fun onInitView() {
        super.onInitView()
        byqxEntrance.onClick {
            //毕业去向
            ActivityUtils.startActivity(StudentReportJobActivity::class.java)
        }
        aqjyEntrance.onClick {
            ActivityUtils.startActivity(StudentAqjyActivity::class.java)
        }
        // initTaskCard runs before anything that touches taskCardAdapter.
        initTaskCard()
        initBanner()
        initRecyclerView()
        // Posts the first run of postBannerRunnable. userId is most likely still null then, so
        // that run usually only schedules the next one.
        startPostBannerCount()
        initPracticeEntrance()
    }

    /**
     * A null or empty list hides the task card list but is still passed to the adapter, which
     * clears any earlier cards.
     */
    fun setData(data: List<MultiItemEntity>?) {
        if (data.isNullOrEmpty()) {
            taskCardRecyclerView.visibility = View.GONE
        } else {
            taskCardRecyclerView.visibility = View.VISIBLE
        }
        taskCardAdapter.setNewData(data)
    }

    /**
     * Tries three requests in turn. It uses the top internship apply if its data is an
     * ApplyListStudentResponse, else the enroll top task if it converts to a non-null TaskVo, else
     * the top task list. A failure at any step shows its message and ends the chain.
     */
    private fun loadTopTask() {
        Si.service.getTopInternshipApply()
            .enqueue(object : ResultCallback<ApplyListStudentResponse>() {
                override fun onResponse(result: Result<ApplyListStudentResponse>) {
                    // The type check is false for null data, so an empty response falls through to
                    // the next request.
                    if (result.data is ApplyListStudentResponse) {
                        setData(arrayListOf(result.data!! as MultiItemEntity))
                    } else {
                        Si.service.getEnrollTopTask()
                            .enqueue(object : ResultCallback<GetEnrollTopTaskResponse>() {
                                override fun onResponse(result: Result<GetEnrollTopTaskResponse>) {
                                    val item: TaskVo? =
                                        SiHelper.convertResponseToVO(result.data)
                                    if (item != null) {
                                        setData(arrayListOf<MultiItemEntity>(item))
                                    } else {
                                        Si.service.listTopTasks()
                                            .enqueue(object : ResultCallback<List<StudentTaskResponse.TaskDetail>>() {
                                                override fun onResponse(result: Result<List<StudentTaskResponse.TaskDetail>>) {
                                                    // Of the three steps, only this one ends the refresh
                                                    // animation.
                                                    refreshLayout.finishRefresh()
                                                    setData(
                                                        SiHelper.convertResponseToTaskListItemVO(
                                                            result.data
                                                        )
                                                    )
                                                }

                                                override fun onFailure(code: Int, msg: String) {
                                                    ToastUtils.showShort(msg)
                                                }
                                            })
                                    }
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                }
                            })
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun initTaskCard() {
        taskCardAdapter = StudentTaskAdapter(activity, false)
        taskCardRecyclerView.layoutManager = LinearLayoutManager(activity)
        // Attaches the adapter to the task card RecyclerView.
        taskCardAdapter.bindToRecyclerView(taskCardRecyclerView)
    }

    /**
     * The response is converted to a number. 0 hides the entrance; any other value, null included,
     * shows it. Values 1 and 2 open the apply screen with that value, and 3 opens the combined
     * screen. A failed request leaves the visibility as it was.
     */
    private fun initPracticeEntrance() {
        Si.service.appShowPractice()
            .enqueue(object : ResultCallback<ShowPracticeResponse>() {
                override fun onResponse(result: Result<ShowPracticeResponse>) {
                    val convertResponseToVO =
                        SiHelper.convertResponseToVO(result.data)
                    if (convertResponseToVO != 0) {
                        showScoreWay(convertResponseToVO)
                    } else {
                        cxcyEntrance.visibility = View.GONE
                    }
                }

                override fun onFailure(code: Int, msg: String) {}

                // For a null or unmatched value the entrance is shown but this method sets no
                // click handler.
                private fun showScoreWay(way: Int?) {
                    cxcyEntrance.visibility = View.VISIBLE
                    if (way != null && way == 1) {
                        cxcyEntrance.onClick {
                            StudentPracticeAndCreditsApplyActivity.start(1)
                        }
                    } else if (way != null && way == 2) {
                        cxcyEntrance.onClick {
                            StudentPracticeAndCreditsApplyActivity.start(2)
                        }
                    } else if (way != null && way == 3) {
                        cxcyEntrance.onClick {
                            StudentPracticeAndCreditsApplyAllActivity.start()
                        }
                    }
                }
            })
    }

    /**
     * The banner first shows three local drawables. When the response arrives, it switches to the
     * image URLs of the first position whose type is APP_INDEX_BANNER. Each refresh calls this
     * again, so the listeners and images are set again.
     */
    private fun initBanner() {
        Si.service.listAdvPosition()
            .enqueue(object : ResultCallback<List<AdvPosition>>() {
                override fun onResponse(result: Result<List<AdvPosition>>) {
                    val listAdvPosition = result.data as List<AdvPosition>?
                    listAdvPosition?.let {
                        val advPosition = it.firstOrNull {
                            return@firstOrNull it.type == "APP_INDEX_BANNER"
                        }
                        // With no matching position, the local images stay and no ad click
                        // listener is built.
                        if (advPosition != null) {
                            banner?.update(advPosition.advContents.map {
                                return@map it.imgUrl
                            })
                            banner?.setOnPageChangeListener(object :
                                androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                                override fun onPageScrollStateChanged(state: Int) {
                                }

                                override fun onPageScrolled(
                                    position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
                                ) {
                                }

                                // The selected page index is used as an index into advContents,
                                // and the ad's id and the position type are stored as one more
                                // show.
                                override fun onPageSelected(position: Int) {
                                    tryCatchRun {
                                        val adv = advPosition.advContents[position]
                                        saveBannerShowCount(adv.id, advPosition.type!!)
                                    }
                                }

                            })
                            // User info is fetched only after banner data exists. The click
                            // listener captures this result, so goWebActivityForAdv fills
                            // placeholders from this user.
                            Si.service.userInfoOld().enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {
                                    userId = result.user?.id
                                    CrashReport.setUserId(userId)
                                    onBannerListener = OnBannerListener { i ->
                                        val adv = advPosition.advContents[i]
                                        goWebActivityForAdv(adv, result)
                                    }
                                }

                                override fun onFailure(code: Int, msg: String) {}

                            })
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {}

            })
        // These setup calls run at once, before any network response arrives.
        banner?.setImageLoader(GlideImageLoader())
        banner?.setDelayTime(5000)
        val localImages: ArrayList<Int> = ArrayList<Int>();
        localImages.add(R.drawable.ic_bn1)
        localImages.add(R.drawable.ic_bn2)
        localImages.add(R.drawable.ic_bn3)
        banner?.setImages(localImages)
        // This looks up onBannerListener at click time, so assigning it later takes effect without
        // registering again.
        banner?.setOnBannerListener {
            onBannerListener?.OnBannerClick(it)
        }

        //banner设置方法全部调用完毕时最后调用
        // 需要适配不同屏幕大小
        view?.post {
            // Runs after layout. For example, a width of 1080 px and dp2px(40) of 120 px give
            // (1080 - 120) / 1.46 = 657.5, which becomes a height of 657. With no view the height
            // is wrapContent.
            view!!.findViewById<Banner>(R.id.banner)
                ?.layoutParams
                ?.height = view?.let { ((it.width - ConvertUtils.dp2px(40f)) / 1.46).toInt() } ?: wrapContent
            view!!.findViewById<Banner>(R.id.banner)
                ?.start()
        }
    }

    /**
     * Each run loads every stored count and sends one report per row. It then schedules the next
     * run whether or not it uploaded, so the cycle continues while stopped but skips uploads. With
     * a null banner no further run is scheduled.
     */
    private val postBannerRunnable = object : Runnable {

        override fun run() {
            if (postBanner && userId != null) {
                var daoSession = DataStore.daoSession
                val advShowCountDao: AdvShowCountDao? = daoSession?.advShowCountDao
                val loadAll = advShowCountDao?.loadAll()
                loadAll?.forEach {
                    Si.service.reportEvent(
                        userId = userId!!,
                        id = it.id,
                        name = "app_index_banner",
                        dateTime = it.date!!,
                        number = it.count!!
                    )
                        .enqueue(object : Callback<Any?> {
                            override fun onResponse(
                                call: Call<Any?>,
                                response: Response<Any?>
                            ) {
                                // Only a successful HTTP response deletes the row; failed rows
                                // stay and are sent again on a later run.
                                if (response.isSuccessful) advShowCountDao?.delete(it)
                            }

                            override fun onFailure(call: Call<Any?>, t: Throwable) {

                            }
                        })
                }

            }
            // 5.toLong() turns only the 5 into a Long; the product 1000 * 60 * 5 becomes a Long of
            // 300000 ms.
            banner?.postDelayed({
                startPostBannerCount()
            }, 1000 * 60 * 5.toLong())
        }
    }

    /**
     * First reports one click for today's date, if userId is set. It then fills the ad's
     * placeholders and acts on jumpType, matched without regard to case. Other jumpType values
     * only send the report.
     */
    fun goWebActivityForAdv(adv: Adv, result: Result<Any>) {

        if (userId != null) {
            val date = TimeUtils.millis2String(
                System.currentTimeMillis(),
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            )
            Si.service.reportEvent(
                userId = userId!!,
                id = adv.id,
                name = "app_index_banner_click",
                dateTime = date,
                number = 1L
            )
                .enqueue(object : Callback<Any?> {
                    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                        // The request is passed to SiResponseBodyHelper.remove on both success and
                        // failure.
                        SiResponseBodyHelper.remove(call.request())
                    }

                    override fun onFailure(call: Call<Any?>, t: Throwable) {
                        SiResponseBodyHelper.remove(call.request())
                    }

                })
        }
        var params: String? = null
        if (adv.jumpParams != null) {
            // A missing token or user field replaces its placeholder with an empty string.
            val token = UserHelper.getUser()?.token ?: ""
            val user = result.user
            // Placeholders are matched ignoring case; for example, "uid=${userId}&t=${token}" with
            // id 42 and token abc becomes "uid=42&t=abc".
            params = adv.jumpParams!!.replace("\${token}", token, true)
                .replace("\${userId}", user?.id ?: "", true)
                .replace("\${realName}", user?.realName ?: "", true)
                .replace("\${nickName}", user?.nickName ?: "", true)

        }
        var header: String? = null
        if (adv.jumpType.equals("INNER_WEB", true)) {
            // Only INNER_WEB fills headers, using the same substitutions as params.
            if (adv.jumpHeaders != null) {
                val token = UserHelper.getUser()?.token ?: ""
                val user = result.user
                header = adv.jumpHeaders!!.replace("\${token}", token, true)
                    .replace("\${userId}", user?.id ?: "", true)
                    .replace("\${realName}", user?.realName ?: "", true)
                    .replace("\${nickName}", user?.nickName ?: "", true)
            }
            WebViewActivity.start(adv.jumpLink ?: "", params, header)
        } else if (adv.jumpType.equals("INNER_APP", true)) {
            // Only links containing job_list do anything here: a sticky event asks the main
            // activity to select tab 1.
            if (adv.jumpLink?.contains("job_list", true) == true)
                EventBus.getDefault().postSticky(StudentMainActivitySetCurrentTab(1))
        } else if (adv.jumpType.equals("LOCAL_WEB", true)) {
            // Params are appended after a "?", so "page" with params "a=1" becomes "page?a=1".
            // Without params the link is used as it is.
            val uri = Uri.parse((adv.jumpLink ?: "") + (params?.let { "?$it" } ?: ""))
            startActivity(Intent("android.intent.action.VIEW", uri))
        }
    }

    /**
     * Keeps one row per ad id, type and day, so unique() expects at most one match. A match gets
     * its count raised by one; otherwise a row with count 1 is inserted. With no DAO, nothing is
     * stored.
     */
    fun saveBannerShowCount(id: Long, type: String) {
        val advShowCountDao: AdvShowCountDao? = DataStore.daoSession?.advShowCountDao
        val date = TimeUtils.millis2String(
            System.currentTimeMillis(),
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
        val queryBuilder = advShowCountDao?.queryBuilder()
        var unique: AdvShowCount? = null
        queryBuilder?.let {
            unique = it.where(
                it.and(
                    AdvShowCountDao.Properties.Id.eq(id),
                    AdvShowCountDao.Properties.Type.eq(type),
                    AdvShowCountDao.Properties.Date.eq(date)
                )
            ).build().unique()
        }
        unique?.let {
            // A null count stays null, because the increment uses a safe call.
            it.count = it.count?.plus(1)
            advShowCountDao?.update(it)

        } ?: kotlin.run {
            unique = AdvShowCount().apply {
                this.id = id
                this.type = type
                this.date = date
                this.count = 1
            }
            advShowCountDao?.insertOrReplace(unique)
        }
    }

    /**
     * Every load, whether a refresh or the next page, asks for 48 essays ordered by read_time
     * descending, at pageUtil's current page number. A refresh also reloads the top task, the
     * banner and the practice entrance.
     */
    private fun initRecyclerView() {
        val adapter = StudentEssayAdapter(true)

        //refreshLayout刷新回调，recyclerView设置数据回调
        val onLoadListener = object : StudentPageUtil.OnLoadListener<Essay> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Essay>>) {
                if (refresh) {
                    loadTopTask()
                    initBanner()
                    initPracticeEntrance()
                }
                Si.service.listSelections(
                    page = pageUtil!!.pageNo,
                    pageSize = 48,
                    orderByString = "read_time",
                    orderByType = "desc"
                )
                    .enqueue(resultCallback)
            }
        }

        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        pageUtil = StudentPageUtil(onLoadListener, refreshLayout, recyclerView, adapter)

        // The header layout is taken out of its parent and set as the adapter header, so those
        // sections scroll with the essay list.
        adapter.setHeaderView(view!!.findViewById<LinearLayout>(R.id.header).removeFromParent())
    }


    /**
     * Loads the top task once; later loads come from refreshes and events.
     */
    override fun onInitData() {
        super.onInitData()
        loadTopTask()
    }

    /**
     * Being sticky, it also receives the last posted refresh event when the subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(event: StudentTaskFragmentRefreshEvent) {
        loadTopTask()
    }

    /**
     * With no threadMode, this is delivered on the posting thread.
     */
    @Subscribe
    fun onNewTopTask(event: NewTopTaskEvent) {
        loadTopTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoubleClick(event: DoubleClickEvent) {
        // Only index 0 scrolls the essay list back to the top.
        if (event.index == 0) {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * Handles only WEB events. It removes the sticky event first so it is acted on once, then
     * fetches the user, sets userId and opens the Adv parsed from jsonQuerys.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRouterEvent(event: RouterEvent) {
        if (event.location == RouterEvent.Location.WEB) {
            EventBus.getDefault().removeStickyEvent(event)
            Si.service.userInfoOld().enqueue(object : ResultCallback<Any>() {
                override fun onFailure(code: Int, msg: String) {
                }

                override fun onResponse(result: Result<Any>) {
                    userId = result.user?.id
                    val adv = GsonUtils.fromJson<Adv>(event.jsonQuerys, Adv::class.java)
                    goWebActivityForAdv(adv, result)
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes banner auto-play and allows uploads again; onStop undoes both.
        banner?.startAutoPlay()
        postBanner = true
    }

    fun startPostBannerCount() {
        // Runs the runnable on the banner's message queue; each run then schedules the next one.
        banner?.post(postBannerRunnable)
    }

    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
        postBanner = false
    }
}
