/*
 * Shows one Essay passed in the intent under "selection" and lets the user post comments on it or
 * reply to a listed comment. All views are set up inside the callback of userInfoOld, because each
 * comment added locally copies its icon and names from the returned user. CommentAdapter lists the
 * comments, and the essay header, which is moved out of the layout, becomes the adapter's header
 * row. Earlier comments are paged in through PageHelper only when excellent equals 1. A new
 * comment or reply is inserted at data index 0 instead of reloading the list.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class SelectionDetailActivity : BaseActivity() {

    /**
     * Assigned only for essays with excellent == 1, and onLoad reads pageNo from it to choose
     * which page of comments to request.
     */
    private var pageUtil: PageHelper<*>? = null
    /**
     * Written once, when the commit time is shown after userInfoOld succeeds.
     */
    private var time: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selection_detail)
        TeacherActionBarUtil.init(this, R.string.detail)

        // A missing extra, or one of any other type, closes the screen before any request is made.
        val dataObj = intent.getSerializableExtra("selection")
        if (dataObj !is Essay) {
            finish()
            return
        }
        val data = dataObj
        // The progress bar is dismissed in both callbacks; on failure nothing else happens, so the
        // screen keeps its unbound layout and shows no message.
        ProgressBarHelper.show(mThis)
        Si.service.userInfoOld(null).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ProgressBarHelper.dismiss(mThis)
                // The user can be null here, and the success handlers below dereference it with
                // !!, so this only matters once a comment is posted.
                val user = result.user
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(mThis)
                val commentAdapter = CommentAdapter(R.layout.layout_comment_item)
                val commentBackEdit = findViewById<EditText>(R.id.comment_edit)
                val commentBack = findViewById<View>(R.id.comment_back)
                val sendBack = findViewById<TextView>(R.id.send_back)

                // Tapping a comment opens the reply bar with a hint naming that comment's author,
                // by nickName and otherwise by realName.
                commentAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                        val comment = adapter!!.data.get(position) as Comment
                        commentBack.visibility = View.VISIBLE
                        commentBackEdit.requestFocus()
                        commentBackEdit.hint = "回复 " + (comment.nickName ?: comment.realName) + ": "
                        KeyboardUtils.showSoftInput(mThis)
                        // Each tap sets a new listener in place of the old one, so the send button
                        // always replies to the comment tapped last.
                        sendBack.setOnClickListener {
                            val comment1 = commentBackEdit.text.toString()
                            if (StringUtils.isTrimEmpty(comment1)) {
                                ToastUtils.showShort("请输入回复内容!")
                            } else {
                                ProgressBarHelper.show(mThis)
                                // commentRefId 为 -1 时改用 commentId
                                val commentRefId =
                                    if (comment.commentRefId == null || comment.commentRefId != -1) comment.commentRefId else comment.commentId
                                // The third argument is the tapped comment's commentId. For
                                // example, a comment with commentRefId 7 sends 7, one with null
                                // sends null, and one with -1 and commentId 42 sends 42.
                                Si.service.comment(
                                    data.pluginKey,
                                    data.id,
                                    comment.commentId,
                                    comment1,
                                    data.studentId!!,
                                    commentRefId
                                ).enqueue(object : ResultCallback<Comment?>() {
                                    override fun onResponse(result: Result<Comment?>) {
                                        ProgressBarHelper.dismiss(mThis)
                                        val commentContainer =
                                            commentAdapter.headerLayout.findViewById<View>(R.id.comment_container)
                                        commentContainer.visibility = View.VISIBLE
                                        // Closing the keyboard fires the soft-input listener
                                        // registered below, which hides the reply bar and clears
                                        // its text and hint.
                                        KeyboardUtils.hideSoftInput(mThis)
                                        commentBackEdit.postDelayed(
                                            { KeyboardUtils.hideSoftInput(mThis) },
                                            500
                                        )
                                        commentBackEdit.setText("")
                                        // The body of result is not read; the new row is built
                                        // locally from the typed text, the current time and the
                                        // user's profile.
                                        val newComment = Comment()
                                        newComment.setCommentTime(System.currentTimeMillis())
                                        newComment.setContent(comment1)
                                        newComment.setIcon(user!!.icon)
                                        newComment.setRealName(user!!.realName)
                                        newComment.setNickName(user!!.nickName)
                                        // Setting the linked name makes CommentAdapter render the
                                        // title as the author's name followed by the replied-to
                                        // author's name.
                                        newComment.setLinkCommentUserName(
                                            comment.nickName ?: comment.realName
                                        )
                                        commentAdapter.addData(0, newComment)
                                        // 滚动到最顶的评论
                                        val linearSmoothScroller: LinearSmoothScroller =
                                            object : LinearSmoothScroller(mThis) {
                                                override fun getVerticalSnapPreference(): Int {
                                                    return SNAP_TO_START
                                                }
                                            }
                                        // 设置一个索引
                                        linearSmoothScroller.targetPosition = 1
                                        // The layout manager was set when this screen was built,
                                        // so this return is reached only if something cleared it
                                        // in the meantime.
                                        val layoutManager: RecyclerView.LayoutManager =
                                            recyclerView.layoutManager
                                                ?: return
                                        // 滚动到最顶部
                                        layoutManager.startSmoothScroll(linearSmoothScroller)
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        ProgressBarHelper.dismiss(mThis)
                                    }
                                })
                            }
                        }
                    }
                }
                KeyboardUtils.registerSoftInputChangedListener(
                    mThis,
                    object : KeyboardUtils.OnSoftInputChangedListener {
                        // Any height below 10 px counts as a closed keyboard, and closing it drops
                        // any unsent reply text.
                        override fun onSoftInputChanged(height: Int) {
                            // 软键盘收起时隐藏回复框
                            if (height < 10) {
                                commentBack.visibility = View.GONE
                                commentBackEdit.hint = ""
                                commentBackEdit.setText("")
                            }
                        }
                    })
                findViewById<TextView>(R.id.title).text = data.title
                Glide.with(mThis).load(UrlUtil.getImageUrl(data.icon))
                    .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(findViewById<ImageView>(R.id.icon))
                // A nickname that is blank or only spaces falls back to studentName.
                findViewById<TextView>(R.id.name).text =
                    if (StringUtils.isTrimEmpty(data.nickname)) data.studentName else data.nickname
                findViewById<TextView>(R.id.log_or_summary).text = "的" + data.manualName
                findViewById<TextView>(R.id.content).text = data.content
                time = findViewById(R.id.time)
                time!!.text = TimeUtil.getTimeString(data.commitTime!!)
                val container = findViewById<LinearLayout>(R.id.container)
                // A single list is shared by every picture, so each tap previews all pictures
                // starting at its own index. For example, with three pictures, tapping the second
                // one opens the preview at index 1.
                val medias: MutableList<LocalMedia> = ArrayList()
                for (i in data.getPicUrls().indices) {
                    val url = data.getPicUrls()[i]
                    val imageView = ImageView(mThis)
                    imageView.adjustViewBounds = true
                    val layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Each picture gets a 10 dp top margin and fills the width, and its height
                    // follows the image ratio because adjustViewBounds is on.
                    layoutParams.setMargins(0, ConvertUtils.dp2px(10f), 0, 0)
                    container.addView(imageView, layoutParams)
                    Glide.with(mThis).load(UrlUtil.getImageUrl(url)).apply(
                        RequestOptions().placeholder(
                            R.color.text_light
                        )
                    ).into(imageView)
                    medias.add(
                        LocalMedia(
                            UrlUtil.getImageUrl(url),
                            0,
                            PictureMimeType.ofImage(),
                            ".JPEG"
                        )
                    )
                    // The preview starts at this copy of the loop index.
                    val finalI = i
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            PictureSelectorHelper.preview(mThis, medias, finalI)
                        }
                    })
                }
                // A top-level comment passes -1 for both the replied-to id and the reference id,
                // and sets no linked name.
                findViewById<View>(R.id.send).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val commentEdit = findViewById<EditText>(R.id.comment)
                        val comment = commentEdit.text.toString()
                        if (StringUtils.isTrimEmpty(comment)) {
                            ToastUtils.showShort("请输入评论内容!")
                        } else {
                            ProgressBarHelper.show(mThis)
                            Si.service.comment(
                                data.pluginKey,
                                data.id,
                                -1,
                                comment,
                                data.studentId!!,
                                -1
                            ).enqueue(object : ResultCallback<Comment?>() {
                                override fun onResponse(result: Result<Comment?>) {
                                    ProgressBarHelper.dismiss(mThis)
                                    KeyboardUtils.hideSoftInput(mThis)
                                    val commentContainer =
                                        commentAdapter.headerLayout.findViewById<View>(R.id.comment_container)
                                    commentContainer.visibility = View.VISIBLE
                                    // Unlike a reply, this path neither scrolls the list nor
                                    // closes the reply bar; only the main input is cleared.
                                    commentEdit.setText("")
                                    val newComment = Comment()
                                    newComment.setCommentTime(System.currentTimeMillis())
                                    newComment.setContent(comment)
                                    newComment.setIcon(user!!.icon)
                                    newComment.setRealName(user!!.realName)
                                    newComment.setNickName(user!!.nickName)
                                    // Index 0 puts the new comment right under the header, ahead
                                    // of any loaded pages.
                                    commentAdapter.addData(0, newComment)
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    ProgressBarHelper.dismiss(mThis)
                                }
                            })
                        }
                    }
                })
                // A view can have only one parent, and Android throws if one that is still
                // attached is added elsewhere, so it is detached before the adapter takes it.
                val header = findViewById<View>(R.id.header)
                (header.parent as ViewGroup).removeView(header)
                commentAdapter.bindToRecyclerView(recyclerView)
                commentAdapter.setHeaderView(header)
                // Only when excellent equals 1 are existing comments loaded and
                // comment_container_top shown; otherwise the list holds only comments posted on
                // this screen.
                if (data.excellent != null && data.excellent != null && data.excellent == 1) {
                    val onLoadListener = object : PageHelper.OnLoadListener<Comment> {
                        override fun onLoad(refresh: Boolean, result: ResultCallback<List<Comment>>) {
                            // Each request asks for 48 comments of the essay's pluginKey and id at
                            // the page number PageHelper holds.
                            Si.service.listComment(
                                data.pluginKey,
                                data.id,
                                pageUtil!!.pageNo,
                                48
                            ).enqueue(result)
                        }
                    }
                    pageUtil = PageHelper(
                        onLoadListener,
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh),
                        recyclerView,
                        commentAdapter,
                        object : PageHelper.OnDataLoadedListener<Comment> {
                            // Here data is the loaded page and hides the essay of the same name. A
                            // non-empty page shows the comment section, while an empty one sets a
                            // blank FrameLayout as the empty view.
                            override fun onDataLoaded(data: List<Comment>?) {
                                val commentContainer: View
                                if (data != null && data.isNotEmpty()) {
                                    commentContainer =
                                        commentAdapter.headerLayout.findViewById(R.id.comment_container)
                                    commentContainer.visibility = View.VISIBLE
                                } else {
                                    commentAdapter.emptyView = FrameLayout(mThis)
                                }
                            }
                        })
                    header.findViewById<View>(R.id.comment_container_top).visibility =
                        View.VISIBLE
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
            }
        })
    }

    /**
     * Binds each Comment row, with its title, content, time and avatar, for the list on this
     * screen.
     */
    inner class CommentAdapter(layoutResId: Int) : BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            // The title is nickName, or realName when that is null, followed by the reply marker
            // and linkCommentUserName when one is set. For example, nickName "A" with link "B"
            // gives "A 回复 B", while a top-level comment shows just "A".
            helper.setText(
                R.id.title,
                (item.nickName ?: item.realName) + (if (item.linkCommentUserName == null) "" else " 回复 " + item.linkCommentUserName)
            ).setText(R.id.content, item.content).setText(
                R.id.time, TimeUtil.getTimeString(
                    item.commentTime!!.toString() + ""
                )
            )
            // The avatar uses the row's own context, a circle crop and a cross-fade, and shows the
            // default avatar until the image loads.
            Glide.with(helper.itemView.context).load(UrlUtil.getImageUrl(item.icon))
                .apply(
                    RequestOptions().placeholder(
                        R.drawable.ic_avatar
                    ).circleCrop()
                )
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.getView<ImageView>(R.id.icon))
        }
    }
}
