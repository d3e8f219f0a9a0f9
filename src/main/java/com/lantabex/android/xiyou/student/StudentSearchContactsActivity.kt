/*
 * Shows a contact search screen that queries the service by keyword and lists matching contacts,
 * opening a profile when a row is tapped. The search button drives everything: it hides the
 * keyboard and shows a progress bar, then calls userInfoOld and, only when that succeeds, calls
 * searchContact with the field's current text. When a keyword comes in through the launch extras,
 * the field is locked, filled and searched at once, and the button is hidden.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.qcloud.ui.ProfileActivity
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ContactNode
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import org.jetbrains.anko.bundleOf

class StudentSearchContactsActivity : BaseActivity() {

    companion object {
        const val KEY_KEYWORD = "keyword"

        /**
         * Passes the keyword under KEY_KEYWORD; a non-blank keyword makes onCreate search at once
         * and lock the field.
         */
        fun start(keyword: String) {
            ActivityUtils.startActivity(bundleOf(KEY_KEYWORD to keyword), StudentSearchContactsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_search_contacts)
        // The action bar is set up with an empty title and then dismissed, so the layout's own
        // back view takes its place.
        StudentActionBarHelper.init(mThis, "")
        StudentActionBarHelper.dismiss(mThis)

        val keyword = intent.getStringExtra(KEY_KEYWORD)

        findViewById<ImageView>(R.id.back).onClick {
            onBackPressed()
        }

        val adapter = TeacherIMSearchActivity.ContactResultAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setLayoutManager(LinearLayoutManager(mThis))
            adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
            // The profile is opened with the tapped item's id, and the id is asserted non-null.
            adapter.setOnSingleItemClickListener { _, _, i ->
                ProfileActivity.navToProfile(mThis, adapter.getItem(i)?.id!!)
            }
        }

        findViewById<EditText>(R.id.keyword).addTextChangedListener(object : TextWatcher {
            // Enables the button only when the trimmed text is non-blank, so "  " keeps it
            // disabled.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.searchBtn).setEnabled(!isTrimEmpty(s.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.searchBtn).onClick {
            KeyboardUtils.hideSoftInput(mThis)
            ProgressBarHelper.show(mThis)
            Si.getService().userInfoOld().enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    // Reads the field at response time, not at click time, so this is the text
                    // shown when userInfoOld returns.
                    Si.getService().searchContact(findViewById<EditText>(R.id.keyword).text.toString()).enqueue(object : ResultCallback<List<ContactNode>>() {
                        override fun onResponse(result: Result<List<ContactNode>>) {
                            // The progress bar is dismissed on each of the three ways this chain
                            // can end: success, search failure and userInfoOld failure.
                            ProgressBarHelper.dismiss(mThis)
                            val data = result.data
                            // An empty list only shows a toast and leaves the earlier results on
                            // screen, while a null list goes to the else branch and is handed to
                            // setNewData.
                            if (data != null && data.isEmpty()) {
                                ToastUtils.showShort("没有搜索到\"${findViewById<EditText>(R.id.keyword).text}\"的相关内容")
                            } else {
                                adapter.setNewData(result.data)
                                adapter.keyword = findViewById<EditText>(R.id.keyword).text.toString()
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }
                    })
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })
        }

        if (false == isTrimEmpty(keyword)) {
            findViewById<EditText>(R.id.keyword).setEnabled(false)
            // The text must be set before performClick, because the click handler reads the search
            // term from this field.
            findViewById<EditText>(R.id.keyword).setText(keyword)
            // The cursor goes one character before the end, so "abc" puts it at index 2.
            findViewById<EditText>(R.id.keyword).setSelection(keyword.length - 1)
            // Runs the click handler straight away, and the button is then hidden so the locked
            // keyword can't be searched again.
            findViewById<TextView>(R.id.searchBtn).performClick()
            findViewById<TextView>(R.id.searchBtn).setVisibility(View.INVISIBLE)
        } else {
            findViewById<EditText>(R.id.keyword).requestFocus()
        }
    }
}
