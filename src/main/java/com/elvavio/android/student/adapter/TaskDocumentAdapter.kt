/*
 * Renders each required document of a task as a row with its name, a three-column grid of upload
 * slots, an optional template download link and a submit button. Each bind builds a fresh
 * UploadDocAdapter over the item's uploadFiles list, adding one empty editable slot when there is
 * room. The submit button shows only while some editable slot holds an uploaded resource.
 * Submitting sends those resource ids with taskId and taskGroupId, which the caller must set
 * beforehand, then locks the uploaded files and rebinds. Activity results go to whichever row's
 * upload adapter last had an item view clicked.
 */
package com.elvavio.android.student.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.blankj.utilcode.util.ToastUtils
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.DocumentWrapper
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.model.request.SubmitDocRequest
import com.elvavio.android.student.util.onClick

class TaskDocumentAdapter : BaseAdapter<DocumentWrapper>(R.layout.layout_task_detail_document_item) {
    /**
     * Both ids start at -1 and are sent unchanged in every submit request, so the owner must
     * assign them before any submit is tapped.
     */
    var taskId: Long = -1L
    var taskGroupId: Long = -1L
    /**
     * Holds the upload adapter of the row last clicked, so a later activity result reaches the
     * right document's grid; it stays null until a click happens.
     */
    private var needResultAdapter: UploadDocAdapter? = null

    override fun bind(helper: BaseViewHolder, item: DocumentWrapper) {
        val document = item.document
        document.name.bindTextView(helper.itemView.findViewById<TextView>(R.id.documentName))
        val uploadDocAdapter = UploadDocAdapter(999)
        uploadDocAdapter.onItemChangedListener {
            // Counts editable slots that already carry an uploadResource; for example, one
            // uploaded file plus the empty add slot gives a count of 1, so submit shows.
            helper.itemView.findViewById<TextView>(R.id.submit).visibility =
                if (uploadDocAdapter.data.count { it is UploadFile && it.uploadResource != null && it.isEditAble } > 0) View.VISIBLE else View.GONE
        }
        helper.itemView.findViewById<RecyclerView>(R.id.uploadDocRecyclerView).layoutManager = GridLayoutManager(helper.itemView.context, 3)
        uploadDocAdapter.bindToRecyclerView(helper.itemView.findViewById(R.id.uploadDocRecyclerView))
        uploadDocAdapter.onItemViewClickListener = { needResultAdapter = uploadDocAdapter }
        // Append an empty editable slot for adding a new file when there is room and none exists yet
        if (item.uploadFiles.size < uploadDocAdapter.maxCount && item.uploadFiles.none { it is UploadFile && it.isEditAble && it.uploadResource == null }) {
            item.uploadFiles.add(UploadFile())
        }
        uploadDocAdapter.setNewData(item.uploadFiles)
        document.template?.let { template ->
            helper.itemView.findViewById<TextView>(R.id.downloadTemplate).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.downloadTemplate).onClick {
                // Asks the service for the template's file info by id and opens a download dialog
                // with the returned data; a missing id is sent as an empty string.
                Si.service.fileInfo(template.id.orEmpty()).enqueue(object : ResultCallback<UploadResource>() {
                    override fun onResponse(result: Result<UploadResource>) {
                        result.data?.let { ds -> DialogHelper.showDownLoad(mContext, ds) }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }
        helper.itemView.findViewById<TextView>(R.id.submit).onClick {
            ProgressBarHelper.show(mContext as? Activity)
            Si.service.submitDoc(
                SubmitDocRequest(
                    item.uploadFiles.filter { it is UploadFile && it.isEditAble }.filter { (it as UploadFile).uploadResource?.id.isNullOrEmpty().not() }.joinToString(",") { (it as UploadFile).uploadResource?.id!! },
                    taskId,
                    taskGroupId,
                    document.name,
                    document.pluginKey,
                )
            ).enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("提交成功!")
                    // Locking every uploaded file makes the visibility count above drop to zero,
                    // so later binds keep submit hidden.
                    item.uploadFiles.filterIsInstance<UploadFile>().filter{ it.uploadResource != null }.forEach {
                        it.isEditAble = false
                    }
                    // Rebinds the outer rows, so each row rebuilds its upload grid with the now
                    // locked files.
                    notifyDataSetChanged()
                    helper.itemView.findViewById<TextView>(R.id.submit).visibility = View.GONE
                    ProgressBarHelper.dismiss(mContext as? Activity)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mContext as? Activity)
                }
            })
        }
    }

    override fun reset(helper: BaseViewHolder, item: DocumentWrapper) {
        // Bind only ever sets the template link VISIBLE, so this is where a row without a template
        // gets it hidden again.
        helper.itemView.findViewById<TextView>(R.id.downloadTemplate).visibility = View.INVISIBLE
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes taskId so the chosen upload adapter can tie the picked file to this task; nothing
        // happens if no row was clicked yet.
        needResultAdapter?.onActivityResult(requestCode, resultCode, data, taskId)
    }
}
