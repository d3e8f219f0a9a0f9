/*
 * Fills each practice manual type row with its name, its total count, its unreviewed count and an
 * icon. getIcon picks the icon by the row's position, so the icon follows the row's place in the
 * list rather than the item.
 */
package com.elvavio.android.teacher.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.teacher.model.PracticeManualType
import kotlinx.android.synthetic.main.layout_teacher_practice_manual_type_list_item.view.*
import org.jetbrains.anko.imageResource

class TeacherPracticeManualTypeListAdapter :
    BaseAdapter<PracticeManualType>(R.layout.layout_teacher_practice_manual_type_list_item) {
    override fun bind(helper: BaseViewHolder, item: PracticeManualType) {
        helper.itemView.apply {
            nameTxt.text = item.manualName
            iconImg.imageResource = getIcon("", helper.adapterPosition)
            sizeTxt.text = "共${item.total}篇"
            unReviewTxt.text = "未评阅${item.unreadCount}篇"
        }
    }

    private fun getIcon(pluginKey: String, adapterPosition: Int): Int {
        return when {
            // The JOURNAL key takes its own icon whatever the position.
            pluginKey == "JOURNAL" -> R.drawable.ic_jounn
            else -> {
                // The position is zero-based, so adding one maps the first row to ic_jounma1. For
                // example, adapterPosition 2 gives ic_jounma3. Position 8 and above, and
                // NO_POSITION (-1, which gives 0), all fall to ic_jounma9.
                when (adapterPosition + 1) {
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
        }
    }
}
