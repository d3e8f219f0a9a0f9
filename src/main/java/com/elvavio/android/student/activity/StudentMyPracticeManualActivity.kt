/*
 * Lists the student's internship manuals and reloads them when a manual is submitted. onInitView
 * binds MyPracticeManualAdapter to the RecyclerView and opens StudentMyEssayActivity for a tapped
 * item. It also sets a Lottie loading animation as the empty view. onInitData then calls load,
 * which fetches the manuals through Si.service.myManual. A SubmitManualEvent triggers load again.
 */
package com.elvavio.android.student.activity

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentMyEssayActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.MyPracticeManualAdapter
import com.elvavio.android.student.event.SubmitManualEvent
import com.elvavio.android.student.model.ManualData
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentMyPracticeManualActivity : BaseActivity() {

    val adapter = MyPracticeManualAdapter()

    override fun onInitView() {
        super.onInitView()
        StudentActionBarHelper.init(mThis, "实习手册")
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.setOnSingleItemClickListener { baseQuickAdapter, _, i ->
            StudentMyEssayActivity.start(adapter.getItem(i))
        }
        // The loading layout acts as the empty view while there is no data yet. Its animation has
        // to be started explicitly.
        adapter.setEmptyView(R.layout.layout_loading_student)
        adapter.emptyView.findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
    }

    override fun onInitData() {
        load()
    }

    private fun load() {
        Si.service.myManual().enqueue(object : ResultCallback<List<ManualData>>() {
            override fun onResponse(result: Result<List<ManualData>>) {
                // The reply replaces the whole list. The empty view then changes to the real empty
                // layout, so the loading animation only appears until the first reply.
                adapter.setNewData(result.data)
                adapter.setEmptyView(R.layout.layout_empty_student)
            }

            // On failure only a toast is shown, and the loading view stays in place.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Delivered on the main thread. Each submit event fetches the full list again and replaces the
     * adapter data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubmitManual(event: SubmitManualEvent) {
        load()
    }

    override fun onGetContentView() = R.layout.activity_my_practice_manual
}
