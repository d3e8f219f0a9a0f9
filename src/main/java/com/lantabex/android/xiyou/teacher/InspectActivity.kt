/*
 * Lists inspections as a paged, pull-to-refresh list. onCreate sets up the action bar, the
 * RecyclerView and InspectionAdapter, then hands them with the refresh layout to a PageHelper. The
 * helper's load callback requests listInspections for the helper's page number. Tapping a row
 * opens InspectionDetailActivity with that Inspection as an extra, and the action bar's add button
 * opens AddInspectionActivity.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.io.Serializable

class InspectActivity : BaseActivity() {
    /**
     * Assigned once in onCreate; onLoad reads it whenever the helper asks for a page.
     */
    internal lateinit var pageUtil: PageHelper<Inspection>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspect)
        TeacherActionBarUtil.init(this, R.string.inspect, R.drawable.ic_add,
            TeacherActionBarUtil.OnBtnClickListener { ActivityUtils.startActivity(AddInspectionActivity::class.java) })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // An extra listener on the action bar's back view finishes the activity.
        findViewById<View>(R.id.actionbar_back).setOnClickListener { finish() }
        val inspectionAdapter= InspectionAdapter(R.layout.layout_inspection_item)
        inspectionAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // The Inspection is passed as a Serializable extra under the key inspection.
            bundle.putSerializable("inspection", adapter.getItem(position) as Serializable?)
            ActivityUtils.startActivity(bundle, InspectionDetailActivity::class.java)
        }
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Inspection> {
            override fun onLoad(
                    refresh: Boolean,
                    resultCallback: ResultCallback<List<Inspection>?>,
            ) {
                // Like the inbox list, this passes the helper's current page number and a fixed
                // second argument of 48.
                Si.service.listInspections(
                        pageUtil.pageNo,48
                ).enqueue(resultCallback)
            }
        }, findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout, recyclerView, inspectionAdapter)
    }
}
