/*
 * Binds each practice manual type to a list row showing its name. A tap flips the item's own
 * selection flag and copies it onto the row view's selected state, so the model and the row stay
 * in step.
 */
package com.elvavio.android.teacher.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.model.PracticeManualType
import kotlinx.android.synthetic.main.layout_teacher_dialog_practice_manual_type_list_item.view.*

class TeacherDialogPracticeManualTypeListAdapter :
    BaseAdapter<PracticeManualType>(R.layout.layout_teacher_dialog_practice_manual_type_list_item) {
    override fun bind(helper: BaseViewHolder, item: PracticeManualType) {
        helper.itemView.apply {
            nameTxt.text = item.manualName
            isSelected = item.isSelected
            onClick {
                // The model is toggled first and the view copies it, so a recycled row gets back
                // the right selected state when it is bound again.
                item.isSelected = !item.isSelected
                isSelected = item.isSelected
            }
        }
    }

}
