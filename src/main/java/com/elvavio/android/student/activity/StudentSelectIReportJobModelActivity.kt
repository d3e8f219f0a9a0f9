/*
 * Shows a single-choice list of report job models and returns the tapped one to the caller. start
 * puts the title and any current selection into the intent under KEY_TITLE and KEY_DATA. onCreate
 * marks that selection in the adapter, shows a progress bar and uses the title to choose which
 * DataHelper loader fills the list. Tapping a row finishes with RESULT_OK and the chosen item
 * under KEY_DATA, while a load failure shows its message and finishes with no result.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.ReportJobModelAdapter
import com.elvavio.android.student.helper.DataHelper
import com.elvavio.android.student.model.IReportJobModel

class StudentSelectIReportJobModelActivity : BaseActivity() {

    override fun onGetContentView() = R.layout.activity_student_job_category
    val adapter = ReportJobModelAdapter()

    companion object {
        // selectedItem may be null and is read back with getSerializableExtra, and the pick
        // arrives in the caller's onActivityResult under requestCode.
        fun start(activity: BaseActivity, title: String, selectedItem: IReportJobModel?, requestCode: Int) {
            val i = Intent(activity, StudentSelectIReportJobModelActivity::class.java)
            i.putExtra("KEY_DATA", selectedItem)
            i.putExtra("KEY_TITLE", title)
            ActivityUtils.startActivityForResult(activity, i, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("KEY_TITLE")
        StudentActionBarHelper.init(mThis, title)
        // The as? cast yields null when no item was passed or the extra has another type, so no
        // row is marked.
        adapter.selectedItem = intent.getSerializableExtra("KEY_DATA") as? IReportJobModel
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.setOnItemClickListener { adapter, view, position ->
            val selectedItem = this.adapter.getItem(position)
            val data = Intent()
            data.putExtra("KEY_DATA", selectedItem)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        val callback = object : DataHelper.DataCallback<ArrayList<out IReportJobModel>> {
            override fun onSuccess(data: ArrayList<out IReportJobModel>) {
                ProgressBarHelper.dismiss(mThis)
                adapter.setNewData(data.toList())
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
                finish()
            }

        }
        ProgressBarHelper.show(mThis)
        // The title both labels the action bar and chooses the loader, so a caller's title must
        // match one of these four strings exactly.
        when (title) {
            "公司类型" -> DataHelper.getCompanyCategory(callback)
            "就业类别" -> DataHelper.getJobCategory(callback)
            "职位类别" -> DataHelper.getCareerCategory(callback)
            "行业类别" -> DataHelper.getIndustryCategory(callback)
        }
    }
}
