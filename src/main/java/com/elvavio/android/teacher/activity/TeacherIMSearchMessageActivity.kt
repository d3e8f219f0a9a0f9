/*
 * Shows paged results of a keyword search over the chat messages exchanged with one user, with a
 * search box to run it again. onCreate reads the keyword and the SearchMessage from the extras
 * that start puts in, builds the adapter and its header, then clicks the search button in code so
 * the first page loads at once. Both the button and the load-more listener call load, which sends
 * the current box text, the shared page counter and the other user's id. The callback replaces or
 * appends rows and advances page only when a non-empty page arrives, so resetting page to 1 before
 * load is what makes a new search replace old rows.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.SearchMessage
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import org.jetbrains.anko.bundleOf

class TeacherIMSearchMessageActivity : BaseActivity() {
    /**
     * Next page to request: reset to 1 by the search button and raised by one after each non-empty
     * response, so load always asks for the page after the last one shown.
     */
    var page = 1

    lateinit var messageAdapter: MessageResultAdapter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_im_search_message)
        StudentActionBarHelper.init(mThis, "")
        StudentActionBarHelper.dismiss(mThis)
        val keyword = intent.getStringExtra("keyword")
        // Unchecked cast: starting this screen without this extra, that is not through start,
        // fails here.
        val searchMessage = intent.getSerializableExtra(KEY_MESSAGE) as SearchMessage
        findViewById<ImageView>(R.id.back).onClick {
            onBackPressed()
        }
        messageAdapter = MessageResultAdapter(keyword, searchMessage.withUsername)
        findViewById<RecyclerView>(R.id.contactRecyclerView).layoutManager = LinearLayoutManager(mThis)
        messageAdapter.bindToRecyclerView(findViewById(R.id.contactRecyclerView))
        findViewById<EditText>(R.id.keyword).setText(keyword)
        // Keeps the search button enabled only while the box holds non-whitespace text, so "  "
        // disables it.
        findViewById<EditText>(R.id.keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.searchBtn).isEnabled = !s.toString().isTrimEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<TextView>(R.id.searchBtn).onClick {
            KeyboardUtils.hideSoftInput(mThis)
            ProgressBarHelper.show(mThis)
            page = 1
            load(searchMessage)
        }
        val header = findViewById<LinearLayout>(R.id.header)
        // The header declared in the layout is taken out of it and handed to the adapter, so it
        // scrolls above the results.
        messageAdapter.addHeaderView(header.removeFromParent())
        messageAdapter.headerLayout.apply {
            findViewById<TextView>(R.id.nameTxt).text = "\"${searchMessage.withUsername}\""
        }
        // Runs the first search right away with the keyword from the intent, progress bar
        // included; it comes after the header is set so results appear below it.
        findViewById<TextView>(R.id.searchBtn).performClick()
        // Shares page with the button, so after page 1 has loaded and page became 2, scrolling to
        // the end requests page 2.
        messageAdapter.setOnLoadMoreListener({
            load(searchMessage)
        }, findViewById(R.id.contactRecyclerView))
    }

    private fun load(searchMessage: SearchMessage) {
        Si.service.searchMessage(findViewById<EditText>(R.id.keyword).text.toString(), page, searchMessage.withUserId).enqueue(
                object : ResultCallback<List<SearchMessage>>() {
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        messageAdapter.loadMoreComplete()
                        ProgressBarHelper.dismiss(mThis)
                    }

                    override fun onResponse(result: Result<List<SearchMessage>>) {
                        ProgressBarHelper.dismiss(mThis)
                        // Null or empty data ends paging through loadMoreEnd and leaves page
                        // unchanged.
                        if (result.data.isNullOrEmpty()) {
                            messageAdapter.loadMoreEnd()
                        } else {
                            // Page 1 replaces the list and later pages append, e.g. after two
                            // non-empty responses page is 3.
                            if (page == 1) {
                                messageAdapter.setNewData(result.data)
                            } else {
                                messageAdapter.addData(result.data!!)
                            }
                            messageAdapter.loadMoreComplete()
                            page++
                        }
                    }
                })
    }

    companion object {
        const val KEY_MESSAGE = "message"

        /**
         * Builds the extras that onCreate reads: keyword under "keyword" and item under
         * KEY_MESSAGE; item must be Serializable because onCreate reads it with
         * getSerializableExtra.
         */
        fun start(keyword: String, item: SearchMessage) {
            ActivityUtils.startActivity(bundleOf(
                    "keyword" to keyword,
                    KEY_MESSAGE to item
            ), TeacherIMSearchMessageActivity::class.java)
        }
    }
}
