/*
 * Defines the display text and drawables for each task status, along with the task list item.
 * TaskVo carries a task's id, start and finish time strings, status text, title, editable flag and
 * drawable ids. It is the entry type for a multi-item RecyclerView adapter and is Serializable.
 * Its two time checks parse the stored strings and compare them with the current time.
 */
package com.elvavio.android.student.model

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Display text for each task status.
 */
const val STATUS_UNSTART_TXT = "未开始"

const val STATUS_ONGOING_TXT = "进行中"

const val STATUS_FINISH_TXT = "已结束"

const val STATUS_ABORT_TXT = "已终止"

const val STATUS_FILL_FORM_TXT = "待填报资料"

const val STATUS_APROVING_TXT = "待审定"

const val STATUS_APPLY_TXT = "未报名"

/**
 * Status badge background drawables, one per status text above.
 */
const val BACKGROUND_UNSTART = R.drawable.sp_bg_sxb

const val BACKGROUND_ONGOING = R.drawable.sp_bg_f1

const val BACKGROUND_FINISH = R.drawable.sp_bg_b8

const val BACKGROUND_ABORT = R.drawable.sp_bg_b9

const val BACKGROUND_FILL_FORM = R.drawable.sp_bg_b6

const val BACKGROUND_APROVING = R.drawable.sp_bg_f3

const val BACKGROUND_APPLY = R.drawable.sp_bg_f2

/**
 * Header drawables per status; fill-form and approving share the same drawable.
 */
const val HEADER_BACKGROUND_UNSTART = R.drawable.ic_dqw3

const val HEADER_BACKGROUND_ONGOING = R.drawable.ic_dqw

const val HEADER_BACKGROUND_FINISH = R.drawable.ic_dqw4

const val HEADER_BACKGROUND_ABORT = R.drawable.ic_dqw5

const val HEADER_BACKGROUND_FILL_FORM = R.drawable.ic_dqw1

const val HEADER_BACKGROUND_APROVING = R.drawable.ic_dqw1

const val HEADER_BACKGROUND_APPLY = R.drawable.ic_dqw2


open class TaskVo(val id: Long, val stautsBackground: Int, val startTime: String, val finishTime: String,
                  val status: String, val title: String, val editable: Boolean,
                  val headerBackground: Int):MultiItemEntity, Serializable {
    /**
     * Every TaskVo reports view type 1 to the adapter, so a different layout needs an override in
     * a subclass.
     */
    override fun getItemType(): Int {
        return 1;
    }

    /**
     * Parses startTime with timeFormat in the device locale. The check is strictly after, so the
     * exact start instant still counts as not started.
     */
    fun isStarted(): Boolean {
        val now = TimeUtils.getNowDate()
        val start = TimeUtils.string2Date(startTime, SimpleDateFormat(timeFormat, Locale.getDefault()))
        return now.after(start)
    }

    /**
     * Same parsing as isStarted, applied to finishTime.
     */
    fun isOver(): Boolean {
        val now = TimeUtils.getNowDate()
        val over = TimeUtils.string2Date(finishTime, SimpleDateFormat(timeFormat, Locale.getDefault()))
        return now.after(over)
    }
}
