/*
 * Draws each day cell of the calendar library's MonthView. It paints a filled 15dp circle behind
 * the selected day and a 2dp ring around today, centres the day number or "今" in the cell, and
 * places a marked day's scheme text near the cell's right edge. Every hook receives the cell's
 * top-left x and y and positions its drawing relative to them, using the inherited mItemWidth,
 * mItemHeight and mTextBaseLine. The paints declared here are built once in init, while the
 * selected, scheme and month text paints come from the base class.
 */
package com.lantabex.android.xiyou.student

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

/**
 * 魅族风格
 */
class MeiZuMonthView(context: Context) : MonthView(context) {

    private val mTextPaint: Paint
    private val mCurrentDayCircle: Paint
    private val mSchemeBasicPaint: Paint

    init {
        mTextPaint = Paint()
        mTextPaint.textSize = ConvertUtils.sp2px(17f).toFloat()
        mTextPaint.color = -0x1
        mTextPaint.isAntiAlias = true
        mTextPaint.isFakeBoldText = true

        mSchemeBasicPaint = Paint()
        mSchemeBasicPaint.isAntiAlias = true
        mSchemeBasicPaint.textSize = ConvertUtils.sp2px(12f).toFloat()
        mSchemeBasicPaint.style = Paint.Style.FILL
        mSchemeBasicPaint.textAlign = Paint.Align.CENTER
        mSchemeBasicPaint.isFakeBoldText = true

        mCurrentDayCircle = Paint()
        mCurrentDayCircle.color = -0x4400
        mCurrentDayCircle.strokeWidth = ConvertUtils.dp2px(2f).toFloat()
        mCurrentDayCircle.style = Paint.Style.STROKE

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemeBasicPaint)
    }

    /**
     * 绘制选中日期的背景
     *
     * @param canvas        canvas
     * @param calendar      日历日历calendar
     * @param x             日历Card x起点坐标
     * @param y             日历Card y起点坐标
     * @param hasScheme     hasScheme 非标记的日期
     * @return 是否绘制onDrawScheme，因为这里背景需要绘制高亮，所以返回true
     */
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        mSelectedPaint.style = Paint.Style.FILL
        canvas.drawCircle((x + mItemWidth / 2).toFloat(),
                (y + mItemHeight / 2).toFloat(),
                ConvertUtils.dp2px(15f).toFloat(), mSelectedPaint)
        return true
    }

    /**
     * 绘制标记的事件日的标记文字
     *
     * @param canvas   canvas
     * @param calendar 日历calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        mSchemeBasicPaint.color = calendar.schemeColor
        val text = calendar.scheme
        val width = FloatArray(1)
        // getTextWidths needs one slot per character, so the scheme text must be a single
        // character for this one-element array. Because the paint is centre-aligned, the glyph is
        // centred at x + mItemWidth - width[0] + 2dp. For example, a cell at x 200 with width 100,
        // a 30px glyph and 2dp = 6px gives a centre of 276, with the baseline at the cell's
        // vertical middle.
        mSchemeBasicPaint.getTextWidths(calendar.scheme, width)
        canvas.drawText(text, x + mItemWidth - width[0] + ConvertUtils.dp2px(2f), (y + mItemHeight / 2).toFloat(), mSchemeBasicPaint)
    }

    private fun getTextWidth(text: String): Float {
        return mTextPaint.measureText(text)
    }

    /**
     * 绘制日期的文本
     *
     * @param canvas canvas
     * @param x      日历Card x起点坐标
     * @param y      日历Card y起点坐标
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        if (calendar.isCurrentDay) {
            canvas.drawCircle((mItemWidth / 2 + x).toFloat(),
                    (mItemHeight / 2 + y).toFloat(),
                    ConvertUtils.dp2px(15f).toFloat(), mCurrentDayCircle)
        }

        val cx = x + mItemWidth / 2
        // Today shows "今" instead of its number in every branch below, including when it is
        // selected.
        val text = if (calendar.isCurrentDay) "今" else calendar.day.toString()
        // Selection takes priority over a scheme, and a scheme over plain text. Days outside the
        // current month use mOtherMonthTextPaint in the scheme and plain branches.
        // mCurDayTextPaint applies only to today when it is neither selected nor marked.
        if (isSelected) {
            canvas.drawText(text,
                    cx.toFloat(),
                    mTextBaseLine + y,
                    mSelectTextPaint)
        } else if (hasScheme) {
            canvas.drawText(text,
                    cx.toFloat(),
                    mTextBaseLine + y,
                    if (calendar.isCurrentMonth) mSchemeTextPaint else mOtherMonthTextPaint)
        } else {
            canvas.drawText(text,
                    cx.toFloat(),
                    mTextBaseLine + y,
                    if (calendar.isCurrentDay) mCurDayTextPaint else
                        if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint)
        }
    }
}
