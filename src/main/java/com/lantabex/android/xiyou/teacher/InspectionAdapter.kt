/*
 * Binds each Inspection to one list row: its title, its creation time, an icon for whether the
 * check is still running, and an icon and label for how students check in. The row's result view
 * opens InspectionResultActivity with the item under the key "inspection", which is the key that
 * activity reads back.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import java.text.SimpleDateFormat
import java.util.Locale

class InspectionAdapter(layoutResId: Int) :
    BaseAdapter<Inspection, BaseViewHolder>(layoutResId) {
    /**
     * createTime is treated as epoch milliseconds, and a new SimpleDateFormat is built on each
     * bind.
     */
    override fun convert(helper: BaseViewHolder, item: Inspection) {
        helper.setText(R.id.title, item.title)
            .setText(
                R.id.time,
                TimeUtils.millis2String(
                    item.createTime,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                )
            )
        // Only checkStatus 0 gets the in-progress icon; every other value shows the finished icon.
        if(item.checkStatus == 0) {
            helper.setImageResource(
                R.id.state,
                R.drawable.ic_task_ing
            )
        } else {
            helper.setImageResource(
                R.id.state,
                R.drawable.ic_task_finish
            )
        }

        // A checkWay other than 1, 2 or 3 leaves way_img and way_text as they already were.
        if(item.checkWay == 1) {
            helper.setImageResource(R.id.way_img, R.drawable.ic_loction)
                .setText(R.id.way_text, R.string.location)
        } else if(item.checkWay == 2) {
            helper.setImageResource(R.id.way_img, R.drawable.ic_photo)
                .setText(R.id.way_text, R.string.photo)
        } else if(item.checkWay == 3) {
            helper.setImageResource(R.id.way_img, R.drawable.ic_location_and_photo)
                .setText(R.id.way_text, R.string.location_and_photo)
        }

        helper.getView<View>(R.id.result).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("inspection", item)
            ActivityUtils.startActivity(bundle, InspectionResultActivity::class.java)
        }
    }
}
