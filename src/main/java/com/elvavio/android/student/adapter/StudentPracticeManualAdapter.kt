/*
 * Binds practice manual rows, each with a name, an icon, an optional template download, an upload
 * button and an edit button. Tapping download fetches the template's file info through Si.service.
 * On success it opens a download dialog, and on failure it shows the message as a toast. Tapping
 * upload records the row in uploadPracticeManual before opening a picture or document chooser, so
 * code handling the chosen file can tell which manual it belongs to. reset hides the download
 * button, which bind shows only for rows whose template id is not "-1".
 */
package com.elvavio.android.student.adapter

import android.app.Activity
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentWriteEssayActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.helper.FileChooseHelper
import com.elvavio.android.student.model.PracticeManual
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.layout_student_practice_manual_item.view.*

class StudentPracticeManualAdapter(val taskId: Long) : BaseAdapter<PracticeManual>(R.layout.layout_student_practice_manual_item) {
    // Set when upload is tapped and not cleared here, so it holds the last row whose upload was
    // started.
    var uploadPracticeManual: PracticeManual? = null

    override fun bind(helper: BaseViewHolder, item: PracticeManual) = helper.itemView.run {
        name.text = item.name
        item.template?.also { uploadResource ->
            if (uploadResource.id != "-1") {
                downloadTemplate.visibility = View.VISIBLE
                downloadTemplate.onClick {
                    // A null template id is sent as an empty string.
                    Si.service.fileInfo(uploadResource.id ?: "").enqueue(object : ResultCallback<UploadResource>() {
                        override fun onResponse(result: Result<UploadResource>) {

                            result.data?.also {
                                DialogHelper.showDownLoad(mContext, it)
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                        }

                    })
                }
            }
        }

        upload.onClick {
            uploadPracticeManual = item
            FileChooseHelper.showBottomSheet(mContext, onClickPicture = {
                PictureSelectorHelper.start(mContext, 1)
            }, onClickDoc = {
                FileChooseHelper.start(mContext as? Activity, "doc|docx|pdf")
            })
        }
        edit.onClick {
            StudentWriteEssayActivity.start(mContext as Activity, item.name.toString(), taskId, item.key, 999)
        }
        // The icon depends on adapterPosition, so it is recomputed on every bind rather than
        // stored with the item.
        icon.setImageResource(getIcon(item.key, helper.adapterPosition))
    }

    // JOURNAL rows always get ic_jounn, and other rows pick an icon by one-based position. For
    // example, position 0 gives ic_jounma1, and positions 8 and beyond all give ic_jounma9.
    private fun getIcon(key: String?, adapterPosition: Int): Int {
        if (key == "JOURNAL")
            return R.drawable.ic_jounn
        return when (adapterPosition + 1) {
            1 -> R.drawable.ic_jounma1
            2 -> R.drawable.ic_jounma2
            3 -> R.drawable.ic_jounma3
            4 -> R.drawable.ic_jounma4
            5 -> R.drawable.ic_jounma5
            6 -> R.drawable.ic_jounma6
            7 -> R.drawable.ic_jounma7
            8 -> R.drawable.ic_jounma8
            else -> R.drawable.ic_jounma9
        }
    }

    override fun reset(helper: BaseViewHolder, item: PracticeManual) {
        helper.itemView.downloadTemplate.visibility = View.GONE
    }
}
