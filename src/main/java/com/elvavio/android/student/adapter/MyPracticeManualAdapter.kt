/*
 * Binds practice manual entries to list rows, each showing a name, a count label and an icon. The
 * icon is picked from the entry's pluginKey and from the row's adapter position.
 */
package com.elvavio.android.student.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.model.MyPracticeManual
import kotlinx.android.synthetic.main.layout_my_practice_manual_item.view.*
import org.jetbrains.anko.imageResource

/*我的实践手册列表 .*/
class MyPracticeManualAdapter :
    BaseAdapter<MyPracticeManual>(R.layout.layout_my_practice_manual_item) {

    override fun bind(helper: BaseViewHolder, item: MyPracticeManual) {
        with(helper.itemView) {
            name.text = item.manualName
            amount.text = "共${item.manualCount}篇"
            icon.imageResource = getIcon(item.pluginKey, helper.adapterPosition)
        }
    }

    /**
     * JOURNAL entries always get the same icon. Every other entry picks an icon by its 1-based row
     * position: rows 1 to 8 each get their own drawable, and row 9 and beyond share ic_jounma9.
     * For example, position 0 gives ic_jounma1 and position 10 gives ic_jounma9. The position
     * counts every row, so a journal row still uses up a number.
     */
    private fun getIcon(pluginKey: String, adapterPosition: Int): Int {
        if (pluginKey == "JOURNAL") return R.drawable.ic_jounn
        //实践手册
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

}
