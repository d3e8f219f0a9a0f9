/*
 * Shows a student's organization contacts as an expandable tree in a RecyclerView, and fetches
 * each level from the server only the first time it is opened. onViewCreated builds
 * ContactsOrganizationAdapter and loads the root. Tapping a ContactLevelItem either loads its
 * children or toggles its expansion, and tapping a ContactNode opens that contact's profile. load
 * sorts each response into nested ContactLevelItem rows and student or teacher ContactNode rows,
 * then attaches them under the tapped level or at the root. Block state lives on each node's
 * relation and on a level's allBlock flag; the level's switch and BlockEvent posts received
 * through EventBus both change it.
 */
package com.lantabex.android.xiyou.student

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
import com.lantabex.android.xiyou.teacher.ContactNode
import com.lantabex.android.xiyou.teacher.UrlUtil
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
 * Open so that a subclass can replace the request through getRequest; when the instance is a
 * StudentTaskContactsFragment, the adapter is built in task mode.
 */
open class StudentOrganizationContactsFragment : Fragment() {

    /**
     * Expandable group row of view type 0. newLevel is its depth, 0 for rows added at the root,
     * and it sets both the left padding and the background colour. needLoad stays true until the
     * children have been fetched once, and allBlock holds the state shown on the row's switch.
     */
    open class ContactLevelItem(val title: String, var newLevel: Int, val node: ContactNode?) :
            AbstractExpandableItem<MultiItemEntity>(), MultiItemEntity {
        override fun getLevel(): Int {
            return newLevel
        }

        override fun getItemType(): Int {
            return 0
        }

        var needLoad = true
        var allBlock = false
    }

    /**
     * Row of view type 1, added under a level whose fetch returned no data, so expanding that
     * level shows one placeholder row instead of nothing.
     */
    class LoadAndRetryItem : MultiItemEntity {
        override fun getItemType(): Int {
            return 1
        }
    }

    /**
     * Binds the three view types registered in init; isTask decides whether the teacher icon and
     * label appear on contact rows.
     */
    class ContactsOrganizationAdapter(data: MutableList<MultiItemEntity>, private val isTask:Boolean) :
            BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (helper.itemViewType) {
                0 -> {
                    val item = item as ContactLevelItem
                    helper.itemView.findViewById<TextView>(R.id.title).text = item.title
                    // Only the level whose title equals this literal shows the block switch; every
                    // other level hides it.
                    if(item.title=="学生"){
                        helper.itemView.findViewById<Switch>(R.id.blockBtn).visibility = View.VISIBLE
                    }
                    else{
                        helper.itemView.findViewById<Switch>(R.id.blockBtn).visibility = View.GONE
                    }
                    // Indent grows by 30dp per depth, so a level with newLevel 2 gets 60dp,
                    // converted to pixels, as left padding.
                    val pd = item.newLevel * ConvertUtils.dp2px(30F)
                    helper.itemView.setPadding(pd, 0, 0, 0)
                    if (item.newLevel > 0) helper.itemView.setBackgroundResource(R.color.W)
                    else helper.itemView.setBackgroundResource(R.color.white)
                    if (item.isExpanded) {
                        helper.itemView.findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.ic_ard)
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.ic_jra)
                    }
                    // The checked state is reset from allBlock on every bind, because a recycled
                    // view keeps the previous row's switch state.
                    helper.itemView.findViewById<Switch>(R.id.blockBtn).isChecked = item.allBlock
                    // Blocks or unblocks every contact below this level in one request
                    helper.itemView.findViewById<Switch>(R.id.blockBtn).onClick {
                        if(helper.itemView.findViewById<Switch>(R.id.blockBtn).isChecked){
                            // Only children with block 0 are sent, so ids already at 1 are not
                            // sent again; the ids are joined with commas, so ids 4 and 9 give
                            // "4,9".
                            val  list  = item.subItems.orEmpty().filter { it is ContactNode&&it.relation?.block==0 }
                            val ids = list.map { it as ContactNode }.map { it.id }.joinToString(",")
                            Si.service.blockUser(ids,1).enqueue(object : ResultCallback<Any>(){
                                override fun onResponse(result: Result<Any>) {
                                    list.forEach {
                                        (it as ContactNode).relation?.block = 1
                                    }
                                    // Local state changes only after the server accepts, and a
                                    // full refresh then redraws both the level switch and the
                                    // child rows.
                                    item.allBlock = true
                                    notifyDataSetChanged()
                                }

                                override fun onFailure(code: Int, msg: String) {

                                    // Flips the switch back so that it matches the data, which is
                                    // left unchanged on failure.
                                    helper.itemView.findViewById<Switch>(R.id.blockBtn).isChecked = false
                                }
                            })
                        }
                        else{
                            // Unblocking mirrors the branch above: only children currently at
                            // block 1 are sent, with the flag 0.
                            val  list  = item.subItems.orEmpty().filter { it is ContactNode&&it.relation?.block==1 }
                            val ids = list.map { it as ContactNode }.map { it.id }.joinToString(",")
                            Si.service.blockUser(ids,0).enqueue(object : ResultCallback<Any>(){
                                override fun onResponse(result: Result<Any>) {
                                    list.forEach {
                                        (it as ContactNode).relation?.block = 0
                                    }
                                    item.allBlock = false
                                    notifyDataSetChanged()
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    helper.itemView.findViewById<Switch>(R.id.blockBtn).isChecked = true
                                }
                            })

                        }

                    }
                }
                1 -> {
                    val item = item as LoadAndRetryItem
                }
                2 -> {
                    item as ContactNode
                    // Teacher rows show the icon, and in task mode the text label as well; outside
                    // task mode the check below hides both.
                    if (item.type == "teacher"){
                        helper.itemView.findViewById<ImageView>(R.id.teacher).visibility = View.VISIBLE
                        if (isTask)
                            helper.itemView.findViewById<TextView>(R.id.techerTxt).visibility=View.VISIBLE
                    }
                    else {
                        helper.itemView.findViewById<ImageView>(R.id.teacher).visibility = View.INVISIBLE
                        if (isTask)
                            helper.itemView.findViewById<TextView>(R.id.techerTxt).visibility=View.GONE
                    }
                    // Outside task mode this overrides the branch above, so neither teacher marker
                    // is visible.
                    if (isTask.not()){
                        helper.itemView.findViewById<ImageView>(R.id.teacher).visibility = View.GONE
                        helper.itemView.findViewById<TextView>(R.id.techerTxt).visibility=View.GONE
                    }

                    helper.itemView.findViewById<TextView>(R.id.name).text = item.name
                    (helper.getView<ImageView>(R.id.avatar) as ImageView).let {
                        // A missing icon becomes an empty string for the URL; the placeholder
                        // avatar shows until the image loads, and the image is cropped to a
                        // circle.
                        Glide.with(helper.itemView.context).load(UrlUtil.getImageUrl(item.icon?:"")).apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()).transition(DrawableTransitionOptions().crossFade()).
                                into(it)
                    }
                    helper.itemView.setBackgroundResource(R.color.W)
                    // Padding comes from the parent level's depth: 23dp plus 27dp per level. A
                    // contact under a level with newLevel 1 gets 50dp, and a contact with no level
                    // parent gets 23dp.
                    val parent = getItem(getParentPosition(item)) as? ContactLevelItem
                    val pd = ConvertUtils.dp2px(23F)+ConvertUtils.dp2px(27F)*(parent?.newLevel?:0)
                    helper.itemView.setPadding(pd, 0, 0, 0)
                    // The block icon shows only when relation.block is 2; any other value,
                    // including a null relation, hides it.
                    if(item.relation?.block==2)
                        helper.itemView.findViewById<ImageView>(R.id.block).visibility= View.VISIBLE
                    else
                        helper.itemView.findViewById<ImageView>(R.id.block).visibility= View.GONE
                }
            }
        }

        /**
         * Maps each view type to its layout; these numbers must match the getItemType values of
         * the items.
         */
        init {
            addItemType(0, R.layout.layout_contact_level0_item);
            addItemType(1, R.layout.layout_load_and_retry);
            addItemType(2, R.layout.layout_contact_item);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_contacts_organization, container, false)
    }

    lateinit var adapter:ContactsOrganizationAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The task-mode flag comes from the runtime class, so a StudentTaskContactsFragment
        // instance gets the teacher markers.
        adapter = ContactsOrganizationAdapter(mutableListOf(),this is StudentTaskContactsFragment)
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding has to
        // happen first.
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this.context)
        adapter.setEmptyView(R.layout.layout_empty_wrap_student)
        adapter.setOnSingleItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item is ContactLevelItem) {
                // The first tap fetches the children, and load expands the row itself once they
                // arrive; later taps only toggle expansion over the cached children.
                if (item.needLoad) {
                    load(adapter, item.level + 1, item, position)
                } else {
                    if (item.isExpanded) {
                        adapter.collapse(position)
                    } else {
                        adapter.expand(position)
                    }
                    // Redraws the row so that its arrow matches the new expanded state.
                    adapter.notifyItemChanged(position)
                }
            }
            if(item is ContactNode){
                ProfileActivity.navToProfile(activity!!,item.id)
            }
        }
        // Root fetch: with no parent node, getRequest gets null and the results go straight into
        // the adapter at depth 0.
        load(adapter, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which is the span in which onBlockEvent
        // can receive posts.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockEvent(event: BlockEvent) {
        // The event is ignored if no loaded contact has the event's id.
        val node = (adapter.data.find { it is ContactNode && it.id == event.identify } as? ContactNode) ?: return
        // The event's blocked flag maps to 1 or 0, and the parent level's switch state is then
        // recomputed.
        node.relation?.block = if (event.blocked) 1 else 0
        checkAllBlock(node)
    }

    /**
     * Recomputes the parent level's allBlock from its children. Only contacts that FriendshipInfo
     * does not report as friends are counted, and each of them whose relation is null or whose
     * block is not 0 is collected. For example, three such contacts with block values 1, 1 and 0
     * give count 3 and a list of 2, so allBlock becomes false.
     */
    private fun checkAllBlock(item:ContactNode) {
        val  list = mutableListOf<MultiItemEntity>()
        // A contact with no ContactLevelItem parent, such as one added at the root, has no switch
        // to update.
        val node = adapter.getItem(adapter.getParentPosition(item)) as? ContactLevelItem ?: return
        // count starts at 0, so allBlock becomes true only when the collected list is as long as
        // the number of non-friend contacts.
        var count = 0
        node.subItems.forEach {
            if (it is ContactNode) {
                if (!FriendshipInfo.getInstance().isFriend(it.id)) {
                    count++
                    if (!FriendshipInfo.getInstance().isFriend(it.id)) {
                        if (it.relation == null || it.relation!!.block != 0)
                            list.add(it)
                    }
                }
            }
        }
        node.allBlock = list.size == count
        adapter.notifyDataSetChanged()
    }

    fun load(adapter: ContactsOrganizationAdapter, level: Int, node: ContactLevelItem? = null, nodePosition: Int? = null) {
        // Both callbacks below dismiss the progress bar.
        ProgressBarHelper.show(activity)
        getRequest(node?.node).enqueue(object : ResultCallback<List<ContactNode>>() {
            override fun onResponse(result: Result<List<ContactNode>>) {
                ProgressBarHelper.dismiss(activity)
                // Cleared before the empty check, so an empty level is not fetched again on the
                // next tap.
                node?.needLoad = false
                // An empty result under a level adds a LoadAndRetryItem and expands the level; at
                // the root nothing is added, and the adapter's empty view shows.
                if (result.data.isNullOrEmpty()) {
                    if (node != null) {
                        node.addSubItem(LoadAndRetryItem())
                        nodePosition?.let { adapter.expand(it) }
                    }
                    return
                }
                val students = mutableListOf<ContactNode>()
                val levelItems = mutableListOf<ContactLevelItem>()
                result.data?.forEach {
                    // Items are split by type. node and task become nested levels at the given
                    // depth, students are collected, and teachers are attached at once in response
                    // order. Any other type is dropped, and teachers at the root are dropped as
                    // well because node is null there.
                    if (it.type == "node" || it.type == "task") {
                        levelItems.add(ContactLevelItem(it.name, level, it))
                    } else if (it.type == "student") {
                        students.add(it)
                    } else {
                        if (it.type == "teacher")
                            node?.addSubItem(it)
                    }
                }

                // Students are added before levels, so under a level the order is teachers, then
                // students, then sub-levels.
                students.forEach {
                    if (node != null) {
                        node.addSubItem(it)
                    } else {
                        adapter.addData(it)
                    }
                }
                levelItems.forEach {
                    if (node != null) {
                        node.addSubItem(it)
                    } else {
                        adapter.addData(it)
                    }
                }
                // Expanding only after all subItems are added inserts the whole batch below the
                // tapped row at once.
                nodePosition?.let { adapter.expand(it) }
            }

            override fun onFailure(code: Int, msg: String) {
                // needLoad stays true on failure, so the next tap on the same level fetches again.
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
            }
        })
    }

    /**
     * Overridable request for the children of node, or for the root when node is null.
     */
    open fun getRequest(node: ContactNode?): Call<Result<List<ContactNode>>> {
        return Si.service.getStudentOrganizationContacts(node?.id)
    }
}
