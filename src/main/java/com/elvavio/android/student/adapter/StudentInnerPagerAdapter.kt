/*
 * Serves prebuilt PracticeNodeListView pages to a ViewPager, with titles in a parallel list read
 * by page position, so both lists must be filled in step.
 */
package com.elvavio.android.student.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.elvavio.android.student.widget.PracticeNodeListView

class StudentInnerPagerAdapter : PagerAdapter() {
    val nodeListViews = arrayListOf<PracticeNodeListView>()
    val titles = arrayListOf<String>()
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = nodeListViews.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = nodeListViews[position]
        // Skips adding a view that is already attached, since the same instances are reused across
        // instantiate calls.
        if (view.parent == null)
            container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Views no longer in nodeListViews report POSITION_NONE, so the pager drops their pages on
     * refresh.
     */
    override fun getItemPosition(obj: Any): Int {
        if (nodeListViews.contains(obj))
            return nodeListViews.indexOf(obj)
        return POSITION_NONE
    }
}
