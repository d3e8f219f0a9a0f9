package com.lantabex.android.xiyou

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max

/**
 * The letter index at the side of an alphabetical list (A to Z, then "#"). Touching or dragging
 * over it reports the letter under the finger, once per change, to the listener; while touched
 * the letters near the finger bulge out to the left in a wave and the current one is
 * highlighted.
 */
class WaveSideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface OnTouchLetterChangeListener {
        fun onLetterChange(letter: String)
    }

    private val letters = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    )

    private var listener: OnTouchLetterChangeListener? = null
    private var choose = -1
    private var touching = false
    private var touchY = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }
    private val waveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics)
    private val normalColor = Color.parseColor("#666666")
    private val selectedColor = Color.parseColor("#FF8A00")

    fun setOnTouchLetterChangeListener(listener: OnTouchLetterChangeListener) {
        this.listener = listener
    }

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom) / letters.size.toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        if (itemHeight <= 0) return
        val centerX = width - paddingRight - paint.textSize
        for (i in letters.indices) {
            val centerY = paddingTop + itemHeight * i + itemHeight / 2
            var x = centerX
            var scale = 1f
            if (touching) {
                // Letters within three rows of the finger move left and grow, most at the finger.
                val distance = abs(touchY - centerY) / itemHeight
                if (distance < 3) {
                    val wave = cos(distance / 3 * Math.PI / 2).toFloat()
                    x -= waveWidth * wave
                    scale = 1f + wave
                }
            }
            paint.color = if (i == choose) selectedColor else normalColor
            paint.isFakeBoldText = i == choose
            val baseSize = paint.textSize
            paint.textSize = baseSize * scale
            val fm = paint.fontMetrics
            canvas.drawText(letters[i], x, centerY - (fm.ascent + fm.descent) / 2, paint)
            paint.textSize = baseSize
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val itemHeight = itemHeight()
        if (itemHeight <= 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A touch that starts away from the letter column is not taken.
                if (event.action == MotionEvent.ACTION_DOWN && event.x < width - max(paint.textSize * 2, waveWidth)) {
                    return false
                }
                touching = true
                touchY = event.y
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, letters.size - 1)
                if (index != choose) {
                    choose = index
                    listener?.onLetterChange(letters[index])
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                choose = -1
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
