/*
 * Shows the student's past job report records in a list. On creation it binds a MyJobsAdapter to
 * the RecyclerView, adds an empty-state layout and a header taken from the layout, shows a
 * progress bar, and requests the records through DataHelper.getMyJobs. A successful reply fills
 * the adapter and hides the progress bar. A failed reply shows the message as a toast and closes
 * the screen. Tapping a row opens StudentReportJobDetailActivity with that row's item.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.MyJobsAdapter
import com.elvavio.android.student.helper.DataHelper
import com.elvavio.android.student.model.JobReportInfo

class StudentMyJobsActivity : BaseActivity() {
    val adapter = MyJobsAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "历史就业记录")
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.setEmptyView(R.layout.layout_empty_student)
        adapter.addHeaderView(findViewById<View>(R.id.header).removeFromParent())
        // The listener's own adapter argument is ignored, and the item is read from this
        // activity's adapter by the position passed in.
        adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
            StudentReportJobDetailActivity.start(adapter.getItem(i))
        }


        ProgressBarHelper.show(mThis)
        DataHelper.getMyJobs(object : DataHelper.DataCallback<ArrayList<JobReportInfo>> {
            override fun onSuccess(data: ArrayList<JobReportInfo>) {
                adapter.setNewData(data)
                ProgressBarHelper.dismiss(mThis)
            }

            // A failure shows no empty list and does not retry; it shows the message and finishes
            // the activity.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })

    }

    override fun onGetContentView() = R.layout.activity_my_jobs

    companion object {
        fun start() {
            ActivityUtils.startActivity(StudentMyJobsActivity::class.java)
        }
    }
}
