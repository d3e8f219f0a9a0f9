/*
 * Lets a student send feedback: a grid of feedback types loaded from Si.service.feedbackInfo, a
 * content field capped at 100 characters, and a contact field. The action bar's text button
 * submits. The button is enabled only while the content holds non-blank text, and the chosen type
 * comes from FeedbackAdapter.checkPosition. The contact is sent both as typed and as a code from
 * getWay. A progress bar covers the type load and the submit; a failed type load closes the
 * screen, while a failed submit leaves it open and shows the message.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Feedback
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener

class StudentFeedbackActivity : BaseActivity() {
    /**
     * One instance serves both the grid and the submit callback, so the type sent is the one the
     * grid shows as selected.
     */
    val adapter: FeedbackAdapter = FeedbackAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_feedback)
        StudentActionBarHelper.init(mThis, "反馈", "确定", {
            // checkPosition starts at 0, so the first type is chosen by default. getItem gives
            // null while the list is empty, such as before the types arrive or when the reply
            // carries none.
            val type = adapter.getItem(adapter.checkPosition)
            if (type == null) {
                ToastUtils.showShort("请选择反馈类型")
                return@init
            }
            ProgressBarHelper.show(mThis)
            // For a contact of "12345", getWay fails the e-mail and mobile checks and matches the
            // 5-15 digit rule, so way 3 is sent.
            Si.service.feedback(findViewById<EditText>(R.id.content).text.toString(), type, findViewById<EditText>(R.id.contact).text.toString(), getWay(findViewById<EditText>(R.id.contact).text.toString())).enqueue(object : ResultCallback<Void>() {
                override fun onResponse(result: Result<Void>) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("反馈提交成功!")
                    finish()
                }
                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort(msg)
                }
            })
        }, false)
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isTrimEmpty()) {
                    StudentActionBarHelper.disableTxtBtn(mThis)
                } else {
                    StudentActionBarHelper.enableTxtBtn(mThis)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Stays up until the type list arrives.
        ProgressBarHelper.show(mThis)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mThis, 3)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        Si.service.feedbackInfo()
            .enqueue(object : ResultCallback<Feedback>() {
                override fun onResponse(result: Result<Feedback>) {
                    // A reply with no data or no feedbackType leaves the grid empty, so a later
                    // submit stops at the missing type.
                    adapter.setNewData(result.data?.feedbackType?.asList())
                    ProgressBarHelper.dismiss(mThis)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    finish()
                }
            })
        findViewById<EditText>(R.id.content)
            .filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
    }

    // Contact type: 0 empty or unrecognised, 1 e-mail, 2 mobile number, 3 5-15 digit number
    fun getWay(contactStr: String): Int {
        return when {
            StringUtils.isTrimEmpty(contactStr) -> 0
            // Order matters: "13912345678" also fits the 5-15 digit pattern, but the mobile check
            // runs first, so it gives 2. "0123" fails every check and gives 0.
            RegexUtils.isEmail(contactStr) -> 1
            RegexUtils.isMobileSimple(contactStr) -> 2
            RegexUtils.isMatch("^[1-9][0-9]{4,14}\$", contactStr) -> 3
            else -> 0
        }
    }

    class FeedbackAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_feedback_item) {
        /**
         * setNewData does not reset it, so a new list keeps the old index.
         */
        var checkPosition = 0

        init {
            // Every item is redrawn, not only the clicked one, so the previous choice loses its
            // selected state.
            setOnSingleItemClickListener(action = { adapter, _, position ->
                checkPosition = position
                adapter.notifyDataSetChanged()
            })
        }

        override fun convert(helper: BaseViewHolder, item: String) {
            item.bindTextView(helper.itemView.findViewById<TextView>(R.id.title))
            // Each bind sets or clears the flag, so only the item at checkPosition ends up
            // selected.
            helper.itemView.findViewById<TextView>(R.id.title).isSelected = helper.adapterPosition == checkPosition
        }
    }
}
