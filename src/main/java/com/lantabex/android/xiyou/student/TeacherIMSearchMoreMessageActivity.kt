/*
 * A screen that searches chat messages for a keyword page by page and lists one row per
 * conversation with its number of matching messages. The keyword from the launching intent is put
 * in the input field, and a programmatic click runs the first search. Each search resets the page
 * counter and clears the list before `load` fetches a page. `load` appends the rows and advances
 * `page`, and the adapter's load-more listener calls `load` again for the next page.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.SearchMessage
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import com.elvavio.android.teacher.activity.TeacherIMSearchMessageActivity
import kotlinx.android.synthetic.main.activity_teacher_im_search_more_message.*
import kotlinx.android.synthetic.main.layout_contact_search_message_result_item.view.*
import org.jetbrains.anko.bundleOf

class TeacherIMSearchMoreMessageActivity : BaseActivity() {
    val messageAdapter = MessageResultAdapter()
    /**
     * Number of the next page to request; it advances only after a non-empty response.
     */
    var page = 1
    /**
     * Shared by the search button and `load`, so load-more pages keep using this keyword even if
     * the input field is edited later.
     */
    var searchedKeyword = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_im_search_more_message)
        StudentActionBarHelper.init(mThis, "")
        StudentActionBarHelper.dismiss(mThis)
        val keywordExtra = intent.getStringExtra("keyword")
        back.onClick { onBackPressed() }
        messageRecyclerView.layoutManager = LinearLayoutManager(mThis)
        messageAdapter.bindToRecyclerView(messageRecyclerView)
        // Keeps the search button disabled while the input is blank or whitespace only.
        keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchBtn.isEnabled = !s.toString().isTrimEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Setting the text fires the watcher above, so the button state matches the passed keyword
        // before the first search runs.
        keyword.setText(keywordExtra)
        searchBtn.onClick {
            KeyboardUtils.hideSoftInput(mThis)
            ProgressBarHelper.show(mThis)
            // Captures the keyword when the search runs, so results and later pages use the keyword
            // that produced them.
            searchedKeyword = keyword.text.toString()
            // The listener is set again on every search; tapping a row opens that conversation's
            // matches for `searchedKeyword`.
            messageAdapter.setOnSingleItemClickListener { _, _, position ->
                val item = messageAdapter.getItem(position)!!
                TeacherIMSearchMessageActivity.start(searchedKeyword, item)
            }
            // Each tap starts again from the first page with an empty list.
            page = 1
            messageAdapter.setNewData(null)
            load()
        }
        // Run the initial search for the keyword passed in
        searchBtn.performClick()
        // Scrolling to the end calls `load` with the current `page`, which is 2 after a non-empty
        // first page.
        messageAdapter.setOnLoadMoreListener({
            load()
        }, messageRecyclerView)
    }

    fun load() {
        // If a response holds items, they are appended and `page` is incremented. For example,
        // page 1 with 20 rows sets `page` to 2. An empty or null list ends loading, and `page`
        // stays the same.
        Si.service.searchMessage(searchedKeyword, page).enqueue(object : ResultCallback<List<SearchMessage>>() {
            override fun onResponse(result: Result<List<SearchMessage>>) {
                ProgressBarHelper.dismiss(mThis)
                if (result.data.isNullOrEmpty()) {
                    messageAdapter.loadMoreEnd()
                    return
                }
                messageAdapter.addData(result.data!!)
                messageAdapter.loadMoreComplete()
                page++
            }

            // `page` is not changed here, so the next load-more asks for the same page again.
            override fun onFailure(code: Int, msg: String) {
                messageAdapter.loadMoreComplete()
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
            }

        })
    }

    /**
     * Binds one conversation result: the other user's name, a round avatar with a placeholder, and
     * the match count.
     */
    class MessageResultAdapter : BaseQuickAdapter<SearchMessage, BaseViewHolder>(R.layout.layout_contact_search_message_result_item) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: SearchMessage) {
            with(helper.itemView) {
                messageName.text = item.withUsername
                val options = RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()
                val transition = DrawableTransitionOptions().crossFade()
                Glide.with(context).load(UrlUtil.getImageUrl(item.withUserIcon)).apply(options).transition(transition).into(messageAvatar)
                // Shows the count followed by fixed text that reads "related chat records".
                content.text = "${item.count}条相关聊天记录"
            }
        }
    }

    companion object {
        /**
         * Passes the keyword under the "keyword" extra that `onCreate` reads.
         */
        fun start(keyword: String) {
            ActivityUtils.startActivity(bundleOf("keyword" to keyword), TeacherIMSearchMoreMessageActivity::class.java)
        }
    }
}
