/*
 * Previews one UploadFile passed under the KEY_DATA argument. When its path looks like an image by
 * file name, Glide loads it into the zoomable PhotoView with a placeholder and a cross-fade. Any
 * other path shows a type icon in that same view, plus the file name.
 */
package com.elvavio.android.app.framgent

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.photoview.PhotoView
import com.lantabex.android.xiyou.R
import com.jalsatix.android.isImageByFileName
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.model.UploadFile

class UploadPreviewFragment : BaseFragment() {


    override fun onGetContentView() = R.layout.fragment_upload_preview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument, or one of another type, gives null here, and the layout is then left
        // as inflated.
        val uploadFile = arguments?.getSerializable("KEY_DATA") as? UploadFile
        val path = uploadFile?.path
        if (path != null) {
            if (path.isImageByFileName()) {
                Glide.with(activity!!)
                    .load(path)
                    .apply(RequestOptions().placeholder(R.drawable.bg_ph))
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(view.findViewById<PhotoView>(R.id.uploadedFileImg))
            } else {
                view.findViewById<PhotoView>(R.id.uploadedFileImg)
                    .setImageResource(UploadDocAdapter.getFileIcon(path))

                // Only this branch sets the name, so image previews keep whatever text the layout
                // gives this view.
                view.findViewById<TextView>(R.id.uploadedFileName).text =
                    FileUtils.getFileName(path)
            }
        }

    }
}
