/*
 * Lays out, all in init, a horizontal row: an EditText that takes the free width, then a clear
 * button. The layout attributes written on this view are read once through a sorted attribute
 * array and copied to the inner EditText. Any attribute not given leaves the EditText's default.
 * The clear button's visibility is recomputed on every text change and focus change.
 */
package com.elvavio.android.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An input row of the register forms: an unframed EditText that takes the hint, inputType,
 * maxLength, text, textSize and textColor written on this view in the layout, and a clear button
 * shown while the field has text and focus.
 */
class XiYouEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Public, so callers read and change the text, and add listeners, on it directly.
     */
    val editText: EditText = EditText(context)
    private val clear: TextView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        editText.background = null
        editText.setSingleLine(true)
        editText.setPadding(0, 0, 0, 0)
        if (attrs != null) {
            // Values are fetched by their position in ATTRS through index(), not by attribute id.
            val a = context.obtainStyledAttributes(attrs, ATTRS)
            a.getText(index(android.R.attr.hint))?.let { editText.hint = it }
            // -1 means the attribute was not given, so the EditText keeps its default input type.
            val inputType = a.getInt(index(android.R.attr.inputType), -1)
            if (inputType != -1) editText.inputType = inputType
            val maxLength = a.getInt(index(android.R.attr.maxLength), -1)
            // Any existing filters are replaced by a single length filter; a maxLength of 0 allows
            // no input at all.
            if (maxLength >= 0) editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            a.getText(index(android.R.attr.text))?.let { editText.setText(it) }
            val textSize = a.getDimensionPixelSize(index(android.R.attr.textSize), -1)
            // The size arrives already converted to pixels, so it is set in pixels to avoid
            // scaling it twice; only positive values are applied.
            if (textSize > 0) editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            a.getColorStateList(index(android.R.attr.textColor))?.let { editText.setTextColor(it) }
            a.recycle()
        }
        // A width of 0 with weight 1 gives the field all the space the clear button leaves.
        addView(editText, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        clear.text = "\u2715"
        clear.gravity = Gravity.CENTER
        clear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // 8dp converted to pixels: at density 2 this is 16px on each side.
        val pad = (8 * resources.displayMetrics.density).toInt()
        clear.setPadding(pad, pad, pad, pad)
        clear.visibility = View.GONE
        // Setting empty text fires afterTextChanged, which hides the button again.
        clear.setOnClickListener { editText.setText("") }
        addView(clear, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateClear()
        })
        // Leaving the field hides the button; returning to a field that has text shows it.
        editText.setOnFocusChangeListener { _, _ -> updateClear() }
    }

    private fun updateClear() {
        // All three must hold: the field is enabled, focused and not empty.
        clear.visibility =
            if (editText.isEnabled && editText.hasFocus() && editText.length() > 0) View.VISIBLE else View.GONE
    }

    companion object {
        // Sorted by attribute id, as obtainStyledAttributes expects.
        private val ATTRS = intArrayOf(
            android.R.attr.hint,
            android.R.attr.inputType,
            android.R.attr.maxLength,
            android.R.attr.text,
            android.R.attr.textSize,
            android.R.attr.textColor
        ).sortedArray()

        /**
         * Returns the attribute's position in the sorted array, or -1 for an attribute that is not
         * listed.
         */
        private fun index(attr: Int): Int = ATTRS.indexOf(attr)
    }
}
