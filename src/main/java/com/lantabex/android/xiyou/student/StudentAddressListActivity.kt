/*
 * Shows a paged list of the user's addresses and lets them add one. StudentPageUtil takes the
 * refresh layout, recycler view and adapter, and calls the load listener for data. The listener
 * calls listAddress with pageUtil's current pageNo and enqueues it with the callback it was given.
 * AddressAdapter renders each Address row. Adding an address opens StudentAddAddressActivity for a
 * result, and an OK result makes pageUtil refresh the list.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.bindTextView
import com.jalsatix.android.Si
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentAddAddressActivity

import org.jetbrains.anko.textColorResource

class StudentAddressListActivity : BaseActivity() {

    /**
     * This field is nullable because the load listener reads it, and it is assigned only once the
     * StudentPageUtil constructor returns.
     */
    var pageUtil: StudentPageUtil<Address>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_address_list)
        StudentActionBarHelper.init(
            mThis,
            "常用地址",
            "添加地址",
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mThis, StudentAddAddressActivity::class.java)
                    // onActivityResult does not check this request code.
                    startActivityForResult(intent, 9876)
                }
            }
        )

        val adapter = AddressAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))

        pageUtil = StudentPageUtil(
            object : StudentPageUtil.OnLoadListener<Address> {
                override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Address>>) {
                    // pageNo is read through the field at load time, so this relies on pageUtil
                    // being assigned before onLoad runs. The refresh flag is not used here.
                    Si.service.listAddress(
                        pageUtil!!.pageNo,
                        48
                    ).enqueue(resultCallback)
                }
            },
            findViewById(R.id.refreshLayout), findViewById(R.id.recyclerView), adapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, so any child that finishes with RESULT_OK reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            pageUtil?.refresh()
        }
    }

    class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.layout_student_address_item) {

        override fun convert(helper: BaseViewHolder, item: Address) {
            item.signName.bindTextView(helper.itemView.findViewById<TextView>(R.id.name))

            (item.province + item.city + item.district + item.street).bindTextView(helper.itemView.findViewById<TextView>(R.id.detail))

            item.taskName.bindTextView(helper.itemView.findViewById<TextView>(R.id.task_name))

            val statusView = helper.itemView.findViewById<TextView>(R.id.status)

            // The default color is set before the when, so a recycled row that once showed status
            // 0 doesn't keep color J.
            statusView.textColorResource = R.color.D

            // Only statuses 0, 1 and -1 set a label, and only 0 changes the color.
            when (item.status) {
                0 -> {
                    statusView.text = "待审核"
                    statusView.textColorResource = R.color.J
                }
                1 -> {
                    statusView.text = "已通过"
                }
                -1 -> {
                    statusView.text = "未通过"
                }
            }
        }


    }
}
