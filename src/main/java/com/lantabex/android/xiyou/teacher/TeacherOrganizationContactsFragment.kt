/*
 * Shows an organization's contacts as an expandable tree of group rows, contact rows and
 * load-and-retry rows in a RecyclerView. Each tap on an unloaded group calls load, which fetches
 * that group's children through getRequest, sorts them by type into sub-groups, direct contacts
 * and a separate "学生" group, and expands them in place. The "学生" group carries a switch that
 * blocks or unblocks all of its members in one request. Block state lives in each ContactNode's
 * relation.block and in the group's allBlock flag, and a BlockEvent from EventBus updates one node
 * and then recomputes its group's flag through checkAllBlock.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tencent.qcloud.timchat.model.FriendshipInfo
import com.tencent.qcloud.ui.BlockEvent
import com.tencent.qcloud.ui.ProfileActivity
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentOrganizationContactsFragment
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * getRequest and checkAllBlock are open, so a subclass can supply a different contacts request or
 * group check.
 */
open class TeacherOrganizationContactsFragment : Fragment() {

    /**
     * Replaced by a fresh, empty adapter in every onViewCreated, so rows from an earlier view are
     * dropped. The private setter means only this fragment swaps it.
     */
    var adapter: ContactsOrganizationAdapter = ContactsOrganizationAdapter(arrayListOf())
        private set

    /**
     * Registers three view types: 0 for group rows, 1 for load-and-retry rows and 2 for contact
     * rows. These numbers must match what each item's getItemType returns; ContactLevelItem
     * returns 0.
     */
    class ContactsOrganizationAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.layout_contact_level0_item)
            addItemType(1, R.layout.layout_load_and_retry)
            addItemType(2, R.layout.layout_contact_item)
        }

        /**
         * Binds by view type rather than by the item's class, casting the item to the entity that
         * type implies.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (helper.itemViewType) {
                0 -> {
                    val item = item as ContactLevelItem
                    helper.itemView.apply {
                        findViewById<TextView>(R.id.title).apply {
                            text = item.title
                        }
                        // Only the group titled "学生" shows the block switch. load creates that
                        // group to hold the student-type children.
                        if (item.title == "学生") {
                            findViewById<Switch>(R.id.blockBtn).apply {
                                visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<Switch>(R.id.blockBtn).apply {
                                visibility = View.GONE
                            }
                        }
                        // Indents by newLevel times 30dp, so a level-2 group gets 60dp converted
                        // to pixels and a top-level group gets none.
                        setPadding(item.newLevel * ConvertUtils.dp2px(30f), 0, 0, 0)
                        if (item.newLevel > 0) {
                            setBackgroundResource(R.color.W)
                        } else {
                            setBackgroundResource(R.color.white)
                        }
                        // The arrow follows the expansion state. The click listener calls
                        // notifyDataSetChanged after every expand or collapse so that this
                        // rebinds.
                        if (item.isExpanded) {
                            findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.ic_ard)
                        } else {
                            findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.ic_jra)
                        }
                        // The switch shows the group's allBlock flag, and its click handler is set
                        // again on every bind.
                        findViewById<Switch>(R.id.blockBtn).apply {
                            isChecked = item.allBlock
                            onClick {
                                // isChecked is read as the state to apply: true blocks the group's
                                // members and false unblocks them.
                                if (isChecked) {
                                    // Sends only members that are still unblocked (block == 0). A
                                    // member with a null relation fails the test and is left out.
                                    val list =
                                        item.subItems.filter { it is ContactNode && it.relation?.block == 0 }
                                    // The ids are sent as one comma-separated string; for example,
                                    // members 5 and 9 give "5,9".
                                    val ids =
                                        list.asSequence()
                                            .map { (it as ContactNode).id }
                                            .joinToString(",")
                                    // The second argument 1 asks to block, and the unblock branch
                                    // below passes 0.
                                    Si.service.blockUser(ids, 1).enqueue(object :
                                        ResultCallback<Any>() {
                                        // Local state is changed only after the server confirms.
                                        // The members that were sent are marked blocked and the
                                        // group flag is set, then the whole list is redrawn.
                                        override fun onResponse(result: Result<Any>) {
                                            list.forEach {
                                                (it as ContactNode).relation?.block = 1
                                            }
                                            item.allBlock = true
                                            this@ContactsOrganizationAdapter.notifyDataSetChanged()
                                        }

                                        // On failure the switch is put back and no member state
                                        // changes.
                                        override fun onFailure(code: Int, msg: String) {
                                            helper.itemView.apply {
                                                findViewById<Switch>(R.id.blockBtn).apply {
                                                    isChecked = false
                                                }
                                            }
                                        }
                                    })
                                } else {
                                    // The unblock branch mirrors the block branch: it selects
                                    // members with block == 1 and clears them after success.
                                    val list =
                                        item.subItems.filter { it is ContactNode && it.relation?.block == 1 }
                                    val ids =
                                        list.asSequence()
                                            .map { (it as ContactNode).id }
                                            .joinToString(",")
                                    Si.service.blockUser(
                                        ids,
                                        0
                                    )
                                        .enqueue(object : ResultCallback<Any>() {
                                            override fun onResponse(result: Result<Any>) {
                                                list.forEach {
                                                    (it as ContactNode).relation?.block = 0
                                                }
                                                item.allBlock = false
                                                this@ContactsOrganizationAdapter.notifyDataSetChanged()
                                            }

                                            override fun onFailure(code: Int, msg: String) {
                                                helper.itemView.apply {
                                                    findViewById<Switch>(R.id.blockBtn).apply {
                                                        isChecked = true
                                                    }
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                }
                1 -> {
                    val item = item as StudentOrganizationContactsFragment.LoadAndRetryItem
                }
                // Binds a contact row: name, circular avatar with a placeholder, indentation and
                // the block badge.
                2 -> {
                    val item = item as ContactNode
                    helper.itemView.apply {
                        findViewById<TextView>(R.id.name).apply {
                            text = item.name
                        }
                        Glide.with(helper.itemView.context)
                            .load(
                                UrlUtil.getImageUrl(item.icon)
                            )
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.ic_avatar)
                                    .circleCrop()
                            )
                            .transition(DrawableTransitionOptions().crossFade())
                            .into(helper.getView<ImageView>(R.id.icon))

                        helper.itemView.setBackgroundResource(R.color.W)

                        // Looks up the row's parent group. as? turns anything other than a
                        // ContactLevelItem into null, and the indent then treats the parent as
                        // level 0.
                        val parent = getItem(getParentPosition(item)) as? ContactLevelItem

                        // Indent is the parent's level times 27dp plus 23dp; for example, a parent
                        // at level 1 gives 50dp.
                        helper.itemView.setPadding(
                            (parent?.newLevel ?: 0) * ConvertUtils.dp2px(27f) + ConvertUtils.dp2px(23f), 0, 0, 0
                        )
                        // The badge is shown unless block is exactly 0, so a null relation also
                        // shows it.
                        if (item.relation?.block == 0) {
                            findViewById<ImageView>(R.id.block).apply {
                                visibility = View.GONE
                            }
                        } else {
                            findViewById<ImageView>(R.id.block).apply {
                                visibility = View.VISIBLE
                            }
                        }
                        // Friends never show the badge, whatever their block value; this check
                        // runs last so it overrides the one above.
                        if (item.relation?.friend == 1) {
                            findViewById<ImageView>(R.id.block).apply {
                                visibility = View.GONE
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Registered from onCreate to onDestroy rather than with the view. The adapter field outlives
     * each view, so events still have data to update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 关注、屏蔽事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockEvent(event: BlockEvent) {
        // Searches the adapter's flat data list for the contact whose id equals event.identify,
        // and returns quietly if none is there.
        val node =
            adapter.data.firstOrNull { it is ContactNode && it.id == event.identify } as? ContactNode ?: return
        node.relation?.block = if (event.blocked) 1 else 0// 不判断关注，直接更新屏蔽状态
        checkAllBlock(node)
    }

    /**
     * Recomputes the allBlock flag of the item's parent group and redraws. The hard cast requires
     * the item to sit directly under a ContactLevelItem in the adapter.
     */
    open fun checkAllBlock(item: ContactNode) {
        val ids = arrayListOf<MultiItemEntity>()
        var total = 0
        val parent = adapter.getItem(adapter.getParentPosition(item)) as ContactLevelItem
        parent.subItems.forEach {
            // Friends are excluded from both counts, so only non-friends decide the flag.
            if (it is ContactNode && !FriendshipInfo.getInstance().isFriend(it.id)) {
                total++
                if (!FriendshipInfo.getInstance().isFriend(it.id)) {
                    if (it.relation?.block == 0) {
                    } else { // 该人已屏蔽
                        ids.add(it)
                    }
                }
            }
        }
        // True when every non-friend is blocked. For example, 3 non-friends with 2 blocked gives
        // false, and a group with no non-friends gives 0 == 0, which is true.
        parent.allBlock = ids.size == total
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_contacts_organization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ContactsOrganizationAdapter(arrayListOf())
        // bindToRecyclerView ties the adapter to the list so the empty view and the
        // expand/collapse calls can work on it.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        adapter.setEmptyView(R.layout.layout_empty_student)
        // A group row loads its children on the first tap and afterwards toggles between expanded
        // and collapsed. A contact row opens its profile. activity!! requires the fragment to be
        // attached when the click arrives.
        adapter.setOnSingleItemClickListener { _, _, position ->
            when (val item = adapter.getItem(position)) {
                is ContactLevelItem -> {
                    if (item.needLoad) {
                        // Passes the next level and the row position so the fetched children are
                        // built one level deeper and expanded under this row.
                        load(adapter, item.level + 1, item, position)
                    } else {
                        if (item.isExpanded) {
                            adapter.collapse(position)
                        } else {
                            adapter.expand(position)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            when (val item = adapter.getItem(position)) {
                is ContactNode -> {
                    ProfileActivity.navToProfile(activity!!, item.id)
                }
            }
        }
        // The first load has no parent node, so its groups become top-level rows.
        load(adapter, 0)
    }

    @Suppress("UNCHECKED_CAST")
    fun load(
        adapter: ContactsOrganizationAdapter,
        level: Int,
        node: ContactLevelItem? = null,
        nodePosition: Int? = null
    ) {
        // The progress bar is dismissed in both callbacks.
        ProgressBarHelper.show(activity)
        getRequest(node?.node).enqueue(object :
            ResultCallback<List<ContactNode>>() {

            override fun onResponse(result: Result<List<ContactNode>>) {
                ProgressBarHelper.dismiss(activity)

                // Cleared as soon as any response arrives, even an empty one, so the next tap only
                // toggles. After a failure the flag stays set and a later tap retries.
                node?.needLoad = false

                val data = result.data

                if (data != null && data.isNotEmpty()) {

                    val items = arrayListOf<ContactLevelItem>()

                    val students = ArrayList<ContactNode>()
                    // The student group sits at the same level as the sub-groups built here.
                    // needLoad is false because its members arrive in this same response.
                    val studentNode = ContactLevelItem("学生", level, null)

                    studentNode.needLoad = false

                    // "node" and "task" entries become new groups that keep the entry as their
                    // node for the next getRequest. "student" entries are collected, "teacher"
                    // entries go directly under the tapped group, and any other type is dropped.
                    // At the root, node is null, so teachers are dropped too.
                    data.forEach { subItem ->
                        when (subItem.type) {
                            "node", "task" -> {
                                items.add(
                                    ContactLevelItem(
                                        subItem.name,
                                        level,
                                        subItem
                                    )
                                )
                            }
                            "student" -> {
                                students.add(subItem)
                            }
                            "teacher" -> {
                                node?.addSubItem(subItem)
                            }
                            else -> {
                                // nothing
                            }
                        }
                    }

                    students.forEach { studentNode.addSubItem(it) }

                    // The student group is attached only when it has members and only under a
                    // tapped group, never at the root. Children end up ordered as teachers, then
                    // the student group, then the sub-groups.
                    if (studentNode.subItems?.isNotEmpty() == true) {
                        node?.addSubItem(studentNode)

                        // Sets the switch's starting state by the same rule as checkAllBlock:
                        // every non-friend student must be blocked.
                        val ids = arrayListOf<MultiItemEntity>()
                        var total = 0
                        studentNode.subItems.forEach {
                            if (it is ContactNode && !FriendshipInfo.getInstance().isFriend(it.id)) {
                                total++
                                if (!FriendshipInfo.getInstance().isFriend(it.id)) {
                                    if (it.relation?.block == 0) {
                                    } else { // 该人已屏蔽
                                        ids.add(it)
                                    }
                                }
                            }

                        }
                        studentNode.allBlock = ids.size == total
                    }

                    // Under a tapped group the new groups become children. At the root they are
                    // appended directly as visible rows.
                    items.forEach {
                        if (node != null) {
                            node.addSubItem(it)
                        } else { // 一级
                            adapter.addData(it)
                        }
                    }

                    node?.needLoad = false

                    // Expanding after all children are attached inserts them into the flat list
                    // below the tapped row.
                    nodePosition?.let { adapter.expand(it) }
                } else {
                    // A null or empty result under a tapped group leaves a single load-and-retry
                    // row. At the root nothing is added, so the empty view remains.
                    node?.let {
                        it.addSubItem(StudentOrganizationContactsFragment.LoadAndRetryItem())
                        nodePosition?.let { adapter.expand(it) }
                    }
                }
            }

            // On failure the message is shown and no child is added.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
            }
        })
    }

    /**
     * The root request passes a null id; deeper requests pass the id of the group's node.
     */
    open fun getRequest(node: ContactNode?): Call<Result<List<ContactNode>>> {
        return Si.service.getStudentOrganizationContacts(node?.id)
    }

    /**
     * newLevel is returned by getLevel and also drives the indentation of both group and contact
     * rows.
     */
    open class ContactLevelItem(val title: String, var newLevel: Int, val node: ContactNode?) :
        AbstractExpandableItem<MultiItemEntity>(), MultiItemEntity {

        /**
         * True until the first response for this group, which decides whether a tap loads or
         * toggles.
         */
        var needLoad: Boolean = true
        var allBlock: Boolean = false // 是否全黑名单

        override fun getLevel(): Int {
            return newLevel
        }

        override fun getItemType(): Int {
            return 0
        }
    }
}
