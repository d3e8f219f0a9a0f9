/*
 * Adapter for a grid of attachment slots whose items are either a single UploadFile or a List
 * shown as one collapsed "+N" tile. An UploadFile slot shows a local path, an uploaded resource,
 * or an empty editable placeholder. Tapping the placeholder opens a picture or document chooser.
 * The host must forward results to onActivityResult, which uploads the file, fills the last item
 * and then calls addMore to append a new placeholder while under maxCount. Deleting a slot records
 * server-origin items in deleteAttachItems. onItemChangedListener fires after each delete and each
 * upload callback.
 */
package com.elvavio.android.student.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.jalsatix.android.isImageByFileName
import com.elvavio.android.app.activity.UploadPreviewActivity
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.helper.FileChooseHelper
import com.elvavio.android.student.helper.UploadHelper
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.onClick
import java.io.File

/**
 * maxCount caps the number of slots and defaults to 3. It is used both as the picker limit through
 * getMaxCount and as the placeholder limit in addMore.
 */
class UploadDocAdapter(internal val maxCount: Int = 3) : BaseAdapter<Any>(R.layout.layout_task_detail_upload_doc_item) {

    private var onItemChangedListener: (() -> Unit)? = null
    /**
     * Only items whose isFileFromSever is true are added, when their delete icon is tapped. This
     * adapter never clears the list.
     */
    val deleteAttachItems  = ArrayList<UploadFile>()

    var onItemViewClickListener: (() -> Unit)? = null

    /**
     * Shows exactly one of the two containers depending on the item type, so both branches must
     * set both visibilities.
     */
    override fun bind(helper: BaseViewHolder, item: Any) {
        if (item is UploadFile) {
            helper.itemView.findViewById<FrameLayout>(R.id.uploadFileContainer).visibility =
                View.VISIBLE
            helper.itemView.findViewById<FrameLayout>(R.id.uploadedFileContainer).visibility =
                View.GONE
            // An item can carry both a local path and an uploadResource. The uploadResource block
            // runs second, so its image and name overwrite what the path set.
            item.path?.let {
                if (it.isImageByFileName()) {
                    Glide.with(mContext).load(it).apply(
                        RequestOptions()
                            .placeholder(R.drawable.bg_ph)
                            .transforms(
                                CenterCrop(),
                                RoundedCorners(ConvertUtils.dp2px(5f))
                            )
                    ).transition(DrawableTransitionOptions().crossFade())
                        .into(helper.itemView.findViewById<ImageView>(R.id.fileImg))
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.fileImg)
                        .setImageResource(getFileIcon(item.path))
                    helper.itemView.findViewById<TextView>(R.id.fileName).text =
                        FileUtils.getFileName(item.path)
                }

            }
            item.uploadResource?.let { e ->
                if (e.resPath.isImageByFileName()) {
                    // The URL is lisitPath and resPath joined directly, with no separator added.
                    Glide.with(mContext).load("${e.lisitPath}${e.resPath}").apply(
                        RequestOptions()
                            .placeholder(R.drawable.bg_ph)
                            .transforms(
                                CenterCrop(),
                                RoundedCorners(ConvertUtils.dp2px(5f))
                            )
                    ).transition(DrawableTransitionOptions().crossFade())
                        .into(helper.itemView.findViewById<ImageView>(R.id.fileImg))
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.fileImg)
                        .setImageResource(getFileIcon(e.resPath))
                    helper.itemView.findViewById<TextView>(R.id.fileName).text = e.resName
                }

            }
            // Shows delete only for uploaded, editable items. reset sets it back to INVISIBLE, so
            // a recycled view does not keep a stale delete icon.
            if (item.isEditAble && item.uploadResource != null) {
                helper.itemView.findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
            }
            helper.itemView.findViewById<ImageView>(R.id.delete).onClick {
                // Looks up the item by the holder's position at click time rather than using the
                // captured item, because positions shift after earlier removals.
                val currentItem = getItem(helper.adapterPosition)
                if (currentItem is UploadFile && currentItem.isFileFromSever) {
                    deleteAttachItems.add(currentItem)
                }

                // Removing the last filled slot can leave no placeholder. addMore then appends one
                // if the count is still under maxCount.
                remove(helper.adapterPosition)
                // Cancel any pending image load on the recycled view
                Glide.with(mContext).clear(helper.itemView.findViewById<ImageView>(R.id.fileImg))
                addMore()
                onItemChangedListener?.invoke()

                notifyDataSetChanged()
            }
            helper.itemView.onClick {
                // An empty editable slot opens the chooser. The picture branch limits selection to
                // getMaxCount, the remaining capacity.
                if (item.isEditAble && item.uploadResource == null) {
                    FileChooseHelper.showBottomSheet(mContext, {
                        PictureSelectorHelper.start(
                            mContext, 2, maxCount = getMaxCount()
                        )
                    }) {
                        FileChooseHelper.start(mContext as? Activity, "doc|docx|pdf")
                    }
                } else {
                    // For an image, builds a gallery of every uploaded image item, meaning those
                    // with a non-empty resource id. position is the tapped item's index in that
                    // filtered list; it stays 0 if the item is not in it.
                    if (item.uploadResource?.resName.isImageByFileName()) {
                        var position = 0
                        val list = data.filter { u ->
                            return@filter u is UploadFile && !u.uploadResource?.id.isNullOrEmpty() && u.uploadResource?.resName.isImageByFileName()
                        }.onEachIndexed { index, u ->
                            if (item == u) {
                                position = index
                            }
                        }.mapTo(ArrayList()) { uf ->
                            uf as UploadFile
                            return@mapTo LocalMedia(
                                "${uf.uploadResource?.lisitPath}${uf.uploadResource?.resPath}",
                                0,
                                PictureMimeType.ofImage(),
                                ".JPEG"
                            )
                        }
                        PictureSelectorHelper.preview(
                            mContext as? Activity, list, position
                        )
                    } else {
                        // An item that is not an image is offered for download instead
                        // of preview.
                        DialogHelper.showDownLoad(mContext, item.uploadResource)
                    }
                }
                // Runs after every item tap, whichever branch was taken.
                onItemViewClickListener?.invoke()
            }
        } else if (item is List<*>) {
            helper.itemView.findViewById<FrameLayout>(R.id.uploadFileContainer).visibility =
                View.GONE
            helper.itemView.findViewById<FrameLayout>(R.id.uploadedFileContainer).visibility =
                View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.uploadedFileCountTxt).text =
                "+${item.size}"
            // Requires a non-empty list, because first() throws on an empty one.
            var uploadedFile = item.first()
            if (uploadedFile is UploadFile) {
                // Only the local path is used for the group thumbnail; an uploadResource on the
                // first element is ignored here.
                uploadedFile.path?.let { path ->
                    if (path.isImageByFileName()) {
                        Glide.with(mContext).load(path).apply(
                            RequestOptions()
                                .placeholder(R.drawable.bg_ph)
                                .transforms(
                                    CenterCrop(),
                                    RoundedCorners(ConvertUtils.dp2px(5f))
                                )
                        ).transition(DrawableTransitionOptions().crossFade())
                            .into(helper.itemView.findViewById<ImageView>(R.id.uploadedFileImg))
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.uploadedFileImg)
                            .setImageResource(getFileIcon(path))
                        helper.itemView.findViewById<TextView>(R.id.uploadedFileName).text =
                            FileUtils.getFileName(path)
                    }

                }
            }
            helper.itemView.onClick {
                // Requires the view's context to be a BaseActivity and the list elements to be
                // UploadFile, because both casts are unchecked here.
                UploadPreviewActivity.start(
                    helper.itemView.context as BaseActivity,
                    item as ArrayList<UploadFile>
                )
            }
        }

    }

    /**
     * Undoes what bind sets on a single slot: the default icon, a hidden delete button and an
     * empty name.
     */
    override fun reset(helper: BaseViewHolder, item: Any) {
        if (item is UploadFile) {
            helper.itemView.findViewById<ImageView>(R.id.fileImg)
                .setImageResource(R.drawable.ic_b8)
            helper.itemView.findViewById<ImageView>(R.id.delete).visibility = View.INVISIBLE
            helper.itemView.findViewById<TextView>(R.id.fileName).text = ""
        }
    }

    /**
     * Returns the remaining capacity. Each List element counts, and so does each UploadFile that
     * is uploaded or not editable; the empty placeholder does not. Example: maxCount 3 with data
     * [uploaded, placeholder] gives count 1 and returns 2.
     */
    fun getMaxCount(): Int {
        var count = 0
        data.forEach { u ->
            if (u is List<*>) {
                count += u.size
            } else if (u is UploadFile && (!u.isEditAble || u.uploadResource != null)) {
                count += 1
            }
        }
        return maxCount - count
    }

    /**
     * The host activity must call this from its own onActivityResult. bizId is sent to the upload
     * as a string.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, bizId: Long) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                val files = selectList.map {
                    // Uploads the compressed file of each selected media item rather than its
                    // original path.
                    File(it.compressPath)
                }
                UploadHelper.upload(
                    mContext, files, bizId.toString(), 0, null
                ) { result ->
                    val uploadFile = mData.last() as UploadFile
                    // The callback assumes the last item is the placeholder that started the pick,
                    // and it must be an UploadFile or the cast throws. The uploaded resource is
                    // stored on that item, turning it into a filled slot.
                    uploadFile.uploadResource = result.data
                    // After filling the placeholder, appends a fresh one if room remains.
                    // Listeners are notified after the list has been redrawn.
                    addMore()

                    notifyDataSetChanged()
                    onItemChangedListener?.invoke()
                }
            } else if (requestCode == 18728) {
                // Result of the document chooser
                val filePath = FileChooseHelper.getFilePath(data)
                // The document chooser returns a single path, wrapped as a one-element list for
                // the same upload call.
                UploadHelper.upload(
                    mContext, arrayListOf(File(filePath)), bizId.toString(), 0, null
                ) { result ->
                    val uploadFile = mData.last() as UploadFile
                    uploadFile.uploadResource = result.data
                    addMore()

                    notifyDataSetChanged()
                    onItemChangedListener?.invoke()
                }

            }
        }
    }

    /**
     * Appends a placeholder only when itemCount is below maxCount and no item lacks an
     * uploadResource, so there is never more than one placeholder. Example: with maxCount 3 and
     * two uploaded items, itemCount is 2, so one placeholder is added; with three uploaded items
     * nothing is added.
     */
    private fun addMore() {
        if (itemCount < maxCount) {
            var editableCount = data.count { u ->
                u is UploadFile && u.uploadResource == null
            }
            if (editableCount == 0) {
                addData(UploadFile())
            }
        }
    }


    /**
     * Stores a single callback, replacing any earlier one.
     */
    fun onItemChangedListener(function: () -> Unit) {
        onItemChangedListener = function
    }

    companion object {
        /**
         * Matches the path suffix case-insensitively in order: txt, pdf, then doc or docx. For
         * example "a.DOCX" fails the doc test but passes the docx test. A null path or any other
         * suffix gets the generic icon.
         */
        fun getFileIcon(path: String?): Int {
            return if (path?.endsWith("txt", true) == true) {
                R.drawable.ic_up2
            } else if (path?.endsWith("pdf", true) == true) {
                R.drawable.ic_up1
            } else if (path?.endsWith("doc", true) == true || path?.endsWith(
                    "docx",
                    true
                ) == true
            ) {
                R.drawable.ic_up3
            } else {
                R.drawable.ic_wzwj
            }
        }
    }

}
