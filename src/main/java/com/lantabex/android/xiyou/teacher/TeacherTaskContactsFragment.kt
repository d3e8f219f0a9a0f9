/*
 * Uses the organization contacts screen with a task-specific contact request. When a contact's
 * block flag changes, `checkAllBlock` copies that flag into each level item holding a contact with
 * the same id. It then recomputes `allBlock` for those levels and refreshes the whole adapter.
 */
package com.lantabex.android.xiyou.teacher

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tencent.qcloud.timchat.model.FriendshipInfo
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import retrofit2.Call

class TeacherTaskContactsFragment : TeacherOrganizationContactsFragment() {

    override fun getRequest(node: ContactNode?): Call<Result<List<ContactNode>>> {
        return Si.service.getTaskContacts(node?.id)
    }

    override fun checkAllBlock(item: ContactNode) {
        val items = ArrayList<MultiItemEntity?>()
        adapter.data.forEach {
            if (it is TeacherOrganizationContactsFragment.ContactLevelItem) {
                val contactLevelItem = it
                // `return@outer` only ends the current lambda call, like `continue`, so later
                // sub-items of the same level are still checked.
                contactLevelItem.subItems.forEach outer@{ c ->
                    if (c is ContactNode && c.id == item.id) {
                        c.relation?.let { r ->
                            r.block = item.relation?.block!!
                        }
                        // A level is added once per matching sub-item, so duplicates just
                        // recompute the same flag.
                        items.add(contactLevelItem)
                        return@outer
                    }
                }
            }
        }

        // allBlock is set when every non-friend contact of the level has a non-zero block flag
        val checkItemBlock = { item: TeacherOrganizationContactsFragment.ContactLevelItem? ->
            val unfriendArray = ArrayList<MultiItemEntity>()
            var unfriendCount = 0
            val theItemSubItems = item?.subItems
            if (item != null && theItemSubItems != null) {
                theItemSubItems.forEach {
                    if (it is ContactNode) {
                        if (!FriendshipInfo.getInstance().isFriend(it.id)) {
                            // Only non-friends count; for example, a level with 3 non-friends of
                            // which 2 are blocked gets 2 != 3, so false.
                            unfriendCount++
                            if (!FriendshipInfo.getInstance().isFriend(it.id) && (it.relation == null || it.relation?.block != 0))
                                // A contact with no relation counts as blocked. A level with no
                                // non-friends gives 0 == 0, so it is true.
                                unfriendArray.add(it)
                        }
                    }
                }
            }
            item?.allBlock = unfriendArray.size == unfriendCount
        }

        items.forEach {
            checkItemBlock(it as? TeacherOrganizationContactsFragment.ContactLevelItem)
        }
        // The adapter is refreshed even when no level matched.
        adapter.notifyDataSetChanged()
    }
}
