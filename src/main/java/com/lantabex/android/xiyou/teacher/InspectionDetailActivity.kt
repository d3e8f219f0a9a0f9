/*
 * Shows the details of one inspection. It takes the Inspection passed under "inspection", fetches
 * the full record by its id, and fills the name, task, check-way, time-limit and selected-count
 * views from the reply. A progress bar is shown from the request until the reply has been drawn. A
 * failed request shows the message and closes the screen. The student view opens
 * StudentListActivity only when the reply carries a non-null student list.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class InspectionDetailActivity: BaseActivity() {
    /**
     * Holds the extra that was passed in until onResponse replaces it with the server's copy. The
     * student click handler reads it when the click happens.
     */
    var data: Inspection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_detail)
        TeacherActionBarUtil.init(this, R.string.inspection_detail)

        val obj = intent.getSerializableExtra("inspection")
        // A missing or wrong-typed extra closes the screen before any request is sent.
        if(obj !is Inspection) {
            finish()
            return
        }
        data = obj

        ProgressBarHelper.show(this)

        val name = findViewById<TextView>(R.id.name)
        val taskName = findViewById<TextView>(R.id.taskName)
        val way = findViewById<TextView>(R.id.way)
        val timeout = findViewById<TextView>(R.id.time)
        val select = findViewById<TextView>(R.id.select)

        Si.service.inspectionDetail(data!!.id).enqueue(object : ResultCallback<Inspection>(){
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<Inspection>) {
                data = result.data
                name.text = data!!.title
                taskName.text = data!!.taskName
                if(data!!.checkWay == 1) {
                    way.setText(R.string.location)
                } else if(data!!.checkWay == 2) {
                    way.setText(R.string.photo)
                } else if(data!!.checkWay == 3) {
                    way.setText(R.string.location_and_photo)
                }

                if(data!!.studentList != null) {
                    findViewById<View>(R.id.students).setOnClickListener {
                        val bundle = Bundle()
                        bundle.putSerializable("students", data!!.studentList)
                        ActivityUtils.startActivity(bundle, StudentListActivity::class.java)
                    }
                }

                // timeout is in minutes and is split into whole hours and leftover minutes, with
                // each part shown only when it is non-zero. For example, 90 gives 1小时30分钟, 60
                // gives only 1小时, and 0 leaves the text empty.
                val minute = data!!.timeout!!
                var time = ""
                val hour = minute / 60
                val m = minute % 60
                if(hour != 0) {
                    time += hour.toString() + "小时"
                }
                if(m != 0) {
                    time += m.toString() + "分钟"
                }
                timeout.text = time

                if(data!!.studentList != null) {
                    // Shows the size of the reply's student list, or a count of zero when there is
                    // no list.
                    select.text = "已选择" + data!!.studentList!!.size + "人"
                } else {
                    select.text = "已选择0人"
                }

                ProgressBarHelper.dismiss(this@InspectionDetailActivity)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }

        })
    }
}
