/*
 * Adapts a mixed list of SchoolNode rows (item type 0) and SchoolUser rows (item type 1), where a
 * click makes the tapped user the only one selected. Tapping a node opens
 * TeacherSelectNextElementActivity with the preview name, that node and whichever user is
 * currently selected. Tapping a user clears all others, redraws the list and posts a sticky
 * SelectElementUserEvent. onSelectElementUserEvent applies such events by matching the user's no,
 * but only while this adapter is registered with EventBus.
 */
package com.lantabex.android.xiyou.teacher

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.select_element_list_item_node.view.*
import kotlinx.android.synthetic.main.select_element_list_item_user.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.imageResource

class SelectElementAdapter(data: List<MultiItemEntity>, private val  previewElementName: String) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each entity's itemType picks its layout: 0 uses the node layout and 1 uses the user layout.
     */
    init{
        addItemType(0, R.layout.select_element_list_item_node)
        addItemType(1, R.layout.select_element_list_item_user)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {

        if (item is SchoolNode) {
            val schoolNode = item
            helper.itemView.elementsNameTxt.text = schoolNode.name

            helper.itemView.onClick {
                // The selected user is looked up at click time rather than at bind time, so it
                // reflects the latest choice. It is null when no user is selected.
                val mainUser = this.data.firstOrNull { it is SchoolUser && it.selected == true }
                TeacherSelectNextElementActivity.start(previewElementName,schoolNode as SchoolNode, mainUser as SchoolUser?)
            }
        } else if (item is SchoolUser) {
            val schoolUser = item
            if (schoolUser.selected) {
                helper.itemView.selectedImg.imageResource = R.drawable.ic_selected_icon
            } else {
                helper.itemView.selectedImg.imageResource = R.drawable.ic_usel
            }

            // The header appears only on the first SchoolUser in data. For example, with [node,
            // node, user, user] only position 2 shows it.
            if (helper.adapterPosition == this.data.indexOfFirst { it is SchoolUser })
                helper.itemView.header.visibility = View.VISIBLE
            else helper.itemView.header.visibility = View.GONE

            helper.itemView.nameTxt.text = schoolUser.name
            helper.itemView.noTxt.text = schoolUser.no


            helper.itemView.onClick {
                //global select user
                for(item in this.data) {
                    if(item is SchoolUser) {
                        item.selected = false
                    }
                }

                schoolUser.selected = true
                this.notifyDataSetChanged()

                // post the selected user as a sticky event
                EventBus.getDefault().postSticky(SelectElementUserEvent(schoolUser))
            }
        }
    }

    /**
     * Matching is by no, so a user object taken from another list selects the local entry with the
     * same no. If no entry matches, all users end up unselected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementUserEvent(event: SelectElementUserEvent) {
        for(item in this.data) {
            if(item is SchoolUser) {
                item.selected = false
                if(item.no == event.user.no) { item.selected = true; }
            }
        }
        this.notifyDataSetChanged()
    }


}
