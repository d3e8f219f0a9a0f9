/*
 * Keeps the score field to a whole number from 0 to 100 without a leading zero. After each edit it
 * checks the parsed value, drops the last typed character when the value is out of range,
 * collapses repeated zeros and puts the cursor at the end.
 */
package com.elvavio.android.teacher.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R

class ScoreEditWatcher(private val view: View) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {
        // This only triggers for a parseable number outside 0..100. For example, typing 1000 shows
        // the toast and cuts the text back to 100.
        if (view.findViewById<EditText>(R.id.scoreEdt).text.toString().toIntOrNull()?.let { if (it < 0 || 100 < it) true else null } == true) {
            ToastUtils.showShort("请输入0~100的成绩")
            view.findViewById<EditText>(R.id.scoreEdt).setText(s.subSequence(0, s.length - 1).toString())
        }
        // Each setText here fires this watcher again, and that stops once the text passes both
        // checks.
        if (s.toString() == "00" || s.toString() == "000") view.findViewById<EditText>(R.id.scoreEdt).setText("0")
        else if (s.toString().let { it.length > 1 && it[0].toString() == "0" }) view.findViewById<EditText>(R.id.scoreEdt).setText(s.toString().replace("0", ""))
        // The cursor moves to the end after any rewrite, so further typing appends.
        view.findViewById<EditText>(R.id.scoreEdt).setSelection(view.findViewById<EditText>(R.id.scoreEdt).text.length)
    }
}
