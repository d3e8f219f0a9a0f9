/*
 * Text watcher for the score field that keeps the entry within 0..100, collapses runs of zeros and
 * strips leading zeros, with the cursor kept at the end.
 */
package com.elvavio.android.teacher.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R

class ScoreInputWatcher(private val view: View?) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // 成绩只能在0~100之间，超出时撤销最后输入的字符
        val editNum = view?.findViewById<EditText>(R.id.scoreEdt)?.text.toString().toIntOrNull()
        editNum?.let {
            if (it !in 0..100) {
                ToastUtils.showShort("请输入0~100的成绩")
                view?.findViewById<EditText>(R.id.scoreEdt)?.setText(s.subSequence(0, s.length - 1).toString())
            }
        }
        // A lone 0 is kept, because the leading-zero branch needs more than one character.
        if (s.toString() == "00" || s.toString() == "000") {
            view?.findViewById<EditText>(R.id.scoreEdt)?.setText("0")
        } else if (s.toString().length > 1 && s.toString().startsWith("0")) {
            // Removes only the leading zeros, e.g. "05" becomes "5" and "080" becomes "80".
            view?.findViewById<EditText>(R.id.scoreEdt)?.setText(s.toString().trimStart('0'))
        }
        // setText moves the cursor to the start, so it is put back at the end to keep typing in
        // order.
        view?.findViewById<EditText>(R.id.scoreEdt)?.setSelection(view?.findViewById<EditText>(R.id.scoreEdt)?.text!!.length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
