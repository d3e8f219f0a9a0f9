/*
 * Shows one student journal or summary entry in detail: its title, score, text, images, likes,
 * comments and a share action. The entry comes from the "selection" intent extra, or is fetched by
 * the "id" extra when that extra is absent. Either way, bind() fills the views and wires every
 * listener. Likes change the shared Selection's likeCount and thumbTime before and after each
 * request, and setLike() redraws the button from them. The comment list and sending only work for
 * excellent entries, where the reply and replyData fields switch sending between a top-level
 * comment and a reply.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Comment
import com.lantabex.android.xiyou.teacher.MessageUtil
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.Selection
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.willy.ratingbar.ScaleRatingBar
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_student_selection_detail.*
import org.greenrobot.eventbus.EventBus

class StudentSelectionDetailActivity : StudentBaseActivity() {

    /**
     * Created only for excellent entries; its pageNo sets the page of every listComment request
     * the pager makes.
     */
    var pageUtil: StudentPageUtil<Comment>? = null

    /**
     * Reply mode flag, set together with replyData by tapping a comment and cleared after a
     * successful reply or by DEL on an empty input.
     */
    var reply = false
    var replyData: Comment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_selection_detail)
        ProgressBarUtil.show(mThis)

        // Null when the screen is opened with only an id, which sends it down the network path
        // below.
        val selection = intent.getSerializableExtra("selection") as? Selection
        val mode = intent.getIntExtra("mode", 0)

        // Mode 0 marks the entry type as "1" and mode 1 marks it as "2", each with its own action
        // bar title; any other mode leaves both untouched.
        when (mode) {
            0 -> {
                selection?.type = "1"
                ActionBarUtil.init(mThis!!, "日志详情")
            }
            1 -> {
                selection?.type = "2"
                ActionBarUtil.init(mThis!!, "总结详情")
            }
            else -> {

            }
        }

        if (selection == null) {
            // The detail request passes mode + 1, so mode 0 asks for type 1; a missing id is sent
            // as -1.
            Si.getInstance().service.selectionDetail(intent.getIntExtra("id", -1), mode + 1).enqueue(object : ResultCallback<Selection>() {
                override fun onResponse(result: Result<Selection>) {
                    bind(result.data)
                }

                // With no entry to show, the screen closes instead of staying empty.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarUtil.dismiss(mThis)
                    finish()
                }
            })
        } else {
            bind(selection)
        }

    }

    private fun bind(item: Selection) {

        // Pads the send bar by the keyboard height, so the input stays above the soft keyboard.
        KeyboardUtils.registerSoftInputChangedListener(mThis) { height ->
            send_container.setPadding(0, 0, 0, height)
        }

        if (item.comment != null) {
            comment.visibility = View.VISIBLE
            if (item.comment != null) {
                bindTextView(item.comment!!, comment_txt)
            }
        } else {
            comment.visibility = View.GONE
        }

        // This extra wins over the check above and always hides the tags and the comment block.
        if (intent.getBooleanExtra("isSelection", false)) {
            selection_tags.visibility = View.INVISIBLE
            comment.visibility = View.GONE
        }

        selection_title.text = item.title

        // A null score shows as zero stars.
        rate.rating = item.score?.toFloat() ?: 0.toFloat()

        setLike(item)

        // A likeCount of -1 means the count is unknown. It is fetched here; on failure it stays
        // -1, which setLike() shows as the placeholder label.
        if (item.likeCount == -1) {
            Si.getInstance().service.countLike(item.typeInt, item.id).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {
                    item.likeCount = result.data.toInt()
                    setLike(item)
                }

                override fun onFailure(code: Int, msg: String) {
                }
            })
        }

        if (item.commentCount == -1) {
            // Asks for page 1 with one row only, because just totalRows is needed for the count.
            Si.getInstance().service.listComment(item.typeInt, item.id, 1, 1).enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    item.commentCount = result.totalRows
                    comment_count.text = result.totalRows.toString()
                }

                override fun onFailure(code: Int, msg: String) {

                }
            })
        }

        // The button stays disabled until a response arrives, because setLike() re-enables it. The
        // count changes at once and is undone in onFailure.
        like_btn.setOnClickListener { v ->
            v.isEnabled = false
            if (v.isSelected) {
                item.likeCount--
                Si.getInstance().service.unlike(item.typeInt, item.id).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Clearing thumbTime is what makes setLike() draw the button as not
                        // selected.
                        item.thumbTime = null
                        setLike(item)
                        // LikeEvent carries 0 for unlike and 1 for like, together with the changed
                        // item, for other EventBus subscribers.
                        EventBus.getDefault().post(LikeEvent(0, item))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.likeCount++
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
                        setLike(item)
                    }
                })
            } else {
                item.likeCount++
                Si.getInstance().service.like(item.typeInt, item.id, item.studentId).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Any non-blank thumbTime marks the entry as liked for setLike().
                        item.thumbTime = "" + System.currentTimeMillis().toString()
                        setLike(item)
                        EventBus.getDefault().post(LikeEvent(1, item))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.likeCount--
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
                        setLike(item)
                    }
                })
            }
        }

        content.text = item.content

        // The avatar path is relative and is joined to Si.baseUrl.
        Glide.with(mThis!!).load(Si.baseUrl + item.icon).apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()).transition(DrawableTransitionOptions().crossFade()).into(avatar)

        // A blank nickname falls back to the student's name.
        name.text = if (!item.nickname.isTrimEmpty()) item.nickname else item.studentName

        // An unknown count (-1) shows as 0 until the request above returns.
        comment_count.text = if (item.commentCount == -1) "0" else item.commentCount.toString()

        // typeInt 1 shows the log label; any other value shows the summary label.
        type.setText(if (item.typeInt == 1) R.string.log else R.string.summary)



        // All image slots start hidden, so only slots reached by the loop show.
        img1.visibility = View.GONE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4_container.visibility = View.GONE
        more_count.visibility = View.GONE

        val list = ArrayList<LocalMedia>()

        // Up to four URLs fill the four slots, and a fifth adds a "+N" badge. With 6 URLs, slots
        // 1–4 show, index 4 shows "+2", and index 5 only joins the preview list.
        for ((index, s) in item.getPicUrls().withIndex()) {

            var iv: ImageView? = null

            // Each click listener holds the same list, so by the time it is tapped the list has
            // every picture, and index opens the tapped one.
            list.add(LocalMedia(UrlUtil.getImageUrl(s), 0, PictureMimeType.ofImage(), ".JPEG"))

            when (index) {
                0 -> {
                    iv = img1
                    img1.visibility = View.VISIBLE
                    // Hiding img2 as INVISIBLE instead of GONE keeps its space when there is only
                    // one image; img4_container gets the same treatment at index 2.
                    img2.visibility = View.INVISIBLE
                }
                1 -> {
                    iv = img2
                    img2.visibility = View.VISIBLE
                }
                2 -> {
                    iv = img3
                    img3.visibility = View.VISIBLE
                    img4_container.visibility = View.INVISIBLE
                }
                3 -> {
                    iv = img4
                    img4_container.visibility = View.VISIBLE
                }
                4 -> {
                    more_count.visibility = View.VISIBLE
                    more_count.text = "+" + (item.getPicUrls().size - 4)
                }
                else -> {
                }
            }

            // Only slots 0–3 have an ImageView, so the badge index gets no preview listener.
            iv?.setOnClickListener {
                // 多张照片预览
                PictureSelector.create(mThis).externalPicturePreview(index, list)
            }

            if (iv != null) {
                // Center crop with 5dp rounded corners, with a placeholder until loaded.
                Glide.with(mThis!!).load(UrlUtil.getImageUrl(s)).apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))).transition(DrawableTransitionOptions().crossFade()).into(iv)
            }
        }

        time.text = TimeUtil.getTimeString(item.commitTime)

        comment_btn.setOnClickListener { view ->
            review.requestFocus()

            // Focus comes first; the keyboard is shown 500 ms later.
            review.postDelayed({ KeyboardUtils.showSoftInput(mThis) }, 500)
        }

        share.setOnClickListener {

            // typeInt 1 maps to "journal" and 2 to "summary"; any other value sends an empty type.
            var type = ""

            ProgressBarUtil.show(mThis!!)

            if (item.typeInt == 1) {
                type = "journal"
            } else if (item.typeInt == 2) {
                type = "summary"
            }

            // The response data is used as the URL of the shared web page.
            Si.getInstance().service.share(item.id.toString(), type).enqueue(object : ResultCallback<String>() {
                override fun onResponse(result: Result<String>?) {

                    ProgressBarUtil.dismiss(mThis!!)

                    val web = UMWeb(result?.data)
                    web.title = item.title// 标题
                    web.setThumb(UMImage(mThis, R.drawable.ic_sm1))  // 缩略图
                    // Content over 15 characters is cut to 15 plus "...". Null or empty content
                    // uses a fixed text, and shorter content is used whole plus "...". For
                    // example, 20 characters become the first 15 plus "...", and 10 characters
                    // become all 10 plus "...".
                    web.description =
                            if (item.content?.length ?: 0 > 15)
                                item.content?.substring(0, 15) + "..."
                            else if (item.content?.length ?: 0 == 0) {
                                "习柚精选"
                            } else {
                                item.content?.substring(0, item.content?.length ?: 0) + "..."
                            }

                    // The share panel offers only these four platforms.
                    ShareAction(mThis!!).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setCallback(object : UMShareListener {
                                override fun onStart(share_media: SHARE_MEDIA?) {}

                                override fun onResult(share_media: SHARE_MEDIA?) {

                                    ToastUtils.showShort("分享完成")
                                }

                                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                                    ToastUtils.showShort(throwable?.localizedMessage)
                                }

                                override fun onCancel(share_media: SHARE_MEDIA?) {}
                            }).open()
                }

                override fun onFailure(code: Int, msg: String) {

                    ToastUtils.showShort(msg)

                    ProgressBarUtil.dismiss(mThis!!)
                }

            })
        }

        recyclerView.layoutManager = LinearLayoutManager(mThis)

        val adapter = CommentAdapter()

        adapter.bindToRecyclerView(recyclerView)

        // Status 1 shows the reviewed marker; any other value leaves the layout default.
        if (item.status != null && item.status == 1) {
            reviewed.visibility = View.VISIBLE
        }

        // For entries that are not excellent, the comment pager, user lookup, send button and
        // reply handling are never set up.
        if (item.excellent == null || item.excellent != 1) {
            control_container.visibility = View.GONE
        } else {
            selection_tag.visibility = View.VISIBLE
            // The header is moved out of its layout parent into the adapter, so it scrolls with
            // the comments.
            adapter.addHeaderView(header.removeFromParent())

            ProgressBarUtil.show(mThis)

            // Each load asks for 40 comments at the pager's current page. When data loads, the
            // progress bar is dismissed, and an empty FrameLayout becomes the empty view if there
            // are no comments.
            pageUtil =
                    StudentPageUtil(
                            StudentPageUtil.OnLoadListener { refresh, callback ->
                                Si.getInstance().service.listComment(item.typeInt, item.id, pageUtil!!.pageNo, 40).enqueue(callback)
                            },
                            refreshLayout,
                            recyclerView,
                            adapter,
                            StudentPageUtil.OnDataLoadedListener<Comment> { comments ->
                                ProgressBarUtil.dismiss(mThis)

                                if (adapter.data.isEmpty()) {
                                    adapter.emptyView = FrameLayout(mThis)
                                }
                            })

            // The send listener is attached only after the user info arrives, because new comments
            // show this user's icon and names. If this request fails, send has no handler.
            Si.getInstance().service.userInfo().enqueue(object : ResultCallback<User>() {
                override fun onResponse(userResult: Result<User>) {

                    //用户信息
                    val icon = userResult.data!!.icon
                    val name = userResult.data!!.name
                    val nickName = userResult.data!!.nickName

                    send.setOnClickListener {

                        // Blank or whitespace-only text is rejected before any request.
                        if (StringUtils.isTrimEmpty(review.text.toString())) {
                            ToastUtils.showShort("请输入评论内容!")
                            return@setOnClickListener
                        }

                        ProgressBarUtil.show(mThis!!)

                        if (reply) {
                            val replyComment = replyData
                            if (replyComment != null) {
                                // Replies stay under their root comment. Replying to comment 12
                                // whose commentRefId is -1 uses 12, and replying to comment 15
                                // whose ref is 12 also uses 12.
                                val commentRefId = if (replyComment.commentRefId == -1) replyComment.commentId else replyComment.commentRefId
                                Si.getInstance().service.comment(item.typeInt, item.id, replyComment.commentId, review.text.toString(), item.studentId!!, commentRefId).enqueue(object : ResultCallback<Comment>() {
                                    override fun onResponse(baseResult: Result<Comment>) {
                                        ProgressBarUtil.dismiss(mThis)

                                        KeyboardUtils.hideSoftInput(mThis)

                                        // A local Comment is built from the returned ids and the
                                        // cached user info, then appended, instead of reloading
                                        // the list.
                                        val comment = Comment()
                                        comment.commentId = baseResult.data!!.commentId
                                        comment.commentRefId = baseResult.data!!.commentRefId
                                        comment.refId = baseResult.data!!.refId
                                        comment.commentTime = System.currentTimeMillis()
                                        // The text is read before the input is cleared below, so
                                        // this order must hold.
                                        comment.content = review.text.toString()
                                        comment.icon = icon
                                        comment.realName = name
                                        comment.nickName = nickName
                                        // Setting linkCommentUserName makes the adapter render the
                                        // reply-target part.
                                        comment.linkCommentUserName = if (replyComment.nickName != null) replyComment.nickName else replyComment.realName

                                        adapter.addData(adapter.data.size, comment)

                                        review.setText("")

                                        // A successful reply leaves reply mode, so the next send
                                        // is a top-level comment.
                                        reply = false

                                        replyData = null

                                        review.hint = "说点啥"

                                        EventBus.getDefault().post(CommentEvent(item))

                                        // An unknown count (-1) counts as 0 before adding one.
                                        item.commentCount = (if (item.commentCount == -1) 0 else item.commentCount) + 1
                                        comment_count.text = item.commentCount.toString()
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)

                                        ProgressBarUtil.dismiss(mThis)
                                    }

                                })
                            }
                        } else {
                            // -1 for both the parent comment id and the ref id marks a top-level
                            // comment.
                            Si.getInstance().service.comment(item.typeInt, item.id, -1, review.text.toString(), item.studentId!!, -1).enqueue(object : ResultCallback<Comment>() {
                                override fun onResponse(baseResult: Result<Comment>) {
                                    ProgressBarUtil.dismiss(mThis)

                                    KeyboardUtils.hideSoftInput(mThis)

                                    val comment = Comment()
                                    comment.commentId = baseResult.data!!.commentId
                                    comment.commentRefId = baseResult.data!!.commentRefId
                                    comment.refId = baseResult.data!!.refId
                                    comment.commentTime = System.currentTimeMillis()
                                    comment.content = review.text.toString()
                                    comment.icon = icon
                                    comment.realName = name
                                    comment.nickName = nickName

                                    // Unlike the reply branch, this leaves the reply fields and
                                    // hint untouched; they are already in their cleared state
                                    // here.
                                    adapter.addData(adapter.data.size, comment)

                                    review.setText("")

                                    EventBus.getDefault().post(CommentEvent(item))

                                    item.commentCount = (if (item.commentCount == -1) 0 else item.commentCount) + 1
                                    comment_count.text = item.commentCount.toString()
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)

                                    ProgressBarUtil.dismiss(mThis)
                                }

                            })
                        }

                    }
                }

                override fun onFailure(code: Int, msg: String) {

                }

            })

            // Tapping a comment enters reply mode and names its author in the hint, using the
            // nickname when it is not null.
            adapter.setOnItemClickListener { adapter, view, position ->
                val data = adapter.data[position] as Comment

                review.requestFocus()

                review.hint = "回复 " + (if (data.nickName != null) data.nickName else data.realName) + ": "

                KeyboardUtils.showSoftInput(mThis)

                reply = true

                replyData = data
            }
        }

        // The "comment" extra opens the screen with the input focused and the keyboard shown, as
        // the comment button does.
        if (intent.getBooleanExtra("comment", false)) {
            review.requestFocus()

            review.postDelayed({ KeyboardUtils.showSoftInput(mThis) }, 500)
        }

        ProgressBarUtil.dismiss(mThis)
    }

    /**
     * Re-enables the button and selects it when thumbTime is non-blank. Counts of 0 or -1 show the
     * placeholder label instead of a number.
     */
    internal fun setLike(item: Selection) {
        like_btn.isEnabled = true
        like_btn.isSelected = !StringUtils.isTrimEmpty(item.thumbTime)

        if (item.likeCount == 0 || item.likeCount == -1)
            like_text.text = "点赞"
        else
            like_text.text = item.likeCount.toString()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Hides the soft keyboard after the default back handling.
        KeyboardUtils.hideSoftInput(mThis)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 键盘DEL键
        if (keyCode == 67 && review.length() == 0) {
            review.hint = "说点啥"

            reply = false

            replyData = null
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each row is HTML: the author name in grey, then "reply" with the target name in grey if
     * linkCommentUserName is set, then ": " and the content. The nickname is used when not null,
     * otherwise the real name.
     */
    class CommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.layout_student_comment_item) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            val sb = StringBuilder()

            sb.append("<font color=\"#999999\">").append(if (item.nickName != null) item.nickName else item.realName).append("</font>")

            sb.append(if (item.linkCommentUserName == null) "" else "  回复  <font color=\"#999999\">" + item.linkCommentUserName + "</font>").append(": ").append(item.content)

            helper.itemView.findViewById<TextView>(R.id.content).text = Html.fromHtml(sb.toString())
        }
    }
}
