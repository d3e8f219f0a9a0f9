/*
 * Shows one essay to a teacher, together with the actions around it. start() packs the essay and
 * display flags into the intent. onInitView configures the web view and the keyboard padding;
 * onInitData then reads the essay back, and bind fills every view. By mode, bind either turns on
 * paged comments with replies or shows the review buttons. The reply and replyData fields are
 * shared with SendClick and ReplyCommentCallback, which read them and reset them.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.text.Html
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.WebViewActivity
import com.lantabex.android.xiyou.teacher.Comment
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_teacher_essay_detail.*
import kotlinx.android.synthetic.main.layout_student_comment_item.view.*

import org.jetbrains.anko.bundleOf

/**
 * start() and bind() use the same key strings as literals, and bind compares modes as the numbers
 * 1 and 2, so a changed value has to change in both places.
 */
const val KEY_MODE = "KEY_MODE"
const val KEY_ESSAY = "KEY_ESSAY"
const val MODE_SELETION: Int = 1
const val MODE_UNREVIEW: Int = 2
const val MODE_REVIEWED: Int = 3
const val KEY_HIDE_TAGS_AND_COMMENT = "KEY_HIDE_TAGS_AND_COMMENT"
const val KEY_PERFORM_COMMENT = "KEY_PERFORM_COMMENT"

@SuppressLint("SetJavaScriptEnabled")
class TeacherEssayDetailActivity : BaseActivity() {
    /**
     * Set by tapping a comment; cleared by a successful reply or by the delete key on an empty
     * review field. SendClick reads it to choose between a reply and a top-level comment.
     */
    var reply = false
    /**
     * The comment being answered while reply is true; its commentId and commentRefId decide the
     * reply's target and parent in SendClick.
     */
    var replyData: Comment? = null
    /**
     * Assigned only in bind's branch for an excellent essay in mode 1; reading it on any other
     * path throws UninitializedPropertyAccessException.
     */
    lateinit var pageUtil: StudentPageUtil<Comment>

    companion object {
        // Returns without launching for a null essay. hideTagsAndComment defaults to true here,
        // while bind reads that extra with false when it is absent.
        fun start(essay: Essay?, hideTagsAndComment: Boolean = true, performComment: Boolean = false, mode:Int) {
            if (essay == null) return
            ActivityUtils.startActivity(
                bundleOf(
                    "KEY_ESSAY" to essay,
                    "KEY_HIDE_TAGS_AND_COMMENT" to hideTagsAndComment,
                    "KEY_PERFORM_COMMENT" to performComment,
                    "KEY_MODE" to mode
                ),
                TeacherEssayDetailActivity::class.java
            )
        }
    }

    override fun onInitView() {
        super.onInitView()
        // JavaScript is required by the script included in bind's HTML and by the addOnClick call
        // made after each page load.
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true) // 支持缩放
        webView.settings.useWideViewPort = true // 扩大比例的缩放
        //自适应屏幕
        webView.setInitialScale(25)
        webView.settings.setBuiltInZoomControls(true) // 是否显示缩放按钮，默认false
        webView.settings.setDisplayZoomControls(false) // 不显示缩放按钮
        // Alert and confirm calls from the page are treated as media requests: the message text is
        // used as an image URL for alert and as a video URL for confirm.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                val localMedia = LocalMedia(message, 0L, PictureMimeType.ofImage(), ".JPEG")
                PictureSelectorHelper.preview(mThis, listOf(localMedia))
                // Cancelling the result and returning true ends the JS call without showing any
                // native dialog.
                result?.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Removes every ".JPG" from the message, e.g. "x.JPG" becomes "x"; a null message
                // passes null to the player.
                val videoUrl = message?.replace(".JPG", "")
                JZVideoPlayerStandard.startFullscreen(mThis, JZVideoPlayerStandard::class.java, videoUrl, "")
                result?.cancel()
                return true
            }
        }
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Calls the page's addOnClick function after each load finishes; the loaded HTML
                // or its script has to define it.
                webView.evaluateJavascript("javascript:addOnClick()", null)
            }

            // Each link is opened in WebViewActivity, and returning true stops this web view from
            // leaving the essay.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                WebViewActivity.start(url)
                return true
            }
        }
        // Pads the send bar's bottom by the keyboard height so the input stays above the keyboard;
        // a height of 0 removes the padding.
        KeyboardUtils.registerSoftInputChangedListener(mThis, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                send_container.setPadding(0, 0, 0, height)
            }
        })
    }

    override fun onInitData() {
        super.onInitData()
        // bind dismisses this at its end or just before each of its early returns.
        ProgressBarHelper.show(mThis)
        // The cast throws if the extra is missing, and start() never launches without an essay.
        val data = this.intent.getSerializableExtra("KEY_ESSAY") as Essay
        StudentActionBarHelper.init(mThis, data.manualName + "详情")
        bind(data)
    }

    override fun onPause() {
        super.onPause()
        // Releases every video player, so playback does not continue once the screen is paused.
        JZVideoPlayer.releaseAllVideos();
    }

    @SuppressLint("SetTextI18n")
    private fun bind(item: Essay) {
        // Defaults to -1 when no mode was passed; that value, like 3, ends up in the last branch
        // of the mode checks below.
        val mode = intent.getIntExtra("KEY_MODE", -1)
        // Essays whose content equals fullContent use the native title, text and photo views; any
        // other essay shows the web view. The HTML is loaded in both cases.
        if (item.content == item.fullContent) {
            selection_title.visibility = View.VISIBLE
            essayContent.visibility = View.VISIBLE
            photoContainer.visibility = View.VISIBLE
        } else {
            webView.visibility = View.VISIBLE
        }
        // The relative stylesheet href resolves against the asset base URL passed to
        // loadDataWithBaseURL below.
        val html =
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"selection_style.css\" /><script type=\"text/javascript\" src = \"file:///android_asset/javascript.js\" /></script>" + item.fullContent
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
        // 老师点评
        if (item.comment != null) {
            comment.visibility = View.VISIBLE
            item.comment?.bindTextView(comment_txt)
        } else {
            comment.visibility = View.GONE
        }
        // This check runs after the teacher comment was set up, so hiding takes effect even when
        // item.comment exists.
        if (this.intent.getBooleanExtra("KEY_HIDE_TAGS_AND_COMMENT", false)) {
            selection_tags.visibility = View.INVISIBLE
            comment.visibility = View.GONE
        }
        selection_title.text = item.title
        // 评分
        if (item.score == null && item.isScore() != 0) {
            noScore.visibility = View.VISIBLE
        } else {
            when (item.isScore()) {
                1 -> {
                    rateStar.visibility = View.VISIBLE
                    rateStar.rating = item.score ?: 0f
                }
                2 -> {
                    rateScore.visibility = View.VISIBLE
                    // Scores are multiplied by 20 and printed with at most two decimals, e.g. 4.5
                    // gives 90 and 4.25 gives 85.
                    val df = DecimalFormat("###.##")
                    rateScore.text = "评分：" + df.format(item.score?.times(20F))
                }
                3 -> {
                    rateTxt.visibility = View.VISIBLE
                    // Only exact values 5, 4 and 3 get their own labels; any other value, e.g. 4.5
                    // or 2, falls to the last label.
                    rateTxt.text = when (item.score) {
                        5f -> "优"
                        4f -> "良"
                        3f -> "中"
                        else -> "差"
                    }

                }
                0 -> {
                    noNeedScore.visibility = View.VISIBLE
                }
            }
        }
        setLike(item)
        // -1 marks a like count that is not known yet; the fetched count replaces it and setLike
        // redraws the button. data!! throws on a success without data.
        if (item.thumbCount == -1) {
            Si.service.countLike(item.pluginKey, item.id).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {
                   item.thumbCount = result.data!!
                    setLike(item)
                }

                override fun onFailure(code: Int, msg: String) {
                }

            })
        }
        // Requests page 1 with a page size of 1 only to read totalRows as the comment count.
        if (item.commentCount == -1) {
            Si.service.listComment(item.pluginKey, item.id, 1, 1).enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    item.commentCount = result.totalRows
                    comment_count.text = result.totalRows.toString()
                }

                override fun onFailure(code: Int, msg: String) {
                }

            })
        }
        likeBtn.onClick(action = ThumbClickListener(this, item))
        essayContent.text = item.content
       Glide.with(mThis).load(UrlUtil.getImageUrl(item.icon ?: ""))
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(avatar)
        name.text = item.studentName
        // Both null and -1 display as 0 until the count request above answers.
        comment_count.text = if (item.commentCount == null || item.commentCount == -1) "0" else item.commentCount.toString()
        type.text = item.manualName
        manualName.text = item.manualName
        // All picture slots start hidden; the loop below shows one slot per URL, up to four.
        img1.visibility = View.GONE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4_container.visibility = View.GONE
        more_count.visibility = View.GONE
        // Every picture URL is added here, including those past the fourth. Each click listener
        // receives this same list instance, which keeps growing during the loop.
        val media = arrayListOf<LocalMedia>()
        item.getPicUrls().forEachIndexed { index, url ->
            val localMedia = LocalMedia(UrlUtil.getImageUrl(url), 0L, PictureMimeType.ofImage(), ".JPEG")
            media.add(localMedia)
            val view = when (index) {
                0 -> {
                    img1.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps img2's space until a second picture shows
                    // it; img4_container is treated the same way at index 2.
                    img2.visibility = View.INVISIBLE
                    img1
                }
                1 -> {
                    img2.visibility = View.VISIBLE
                    img2
                }
                2 -> {
                    img3.visibility = View.VISIBLE
                    img4_container.visibility = View.INVISIBLE
                    img3
                }
                3 -> {
                    img4_container.visibility = View.VISIBLE
                    img4
                }
                4 -> {
                    more_count.visibility = View.VISIBLE
                    // The fifth picture shows an overflow count instead of an image, e.g. 7 URLs
                    // give "+3"; indexes past 4 also get no view.
                    more_count.text = "+" + (item.getPicUrls().size - 4)
                    null
                }
                else -> null
            }
            // Only indexes 0 to 3 get a click listener and an image load, because view is null for
            // the rest.
            view?.onClick(action = EssayPicClickListener(index, this, media, item))
            if (view != null) {
                Glide.with(mThis).load(UrlUtil.getImageUrl(url))
                    .apply(
                        RequestOptions().placeholder(R.drawable.bg_ph).transforms(
                            CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5F))
                        )
                    )
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(view)
            }
        }
        // With this extra set, the read time replaces the creation time.
        if (this.intent.getBooleanExtra("KEY_HIDE_TAGS_AND_COMMENT", false)) {
            time.text = TimeUtil.getTimeString(item.readTime)
        } else {
            time.text = TimeUtil.getTimeString(item.createTime)
        }
        comment_btn.onClick(action = FocusReviewClick(this))
        shareBtn.onClick(action = ShareClick(this, item))

        // The adapter is built on every path, but only the branch for an excellent essay in mode 1
        // gives it a header, paging and the reply click.
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        val adapter = CommentAdapter()
        adapter.bindToRecyclerView(recyclerView)
        if (item.status == 1) {
            reviewed.visibility = View.VISIBLE
        }
        // A mode-1 essay whose excellent value is not 1 skips both this branch and the mode-2
        // branch, and lands in the last branch.
        if (item.excellent == 1 && mode == 1){
            selection_tag.visibility = View.VISIBLE
            // The header is detached from its current parent before addHeaderView, since an
            // Android view can have only one parent.
            adapter.addHeaderView(header.removeFromParent())
            ProgressBarHelper.show(mThis)
            pageUtil = StudentPageUtil(object : StudentPageUtil.OnLoadListener<Comment> {
                override fun onLoad(
                    refresh: Boolean,
                    resultCallback: ResultCallback<List<Comment>>
                ) {
                    // Loads pages of 48 comments using pageUtil.pageNo; this only runs once the
                    // listener is called, after pageUtil has been assigned.
                    Si.service.listComment(item.pluginKey, item.id, pageUtil.pageNo, 48).enqueue(resultCallback)
                }

            }, refreshLayout, recyclerView, adapter, object : StudentPageUtil.OnDataLoadedListener<Comment> {
                override fun onDataLoaded(data: List<Comment>?) {
                    ProgressBarHelper.dismiss(mThis)
                }
            })

            // The send button gets its click action only after this user-info request succeeds.
            Si.service.userInfo().enqueue(SendButtonCallback(this, item, adapter))


            // Tapping a comment enters reply mode: the hint names its author, preferring the
            // nickname, and replyData is kept for SendClick.
            adapter.setOnSingleItemClickListener { _, _, i ->
                val data = adapter.data[i]
                review.requestFocus()
                review.hint = "回复 " + (data.nickName ?: data.realName) + ": "
                KeyboardUtils.showSoftInput(mThis)
                reply = true
                replyData = data
            }
        } else if (mode == 2) {
            // 不需要评分且不评优时没有批阅操作
            if (item.isScore() == 0 && item.isExcellent() == 0) {
                // Returning here skips the KEY_PERFORM_COMMENT handling below, so the progress bar
                // is dismissed first.
                ProgressBarHelper.dismiss(mThis)
                return
            }
            allCommentTextContainer.visibility = View.GONE
            unReviewContainer.visibility = View.VISIBLE
            reviewBtn.onClick(action = ManualReviewClick(this, item))
            markReviewBtn.onClick(action = EssayReadClick(this, item))
        } else {
            // Same early exit as in mode 2, for essays that need neither a score nor an excellence
            // decision.
            if (item.isScore() == 0 && item.isExcellent() == 0) {
                ProgressBarHelper.dismiss(mThis)
                return
            }
            allCommentTextContainer.visibility = View.GONE
            reviewContainer.visibility = View.VISIBLE
            reviewedBtn.onClick(action = ReviewedClickAction(this, item))
        }
        // Focuses the review field and shows the keyboard after 500 ms, just as the comment button
        // does through FocusReviewClick.
        if (intent.getBooleanExtra("KEY_PERFORM_COMMENT", false)) {
            review.requestFocus()
            review.postDelayed({
                KeyboardUtils.showSoftInput(mThis)
            }, 500)
        }
        ProgressBarHelper.dismiss(mThis)
    }

    /**
     * Re-enables likeBtn, which ThumbClickListener disables on tap, and marks it selected when
     * thumbTime is non-empty. Counts 0 and -1 show the plain label instead of a number.
     */
    fun setLike(item: Essay) {
        likeBtn.isEnabled = true
        likeBtn.isSelected = item.thumbTime != null && item.thumbTime!!.isNotEmpty()
        if (item.thumbCount == 0 || item.thumbCount == -1) {
            likeTxt.text = "点赞"
        } else {
            likeTxt.text = item.thumbCount.toString()
        }
    }

    override fun onBackPressed() {
        // When JZVideoPlayer.backPress() returns true, the press is consumed and the activity
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
        KeyboardUtils.hideSoftInput(mThis)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // review.length() is read before super handles the key, so only a field that is already
        // empty ends reply mode.
        if (keyCode == KeyEvent.KEYCODE_DEL && review.length() == 0) {
            // 输入框为空时按退格键取消回复
            review.hint = "说点啥"
            reply = false
            replyData = null
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onGetContentView() = R.layout.activity_teacher_essay_detail

    /**
     * Renders each comment as one HTML line: the author in gray, then the reply target when
     * linkCommentUserName is set, then the content.
     */
    class CommentAdapter :
        BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.layout_student_comment_item) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            // A comment from A answering B with content hi renders as A, the reply word, B, then
            // ": hi", with both names gray; realName is used when nickName is null.
            val txt = "<font color=\"#999999\">" + (item.nickName ?: item.realName) + "</font>" +
                    (if (item.linkCommentUserName == null) {
                        ""
                    } else {
                        "  回复  <font color=\"#999999\">" + item.linkCommentUserName + "</font>"
                    }) + ": " + item.content
            helper.itemView.content.text = Html.fromHtml(txt)
        }
    }
}
