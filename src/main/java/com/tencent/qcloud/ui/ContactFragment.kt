/*
 * Shows the contact list as an expandable list grouped by friend group, with data from the
 * FriendshipInfo singleton. The view is inflated once and cached in rootView, so later
 * onCreateView calls return the same view. The fragment registers itself as an Observer of
 * FriendshipInfo. It refreshes the adapter and the empty-state view on each change and on each
 * resume, and it deregisters in onDestroy.
 */
package com.tencent.qcloud.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.tencent.qcloud.timchat.adapters.ExpandGroupListAdapter
import com.tencent.qcloud.timchat.model.FriendProfile
import com.tencent.qcloud.timchat.model.FriendshipInfo
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.UserHelper
import java.util.Observable
import java.util.Observer

/**
 * 通讯录界面
 */
class ContactFragment : Fragment(), Observer {

    private var mGroupListView: ExpandableListView? = null

    private var rootView: View? = null
    private var mGroupListAdapter: ExpandGroupListAdapter? = null
    /**
     * Map from group name to the friends in that group. The same reference is given to the
     * adapter, so the click handler looks up the rows the adapter was built from.
     */
    private lateinit var friends: Map<String, List<FriendProfile>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Build only on the first call. Later calls skip setup and observer registration and
        // return the cached view.
        if (rootView == null) {

            // 1: teacher, 2: student
            when (UserHelper.getUser()?.userType) {
                // Any missing or unknown user type falls back to the student layout.
                1 -> rootView = inflater.inflate(R.layout.fragment_teacher_contact, container, false)
                2 -> rootView = inflater.inflate(R.layout.fragment_student_contact, container, false)
                else -> rootView = inflater.inflate(R.layout.fragment_student_contact, container, false)
            }

            mGroupListView = rootView!!.findViewById(R.id.groupList)
            friends = FriendshipInfo.getInstance().friends
            mGroupListAdapter = ExpandGroupListAdapter(activity, FriendshipInfo.getInstance().groups, friends)
            mGroupListView!!.setAdapter(mGroupListAdapter)
            mGroupListView!!.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
                override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                    // Finds the clicked friend by the group name at groupPosition and then by
                    // childPosition. A group with no map entry is skipped. Returning false leaves
                    // the click unconsumed.
                    friends[FriendshipInfo.getInstance().groups[groupPosition]]?.get(childPosition)?.onClick(activity)
                    return false
                }
            })
            // Registered once, together with the cached view; onDestroy removes it.
            FriendshipInfo.getInstance().addObserver(this)


            mGroupListAdapter?.notifyDataSetChanged()
            showEmptyView()

            // Opens the first group. Any exception thrown by the expand call is caught and
            // ignored, so the method still returns rootView.
            try {
                mGroupListView?.expandGroup(0)
            } catch (e: Exception) {
            }

        }
        return rootView
    }

    override fun onDestroy() {
        FriendshipInfo.getInstance().deleteObserver(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Uses !!, so it relies on onCreateView having built the adapter first.
        mGroupListAdapter!!.notifyDataSetChanged()

        showEmptyView()
    }

    /**
     * Only notifications from FriendshipInfo trigger a refresh; other observables are ignored.
     */
    override fun update(observable: Observable, data: Any?) {
        if (observable is FriendshipInfo) {
            mGroupListAdapter!!.notifyDataSetChanged()
            showEmptyView()
        }

    }

    /**
     * Looks only at the first group. If that group has no children, the empty view is shown
     * whatever the other groups hold. A null adapter counts as 0 and also shows it.
     */
    private fun showEmptyView() {

        // Parsed as (count ?: 0) > 0, because the elvis operator binds tighter than >.
        if (mGroupListAdapter?.getChildrenCount(0) ?: 0 > 0) {
            rootView?.findViewById<View>(R.id.emptyView)?.visibility = View.GONE
        } else {
            rootView?.findViewById<View>(R.id.emptyView)?.visibility = View.VISIBLE
        }
    }
}
