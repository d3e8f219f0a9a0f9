/*
 * Shows the message thread for a TaskMessage passed in the intent and lets the student reply to
 * it. onCreate marks the message read and binds ChatAdapter to a reversed RecyclerView. It then
 * loads page 1 of 50 items and wires pull-to-refresh to fetch further pages, with pageNo holding
 * the last page requested. Sending a reply calls replyMail and then reloads page 1, which resets
 * pageNo and the refresh state so paging starts over. The send button stays disabled while the
 * input is blank and while a reply is in flight.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.ChatItemResponse
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_student_chat.*
import org.jetbrains.anko.setBottomPadding

class StudentChatActivity : BaseActivity() {

    /**
     * Binds one chat row. Each layout holds both a mine block and a sender block, and convert
     * shows one and hides the other. Both visibilities are set in every branch because rows are
     * recycled, so a row last used for the other side would otherwise keep showing it.
     */
    class ChatAdapter : BaseQuickAdapter<TaskMessage, BaseViewHolder>(R.layout.layout_chat_item) {
        override fun convert(helper: BaseViewHolder, item: TaskMessage) {
            helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.receiveTime.toString())
            // Only me == true counts as the student's own message; false and null both go to the
            // sender side. A null avatar is passed on as an empty string.
            if (item.me == true) {
                helper.itemView.findViewById<LinearLayout>(R.id.mine).visibility = LinearLayout.VISIBLE
                helper.itemView.findViewById<LinearLayout>(R.id.sender).visibility = LinearLayout.GONE
                helper.itemView.findViewById<TextView>(R.id.mine_content).text = item.content
                Glide.with(helper.itemView.context).load(UrlUtil.getImageUrl(item.avatar ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(helper.itemView.findViewById<ImageView>(R.id.mine_avatar))
            } else {
                helper.itemView.findViewById<LinearLayout>(R.id.mine).visibility = LinearLayout.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.sender).visibility = LinearLayout.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.sender_content).text = item.content
                Glide.with(helper.itemView.context).load(UrlUtil.getImageUrl(item.avatar ?: ""))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(helper.itemView.findViewById<ImageView>(R.id.sender_avatar))
            }
        }
    }

    /**
     * Last page number asked of listChatItems; the refresh handler advances it and the reply
     * handler resets it to 1.
     */
    var pageNo = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_chat)
        // The activity needs a TaskMessage under the key message; without it this cast throws and
        // the screen never starts.
        val message = intent.getSerializableExtra("message") as TaskMessage

        // Marks the message read on the server. Both callbacks are empty, so the outcome of this
        // call does not affect the rest of the screen.
        Si.service
            .read(message.id, message.sender)
            .enqueue(object : ResultCallback<Any>() {
                override fun onFailure(code: Int, msg: String) {
                }

                override fun onResponse(result: Result<Any>) {
                }
            })

        // senderName must be non-null or the !! throws here.
        StudentActionBarHelper.init(mThis, message.senderName!!)

        // reverseLayout is true, so position 0 sits at the bottom and items appended later by
        // addData appear above the rows already shown.
        recyclerView.layoutManager = LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, true)
        val adapter = ChatAdapter()
        adapter.bindToRecyclerView(recyclerView)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                // pageNo is incremented before the call, so the first pull asks for page 2, and
                // the initial load takes page 1. A failed request steps pageNo back, so the next
                // pull retries that page.
                Si.service
                    .listChatItems(++pageNo, 50, message.id, message.sender, message.msgStatus)
                    .enqueue(object : ResultCallback<ChatItemResponse>() {
                        override fun onResponse(result: Result<ChatItemResponse>) {
                            val data = result.data!!
                            adapter.addData(data.messageContentVOS)
                            refreshLayout.finishRefresh()
                            // Refresh is switched off once every row is loaded. With totalRows
                            // 120, the first load gives 50, one pull gives 100 and the next gives
                            // 120, and 120 >= 120 disables it.
                            if (adapter.data.size >= result.totalRows) {
                                refreshLayout.isEnableRefresh = false
                            }
                        }

                        // On failure the refresh is finished and pageNo is stepped back.
                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            pageNo--
                            refreshLayout.finishRefresh()
                        }
                    })
            }
        })

        // Initial load of page 1; setNewData replaces whatever the adapter holds. If this first
        // page already holds all rows, refresh is disabled at once.
        Si.service
            .listChatItems(1, 50, message.id, message.sender, message.msgStatus)
            .enqueue(object : ResultCallback<ChatItemResponse>() {
                override fun onResponse(result: Result<ChatItemResponse>) {
                    val data = result.data!!
                    adapter.setNewData(data.messageContentVOS)
                    if (adapter.data.size >= result.totalRows) {
                        refreshLayout.isEnableRefresh = false
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })

        // Bottom padding follows the soft keyboard height reported by KeyboardUtils, so the input
        // row is pushed up with the keyboard.
        KeyboardUtils.registerSoftInputChangedListener(mThis) { height ->
            contentView.setBottomPadding(height)
        }

        review.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Send is enabled only when the trimmed input is non-empty.
                send.isEnabled = !isTrimEmpty(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        send.onClick {
            // This check is still needed because after a successful reply the button is re-enabled
            // right after the input is cleared, so it can be tapped with empty text.
            if (isTrimEmpty(review.text.toString())) {
                ToastUtils.showShort("说点啥...")
                return@onClick
            }
            // The button stays disabled until one of the callbacks below re-enables it, so
            // repeated taps cannot send the same reply twice.
            send.isEnabled = false
            // sender and title are unwrapped with !!, so a message missing either throws before
            // any request is made. id and msgStatus are sent as strings.
            Si.service
                .replyMail(
                    review.text.toString(),
                    message.id.toString(),
                    message.sender!!,
                    message.msgStatus.toString(),
                    message.title!!,
                    message.groupId
                )
                .enqueue(object : ResultCallback<Int>() {
                    override fun onResponse(result: Result<Int>) {
                        // After a reply, page 1 is reloaded and replaces the list. pageNo and the
                        // refresh state are reset to match, so later pulls continue from page 2.
                        Si.service
                            .listChatItems(1, 50, message.id, message.sender, message.msgStatus)
                            .enqueue(object : ResultCallback<ChatItemResponse>() {
                                override fun onResponse(result: Result<ChatItemResponse>) {
                                    val data = result.data!!
                                    adapter.setNewData(data.messageContentVOS)
                                    pageNo = 1
                                    // Refresh stays on only while more rows remain: 50 loaded of
                                    // 80 keeps it enabled, while 30 of 30 turns it off.
                                    refreshLayout.isEnableRefresh = adapter.data.size < result.totalRows
                                    // The input is cleared once the reply is sent, whether or not
                                    // the list reload succeeds.
                                    review.setText("")
                                    send.isEnabled = true
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    review.setText("")
                                    send.isEnabled = true
                                }
                            })
                    }

                    // When the reply itself fails, the input is kept so the text can be sent
                    // again.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        send.isEnabled = true
                    }
                })
        }
    }
}
