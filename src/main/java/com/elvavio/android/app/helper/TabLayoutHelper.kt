/*
 * Makes the tab title at position bold and every other tab title plain in a SlidingTabLayout. It
 * reaches each tv_tab_title through the layout's first child, which holds the tab views.
 */
package com.elvavio.android.app.helper

import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.lantabex.android.xiyou.R

object TabLayoutHelper {
	fun setTitleStyle(tabLayout: SlidingTabLayout, position: Int) {
		val tvTitles = ArrayList<TextView?>()
		(0 until (tabLayout.getChildAt(0) as ViewGroup).childCount).forEach {
			tvTitles.add((tabLayout.getChildAt(0) as ViewGroup).getChildAt(it).findViewById(R.id.tv_tab_title))
		}

		tvTitles.forEach {
			it?.let {
				it.paint?.isFakeBoldText = false
				// Setting the same text again makes the view redraw with the changed paint flag.
				it.text = it.text
			}
		}
		val tvTitle = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(position).findViewById<TextView>(R.id.tv_tab_title)
		tvTitle.paint.isFakeBoldText = true
		tvTitle.text = tvTitle.text
	}
}
