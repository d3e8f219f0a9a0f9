/*
 * A search screen that looks up contacts and chat messages by keyword and shows each result set in
 * its own list. The search button is enabled only when the keyword field is not blank after
 * trimming. Tapping it runs the contact search first and starts the message search only from that
 * search's success callback. Each section shows at most three rows, and a "more" link opens the
 * full list. Contact names are rendered as HTML so the keyword appears highlighted, using the
 * keyword stored on ContactResultAdapter after each search.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.ui.ProfileActivity
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ContactNode
import com.lantabex.android.xiyou.teacher.SearchMessage
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import com.elvavio.android.teacher.activity.TeacherIMSearchMessageActivity

/**
 * 联系人搜索
 */
class TeacherIMSearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_im_search)
        // The shared action bar is set up with an empty title and then hidden, so back navigation
        // comes from the layout's own back image below.
        StudentActionBarHelper.init(mThis, "")
        StudentActionBarHelper.dismiss(mThis)

        findViewById<ImageView>(R.id.back).onClick {
            onBackPressed()
        }
        // Focus goes to the search button so the keyword field does not start out focused.
        findViewById<TextView>(R.id.searchBtn).requestFocus()

        val contactAdapter = ContactResultAdapter().apply {
            findViewById<RecyclerView>(R.id.contactRecyclerView).layoutManager =
                LinearLayoutManager(mThis)
            bindToRecyclerView(findViewById<RecyclerView>(R.id.contactRecyclerView))
            // Tapping a contact opens its profile by id. A missing item throws
            // NullPointerException instead of navigating with no id.
            setOnSingleItemClickListener { _, _, position ->
                ProfileActivity.navToProfile(mThis, getItem(position)?.id ?: throw NullPointerException())
            }
        }

        val messageAdapter = MessageResultAdapter().apply {
            findViewById<RecyclerView>(R.id.messageRecyclerView).layoutManager =
                LinearLayoutManager(mThis)
            bindToRecyclerView(findViewById<RecyclerView>(R.id.messageRecyclerView))
        }

        findViewById<EditText>(R.id.keyword).addTextChangedListener(object : TextWatcher {
            // Only this callback does any work. For example, "  " leaves the button disabled and "
            // a " enables it, provided isTrimEmpty reports true for the first and false for the
            // second.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.searchBtn).apply {
                    isEnabled = !isTrimEmpty(s.toString())
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<TextView>(R.id.searchBtn)
            .onClick {
                // The keyboard is hidden and the progress bar is shown first. The bar is dismissed
                // only by the message search's response or by a failure callback in either search.
                KeyboardUtils.hideSoftInput(mThis)
                ProgressBarHelper.show(mThis)

                // The two "more" handlers are set again on every search. They read the keyword
                // field when the link is tapped, so text edited after a search is what gets passed
                // on.
                findViewById<TextView>(R.id.moreContact).onClick {
                    StudentSearchContactsActivity.start(
                        findViewById<EditText>(R.id.keyword).text.toString()
                    )
                }

                findViewById<TextView>(R.id.moreMessage).onClick {
                    TeacherIMSearchMoreMessageActivity.start(
                        findViewById<EditText>(R.id.keyword).text.toString()
                    )
                }

                // Tapping a message row passes the current keyword and the tapped SearchMessage to
                // the detail screen. A null item throws before any navigation.
                messageAdapter.setOnSingleItemClickListener { _, _, position ->
                    TeacherIMSearchMessageActivity.start(
                        findViewById<EditText>(R.id.keyword).text.toString(),
                        messageAdapter.getItem(position) ?: throw NullPointerException()
                    )
                }

                // The two requests are chained, not parallel: the message search is enqueued only
                // after the contact search succeeds. If the contact search fails, the message list
                // and its header stay as they were.
                Si.getService()
                    .searchContact(findViewById<EditText>(R.id.keyword).text.toString())
                    .enqueue(object : ResultCallback<List<ContactNode>>() {
                        override fun onResponse(result: Result<List<ContactNode>>) {
                            Si.getService()
                                .searchMessage(findViewById<EditText>(R.id.keyword).text.toString())
                                .enqueue(object :ResultCallback<List<SearchMessage>>(){
                                    override fun onResponse(result: Result<List<SearchMessage>>) {
                                        // This is the last step of the chain, so the progress bar
                                        // started by the button tap is dismissed here.
                                        ProgressBarHelper.dismiss(mThis)
                                        findViewById<LinearLayout>(R.id.messageHeader).visibility =
                                            View.VISIBLE
                                        // Only a non-null empty list takes this path. Null data
                                        // gives a size of 0 below, so the adapter gets null and
                                        // "more" is hidden.
                                        if ((result.data as List<SearchMessage>?)?.isEmpty() == true) {
                                            messageAdapter.setNewData(mutableListOf())
                                            findViewById<TextView>(R.id.moreMessage).apply {
                                                visibility = View.GONE
                                            }
                                            return
                                        }

                                        // At most three rows are shown here. For example, with 5
                                        // matches, rows 0 to 2 are shown and "more" becomes
                                        // visible. With 3 or fewer matches, every row is shown and
                                        // the "more" link is hidden.
                                        if (((result.data as List<SearchMessage>?)?.size
                                                ?: 0) > 3) {
                                            // subList(0, 3) holds indices 0, 1 and 2, so the
                                            // adapter gets the first three matches in server
                                            // order.
                                            messageAdapter.setNewData(
                                                (result.data as List<SearchMessage>?)?.subList(
                                                    0,
                                                    3,
                                                )
                                            )
                                            findViewById<TextView>(R.id.moreMessage).apply {
                                                visibility = View.VISIBLE
                                            }
                                        } else {
                                            messageAdapter.setNewData(result.data as List<SearchMessage>?)
                                            findViewById<TextView>(R.id.moreMessage).visibility = View.GONE
                                        }
                                    }

                                    // A failed message search leaves the message list as the
                                    // previous search left it, and the progress bar is dismissed.
                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        ProgressBarHelper.dismiss(mThis)
                                    }
                                })
                            // The contact section is updated right after the message request is
                            // enqueued, without waiting for that request's response.
                            findViewById<LinearLayout>(R.id.contactHeader).visibility = View.VISIBLE
                            // The early return here comes after the message search has been
                            // enqueued, so an empty contact result still lets the message search
                            // run and dismiss the progress bar.
                            if ((result.data as List<ContactNode>?)?.isEmpty() == true) {
                                contactAdapter.setNewData(mutableListOf())
                                findViewById<TextView>(R.id.moreContact).apply {
                                    visibility = View.GONE
                                }
                                return
                            }

                            // Contacts use the same three-row cap as messages. For example, 4
                            // matches show 3 rows plus "more", and exactly 3 show all 3 with
                            // "more" hidden.
                            if (((result.data as List<ContactNode>?)?.size ?: 0) > 3) {
                                contactAdapter.setNewData(
                                    (result.data as List<ContactNode>?)?.subList(
                                        0,
                                        3,
                                    )
                                )
                                findViewById<TextView>(R.id.moreContact).apply {
                                    visibility = View.VISIBLE
                                }
                            } else {
                                contactAdapter.setNewData(result.data as List<ContactNode>?)
                                findViewById<TextView>(R.id.moreContact).visibility = View.GONE
                            }
                            // The keyword is updated only on the non-empty path. The empty-result
                            // return above leaves the previous keyword in the adapter.
                            contactAdapter.keyword = findViewById<EditText>(R.id.keyword).text.toString()
                        }

                        // A failed contact search shows the server message and dismisses the
                        // progress bar. No message search is started in this case.
                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }
                    })

            }
    }

    /**
     * Each message row shows the chat partner's name, their avatar and the number of matching
     * records in that conversation.
     */
    class MessageResultAdapter :
            BaseQuickAdapter<SearchMessage, BaseViewHolder>(R.layout.layout_contact_search_message_result_item) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: SearchMessage) {
            helper.apply {
                itemView.findViewById<TextView>(R.id.messageName).text = item.withUsername
                // Avatars load from the URL built by UrlUtil.getImageUrl. A default avatar is
                // shown until loading finishes, and the image is cropped to a circle and faded in.
                Glide.with(itemView.context)
                    .load(
                        UrlUtil.getImageUrl(item.withUserIcon)
                    )
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_avatar)
                            .circleCrop()
                    )
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(
                        itemView.findViewById<ImageView>(R.id.messageAvatar)
                    )

                // The count is put in front of a fixed label, so a count of 5 shows as "5条相关聊天记录".
                itemView.findViewById<TextView>(R.id.content).text =
                    "${item.count.toString()}条相关聊天记录"
            }
        }
    }

    class ContactResultAdapter :
            BaseQuickAdapter<ContactNode, BaseViewHolder>(R.layout.layout_contact_search_contact_result_item) {
        /**
         * This is set by the activity after each non-empty contact search and read by convert when
         * rows are bound.
         */
        var keyword:String = ""
        override fun convert(helper: BaseViewHolder, item: ContactNode) {
            // Every case-sensitive occurrence of the keyword is wrapped in an orange font tag. For
            // example, the name "Li Ming" with the keyword "Ming" becomes "Li <font
            // color='#FF9E00'>Ming</font>".
            val name = item.name.replace(keyword,"<font color='#FF9E00'>${keyword}</font>")
            helper.apply {
                itemView.findViewById<TextView>(R.id.name).text =
                    Html.fromHtml(name)
                Glide.with(itemView.context)
                    .load(
                        UrlUtil.getImageUrl(item.icon)
                    )
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_avatar)
                            .circleCrop()
                    )
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(
                        itemView.findViewById<ImageView>(R.id.avatar)
                    )
            }
        }
    }
}
