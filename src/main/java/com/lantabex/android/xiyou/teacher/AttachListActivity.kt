/*
 * Shows the UploadResource list from the "uploadResource" extra by name, one row each, and hands a
 * tapped entry to DialogHelper.showDownLoad. The list is read once in onCreate, and both the
 * adapter and the click handler use that same list.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource

/**
 * Lists the attachments of a task group, passed as "uploadResource"; tapping one downloads it.
 */
class AttachListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attach_list)
        StudentActionBarHelper.init(mThis, "附件")
        @Suppress("UNCHECKED_CAST")
        val resources = intent.getSerializableExtra("uploadResource") as? List<UploadResource> ?: ArrayList()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = object : BaseQuickAdapter<UploadResource, BaseViewHolder>(R.layout.layout_attach_list_item, resources) {
            override fun convert(helper: BaseViewHolder, item: UploadResource) {
                helper.setText(R.id.name, item.resName)
            }
        }
        // position indexes resources directly because the adapter was built on that very list.
        adapter.setOnItemClickListener { _, _, position ->
            DialogHelper.showDownLoad(mThis, resources[position])
        }
        adapter.bindToRecyclerView(recyclerView)
    }
}
