/*
 * Opens the picture preview for a tapped essay image by passing the activity, the list cast to
 * LocalMedia and the stored index to PictureSelectorHelper.preview.
 */
package com.elvavio.android.teacher.activity

import android.view.View

import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.teacher.Essay
import com.elvavio.android.app.helper.PictureSelectorHelper

class EssayPicClickListener(private val index: Int, private val activity: TeacherEssayDetailActivity, private val list: ArrayList<*>, private val item: Essay) : (View) -> Unit {
    override fun invoke(it: View) {
        PictureSelectorHelper.preview(activity.mThis, list as List<LocalMedia>, index)
    }
}
