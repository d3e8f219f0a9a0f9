/*
 * Draws the alphabet section bars in three steps. getItemOffsets reserves titleHeight above each
 * row that starts a section. onDraw paints a bar into that gap for each visible section start.
 * onDrawOver paints the first visible row's bar at the top of the list, over the rows. A section
 * start is found by comparing a row's letters with the row above, so each letter gets a single bar
 * only when the data is in section order, as PinyinComparator sorts it. The pinned bar needs a
 * LinearLayoutManager.
 */
package com.lantabex.android.xiyou

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsatix.android.SortModel

/**
 * Section headers for an alphabetical list: a title bar with the section letter above the first
 * row of each letter, and the current section's bar pinned at the top while scrolling (pushed up
 * by the next one). The rows are read from data on every draw, so a list the adapter refills in
 * place stays in step.
 */
open class TitleItemDecoration(context: Context, private val data: List<SortModel>) :
    RecyclerView.ItemDecoration() {

    /**
     * 30dp in pixels; the offsets, the drawing and the push-up step all use this one height.
     */
    private val titleHeight = dp(context, 30f).toInt()
    private val textPadding = dp(context, 16f)
    private val backgroundPaint = Paint().apply { color = Color.parseColor("#F2F2F2") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }
    private val textBounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With letters A, A, B, rows 0 and 2 get the gap and row 1 gets none.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        if (isSectionStart(position)) {
            outRect.set(0, titleHeight, 0, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val position = params.viewLayoutPosition
            if (isSectionStart(position)) {
                // The bar's bottom sits on the child's top edge above its margin, so the bar fills
                // exactly the gap reserved by getItemOffsets.
                val bottom = child.top - params.topMargin
                drawTitle(c, left, right, bottom - titleHeight, bottom, data[position].letters)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Other layout managers get no pinned bar.
        val manager = parent.layoutManager as? LinearLayoutManager ?: return
        val position = manager.findFirstVisibleItemPosition()
        // An empty list gives -1, and positions outside data draw no bar.
        if (position < 0 || position >= data.size) return
        // A first visible row with no view holder yet draws nothing in this frame.
        val child = parent.findViewHolderForLayoutPosition(position)?.itemView ?: return
        val letter = data[position].letters
        // save and restore keep the push-up translation from affecting later drawing on the
        // canvas.
        c.save()
        // The pinned bar is pushed up when the next section's bar reaches it.
        if (position + 1 < data.size && data[position + 1].letters != letter &&
            child.height + child.top < titleHeight
        ) {
            // With titleHeight 90px and the first row's bottom at 60px, and the next row starting
            // a new letter, the shift is -30. The pinned bar's bottom then meets the next bar at
            // 60px.
            c.translate(0f, (child.height + child.top - titleHeight).toFloat())
        }
        // The bar is drawn at the list's top padding rather than at the row, so it stays in place
        // while the rows scroll.
        drawTitle(
            c, parent.paddingLeft, parent.width - parent.paddingRight,
            parent.paddingTop, parent.paddingTop + titleHeight, letter
        )
        c.restore()
    }

    private fun drawTitle(c: Canvas, left: Int, right: Int, top: Int, bottom: Int, letter: String?) {
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), backgroundPaint)
        val text = letter ?: ""
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The baseline is placed so the text box sits centred: with a 90px bar and text 30px tall,
        // (90 - 30) / 2 = 30, so the baseline is 30px above the bottom.
        c.drawText(
            text, left + textPadding,
            (bottom - (titleHeight - textBounds.height()) / 2).toFloat(), textPaint
        )
    }

    private fun isSectionStart(position: Int): Boolean {
        if (position < 0 || position >= data.size) return false
        // Row 0 always starts a section; any other row starts one when its letters differ from the
        // row above.
        return position == 0 || data[position].letters != data[position - 1].letters
    }

    private fun dp(context: Context, value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
}
