/*
 * Shows the student home tab: an auto-playing image carousel above a paged list of selections,
 * where tapping a row or its "more" child opens the selection detail screen. onViewCreated wires
 * it all up once the view exists, sizing the carousel in a posted block after layout. The list
 * loads pages through StudentPageUtil, whose listener reads the page number back from the pageUtil
 * field. The fragment listens on EventBus between onViewCreated and onDestroy, and its view
 * lifecycle callbacks start and stop the carousel's autoplay.
 */
package com.lantabex.android.xiyou.student

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Selection
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import com.youth.banner.view.BannerViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class StudentHomeFragment : Fragment() {

    /**
     * Assigned in onViewCreated; the load listener reads pageNo from it with !!, so it must be set
     * before any page is requested.
     */
    var pageUtil: StudentPageUtil<Selection>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment can outlive its view, so onViewCreated may run again while still
        // registered; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // 轮播
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(GlideImageLoader())
        requireView().findViewById<Banner>(R.id.banner).setDelayTime(5000)
        requireView().findViewById<Banner>(R.id.banner).setImages(listOf(R.drawable.ic_bn1, R.drawable.ic_bn2, R.drawable.ic_bn3))
        // 按宽高比计算轮播高度
        view.post {
            // 控件最终宽度
            val realWidth = view.width - ConvertUtils.dp2px(40f)
            requireView().findViewById<Banner>(R.id.banner).layoutParams.height = (realWidth / 1.46).toInt()
            // The carousel starts only after its height is set, so the first image is shown at the
            // final size.
            requireView().findViewById<Banner>(R.id.banner).start()
        }
        // 左右边距
        val bannerViewPager = requireView().findViewById<Banner>(R.id.banner).findViewById<View>(R.id.bannerViewPager) as BannerViewPager
        // With clipping off, neighbouring pages can draw into the 15dp side margins set below.
        bannerViewPager.setClipChildren(false)
        val dp15 = ConvertUtils.dp2px(15f)
        requireView().findViewById<Banner>(R.id.banner).findViewById<BannerViewPager>(R.id.bannerViewPager).let {
            view.post {
                (it.layoutParams as? RelativeLayout.LayoutParams)?.setMargins(dp15, 0, dp15, 0)
            }
        }
        // 列表
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        val adapter = SelectionAdapter()
        pageUtil = StudentPageUtil(
            object : StudentPageUtil.OnLoadListener<Selection> {
                override fun onLoad(isRefresh: Boolean, callback: com.elvavio.android.app.model.ResultCallback<List<Selection>>) {
                    // Every call asks for page pageNo of 40 items, sorted by read_time descending;
                    // isRefresh is not read here, so the page number alone selects the data.
                    Si.getInstance().service.listSelections(1, pageUtil!!.pageNo, 40, "read_time", "desc")
                        .enqueue(callback)
                }
            },
            requireView().findViewById(R.id.refreshLayout),
            requireView().findViewById(R.id.recyclerView),
            adapter
        )
        // A view can have only one parent, so the header goes through removeFromParent before it
        // becomes the adapter's header row.
        adapter.addHeaderView(requireView().findViewById<LinearLayout>(R.id.header).removeFromParent())
        adapter.setOnItemClickListener { adapter, view, position ->
            val selectionType = when ((adapter.data[position] as Selection).typeInt) {
                1 -> 0
                2 -> 1
                else -> 0
            }
            ActivityUtils.startActivity(
                bundleOf(
                    "selection" to (adapter.data[position] as Selection),
                    "mode" to selectionType,
                    "isSelection" to true
                ),
                StudentSelectionDetailActivity::class.java
            )
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Same detail screen and mode mapping as a row tap, plus "comment" = true so it
                // opens on the comments.
                R.id.more -> {
                    // 点击更多表示看评论
                    val selectionType = when ((adapter.data[position] as Selection).typeInt) {
                        1 -> 0
                        2 -> 1
                        else -> 0
                    }
                    ActivityUtils.startActivity(
                        bundleOf(
                            "selection" to (adapter.data[position] as Selection),
                            "mode" to selectionType,
                            "comment" to true,
                            "isSelection" to true
                        ),
                        StudentSelectionDetailActivity::class.java
                    )
                }
            }
        }
    }

    /**
     * 双击时滚动到顶部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoubleClick(event: DoubleClickEvent) {
        // Only events with index 0 scroll this list; other indexes are ignored.
        if (event.index == 0) {
            // view can be null when the event arrives while the view is destroyed, so the safe
            // calls skip the scroll then.
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
    }

    override fun onStart() {
        super.onStart()
        // Autoplay follows visibility: it resumes here and is paused in onStop.
        requireView().findViewById<Banner>(R.id.banner)?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner>(R.id.banner)?.stopAutoPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 基于Glide的轮播图片加载器
     */
    class GlideImageLoader : ImageLoader() {
        /**
         * Each page gets 5dp of padding on both sides and is scaled to fit inside without cropping
         * before Glide loads the path into it.
         */
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            val dp5 = ConvertUtils.dp2px(5f)
            imageView.setPadding(dp5, 0, dp5, 0)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            Glide.with(context)
                .load(path)
                .into(imageView)
        }
    }
}
