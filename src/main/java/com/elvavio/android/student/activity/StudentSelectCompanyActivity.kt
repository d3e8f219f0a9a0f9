/*
 * Lets the user pick a company by typing a keyword and browsing paged search results, then returns
 * the choice to the caller as a Company in the KEY_DATA extra. Each text change asks
 * DataHelper.getCompany for page 1. Scrolling asks for the page after the one held in searchParam,
 * which both callbacks update. When the server reports no next page, a placeholder entry is
 * appended, and choosing it opens a free-text screen whose answer is wrapped into a Company and
 * returned the same way.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher

import androidx.core.view.isVisible

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.ReportJobModelAdapter
import com.elvavio.android.student.helper.DataHelper
import com.elvavio.android.student.model.Company
import com.elvavio.android.student.model.IReportJobModel
import com.elvavio.android.student.model.PagedData
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_student_select_company.*

class StudentSelectCompanyActivity : BaseActivity() {

    companion object {
        /**
         * Callers read the picked company back in their onActivityResult with getCompany. Here,
         * content is the keyword the search box starts with.
         */
        fun start(activity: BaseActivity, content: String, requestCode: Int) {
            val intent = Intent()
            intent.setClass(activity, StudentSelectCompanyActivity::class.java)
            intent.putExtra("KEY_CONTENT", content)
            ActivityUtils.startActivityForResult(activity, intent, requestCode)
        }

        /**
         * Yields null when the intent is null, lacks KEY_DATA, or carries something other than a
         * Company.
         */
        fun getCompany(intent: Intent?): Company? {
            val obj = intent?.getSerializableExtra("KEY_DATA")
            return if (obj is Company) obj else null
        }
    }

    val adapter = ReportJobModelAdapter()
    // Keyword and page number of the last page loaded. It stays null until a first search
    // succeeds, and load-more does nothing while it is null.
    var searchParam: Pair<String, Int>? = null

    override fun onGetContentView(): Int {
        return R.layout.activity_student_select_company
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StudentActionBarHelper.init(mThis, "公司名称")
        // Caps keywords at 50 characters, the same limit passed to the free-text screen below.
        keywordEdt.filters = arrayOf(InputFilter.LengthFilter(50))
        keywordEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                // An empty box hides the list and the clear button and sends no request.
                if (keyword.isNullOrEmpty()) {
                    recyclerView.isVisible = false
                    clearBtn.isVisible = false
                } else {
                    recyclerView.isVisible = true
                    clearBtn.isVisible = true
                    DataHelper.getCompany(keyword, 1, object : DataHelper.DataCallback<PagedData<out IReportJobModel>> {

                        override fun onSuccess(data: PagedData<out IReportJobModel>) {
                            // Drops stale replies: if the user typed "ab" then "abc" and the reply
                            // for "ab" arrives late, it no longer matches the box and is ignored.
                            if (keyword != keywordEdt.text.toString()) return
                            adapter.setNewData(data.data)
                            searchParam = Pair(keyword, 1)
                            if (!data.nextPage) noMoreData()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // nothing
            }
        })
        clearBtn.onClick {
            // Clearing goes through the text watcher, which hides the list.
            keywordEdt.setText("")
        }
        // Setting the initial text fires afterTextChanged, so a non-empty starting keyword
        // searches at once.
        keywordEdt.setText(intent.getStringExtra("KEY_CONTENT"))
        keywordEdt.setSelection(keywordEdt.length())
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                val oldParam = searchParam
                if (oldParam != null) {
                    // Asks for the page after the last loaded one, for example page 3 when
                    // searchParam holds page 2.
                    DataHelper.getCompany(oldParam.first, oldParam.second + 1, object : DataHelper.DataCallback<PagedData<out IReportJobModel>> {

                        override fun onSuccess(data: PagedData<out IReportJobModel>) {
                            adapter.addData(data.data)
                            // Stores the page number the server reports, not the one requested, as
                            // the base for the next request.
                            searchParam = Pair(oldParam.first, data.pageNo)
                            if (data.nextPage) adapter.loadMoreComplete()
                            else noMoreData()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            adapter.loadMoreFail()
                        }
                    })
                }
            }
        }, recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            val company = adapter.getItem(position) as Company
            // The placeholder appended by noMoreData opens the free-text screen under request code
            // 10001, prefilled with the current keyword.
            if (company.name == "其他") {
                StudentFillInfoActivity.start(mThis, "添加公司名称", keywordEdt.text.toString(), "请输入公司名称，不超过50个字", 50, 10001)
            } else {
                val intent = Intent()
                intent.putExtra("KEY_DATA", company)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    // Stops further paging and appends a placeholder Company with an empty second field, so once
    // results run out the list ends with a manual-entry option.
    private fun noMoreData() {
        adapter.loadMoreEnd()
        adapter.setEnableLoadMore(false)
        adapter.addData(Company("其他", ""))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever its request code, is taken as the typed company name. A missing
        // string becomes an empty name, and this screen then closes with it.
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            val content = data?.getStringExtra("KEY_DATA") ?: ""
            intent.putExtra("KEY_DATA", Company(content, ""))
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
