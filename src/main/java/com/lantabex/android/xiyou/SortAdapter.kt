/*
 * Shows a list of SortModel names and marks one row with a selected image. When a row is bound, it
 * gets the mark if its name equals XiYouHelper.school's name. When a row is clicked, the listener
 * is told first, then the mark moves from the last marked view to the clicked row.
 * getPositionForSection maps an uppercase letter code to the first row whose letters start with
 * it.
 */
package com.lantabex.android.xiyou

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsatix.android.SortModel
import com.elvavio.android.app.helper.XiYouHelper

/**
 * 排序adapter
 *
 */
class SortAdapter(mContext: Context) : RecyclerView.Adapter<SortAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    val mData: MutableList<SortModel>
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Holds the only indicator the adapter treats as shown; each click hides it before marking the
     * new one.
     */
    private var lastSelectedImg: View? = null

    init {
        mInflater = LayoutInflater.from(mContext)
        mData = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortAdapter.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_school_item, parent, false)
        val holder = ViewHolder(view)
        holder.tvName = view.findViewById<TextView>(R.id.school_name)
        holder.selectedImg = view.findViewById(R.id.selected_image)
        return holder
    }

    override fun onBindViewHolder(holder: SortAdapter.ViewHolder, position: Int) {
        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Position is the value captured when the row was bound.
                    mOnItemClickListener!!.onItemClick(holder.itemView, position)

                    if (lastSelectedImg != null) {
                        lastSelectedImg!!.visibility = View.GONE
                    }

                    lastSelectedImg = holder.selectedImg
                    if (lastSelectedImg != null) {
                        lastSelectedImg!!.visibility = View.VISIBLE
                    }
                }
            })
        }
        holder.tvName!!.text = mData[position].name

        // Rows that are not the school are hidden explicitly because a recycled view may still
        // show the mark.
        if (mData[position].name == XiYouHelper.school?.name) {
            lastSelectedImg = holder.selectedImg
            if (lastSelectedImg != null) {
                lastSelectedImg!!.visibility = View.VISIBLE
            }
        } else {
            if (holder.selectedImg != null) {
                holder.selectedImg!!.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun updateList(list: List<SortModel>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var tvName: TextView? = null
        internal var selectedImg: View? = null
    }

    fun getItem(position: Int): Any {
        return mData[position]
    }

    /**
     * 作用：根据字母列表项的位置获取该位置对应的item的position
     */
    fun getPositionForSection(section: Int): Int {
        // Linear scan: for section 66, the first row whose letters start with "b" or "B" is
        // returned; -1 means no row matches.
        for (i in 0 until itemCount) {
            val sortStr = mData[i].letters
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.toInt() == section) {
                return i
            }
        }
        return -1
    }

    /**
     * 定义一个接口
     *
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
