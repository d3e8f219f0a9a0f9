/*
 * Edits one text value and returns it to the caller: start() passes title, current content, hint
 * and maximum length as extras and launches for a result, and the action bar's save button returns
 * the field's text under KEY_DATA with RESULT_OK. The title string also picks the keyboard type,
 * and for one title it adds a money filter plus a watcher that rejects an integer part longer than
 * six digits. A shared TextWatcher shows the hint and hides the clear button whenever the field is
 * empty.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.helper.MoneyValueFilter
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_student_fill_info.*

class StudentFillInfoActivity : BaseActivity() {

    // Kept in a field because the watcher puts it back each time the text is cleared.
    var hint = String()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("KEY_TITLE")

        // Saving returns the text as typed, with no checks, and closes the screen.
        StudentActionBarHelper.init(mThis, titleText = title, btnTxt = "保存", listener = View.OnClickListener {
            val intent = Intent()
            intent.putExtra("KEY_DATA", keywordEdt.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

        // Without the extra the length limit falls back to 9999.
        keywordEdt.filters = arrayOf(InputFilter.LengthFilter(intent.getIntExtra("KEY_MAX_LENGTH", 9999)))

        keywordEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isEmpty()) {
                    keywordEdt.hint = hint
                    clearBtn.visibility = View.GONE
                } else {
                    // The hint is blanked while there is text and brought back from the field when
                    // it empties.
                    keywordEdt.hint = ""
                    clearBtn.visibility =  View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        clearBtn.onClick {
            keywordEdt.setText("")
        }

        // Read before setText below, so the watcher that setText triggers already sees the right
        // hint.
        hint = intent.getStringExtra("KEY_HINT")

        keywordEdt.hint = hint
        keywordEdt.setText(intent.getStringExtra("KEY_CONTENT"))
        // 光标移动到最后
        keywordEdt.setSelection(keywordEdt.length())
        // Matched against the exact title strings; any other title keeps the layout's default
        // input type.
        when (title) {
            "邮箱" -> {
                keywordEdt.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            }
            "联系电话" -> {
                keywordEdt.inputType = InputType.TYPE_CLASS_PHONE
            }
            "薪资" -> {
                keywordEdt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                salaryUnitTxt.visibility = View.VISIBLE
                // 最多两位数字
                val filters = keywordEdt.filters.toMutableList()
                // Added alongside the existing length filter rather than in its place, so both
                // apply.
                filters.add(MoneyValueFilter().setDigits(2))
                keywordEdt.filters = filters.toTypedArray()

                keywordEdt.addTextChangedListener(object : TextWatcher {

                    lateinit var beforeTxt: String

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // Snapshot taken before each edit so a rejected edit can be undone.
                        beforeTxt = keywordEdt.text.toString()
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // 整数部分超过6位时恢复为修改前的内容
                    override fun afterTextChanged(s: Editable) {
                        val d = s.indexOf(".")
                        val index = keywordEdt.selectionStart

                        // A value with a dot is rejected when its integer part has more than six
                        // digits, one without when it is longer than six: 1234567 is rejected,
                        // 123456.78 is kept.
                        if (d > -1 && s.subSequence(0, d).toString().length > 6 || s.length > 6 && d == -1) {
                            // The watcher detaches itself so restoring the text does not call it
                            // again, then attaches once more.
                            keywordEdt.removeTextChangedListener(this)
                            keywordEdt.setText(beforeTxt)
                            // Puts the cursor back one place, where it was before the rejected
                            // character was typed, kept within the restored text.
                            keywordEdt.setSelection((index - 1).coerceIn(0, keywordEdt.length()))
                            keywordEdt.addTextChangedListener(this)
                        }
                    }

                })
            }
        }
    }


    override fun onGetContentView() = R.layout.activity_student_fill_info


    companion object {

        /**
         * The caller receives the edited text under KEY_DATA in onActivityResult for the given
         * requestCode.
         */
        fun start(activity: BaseActivity, title: String, content: String, hint: String, maxLength: Int, requestCode : Int) {
            val intent = Intent()
            intent.putExtra("KEY_TITLE", title)
            intent.putExtra("KEY_CONTENT", content)
            intent.putExtra("KEY_HINT", hint)
            intent.putExtra("KEY_MAX_LENGTH", maxLength)
            intent.setClass(activity, StudentFillInfoActivity::class.java)
            ActivityUtils.startActivityForResult(activity, intent, requestCode)
        }

    }

}
