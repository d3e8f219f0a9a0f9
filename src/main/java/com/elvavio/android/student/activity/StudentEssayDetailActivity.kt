/*
 * Shows one Essay passed in the intent, either as plain text with a photo grid or, when
 * fullContent differs from content, as HTML in a WebView, together with its rating, likes, comment
 * count and a share action. bind does all the wiring once from onInitData; counts given as -1 are
 * fetched and written back into the same Essay object, which the like and comment handlers also
 * change in place before posting LikeEvent or CommentEvent. Only essays with excellent equal to 1
 * get the paged comment list and a send button, and that button is wired only after the current
 * user's info arrives. The reply and replyData fields carry the comment being answered between a
 * list tap, the send button and the delete key.
 */
package com.elvavio.android.student.activity

import android.annotation.SuppressLint
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard
import com.blankj.utilcode.util.ActivityUtils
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
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.student.LikeEvent
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.StudentPageUtil
import com.lantabex.android.xiyou.student.WebViewActivity
import com.lantabex.android.xiyou.teacher.Comment
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.MessageUtil
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.setOnSingleItemClickListener
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_student_essay_detail.*
import kotlinx.android.synthetic.main.layout_student_comment_item.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf

@SuppressLint("SetJavaScriptEnabled")
class StudentEssayDetailActivity : BaseActivity() {

    override fun onGetContentView(): Int {
        return R.layout.activity_student_essay_detail;
    }

    override fun onInitView() {
        super.onInitView()

        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)           //设置是否支持变焦
        webView.settings.builtInZoomControls = true   //设置是否使用内置的缩放机制
        webView.settings.displayZoomControls = false    //设置是否使用屏幕上的缩放机制
        webView.settings.useWideViewPort = true         //将图片调整到适合webView的大小
        // Starts the page at 25 percent zoom; together with the wide viewport this lets a wide
        // page fit the screen while zoom stays enabled.
        webView.setInitialScale(25)

        webView.webChromeClient = object: WebChromeClient() {//识别图片

            // A JavaScript alert is used as a message channel: its text is taken as an image
            // address and opened in the picture preview. cancel() closes the script's dialog so no
            // alert appears, and returning true tells the WebView the call was handled.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                val  localMedia = LocalMedia(message,0,PictureMimeType.ofImage(),".JPEG")
                PictureSelectorHelper.preview(mThis, listOf(localMedia),0);
                result?.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // A JavaScript confirm carries a video address instead; every ".JPG" is removed
                // from the text before playback, so a message such as v.mp4.JPG plays v.mp4.
                JZVideoPlayerStandard.startFullscreen(mThis,JZVideoPlayerStandard::class.java,message?.replace(".JPG",""),"")
                result?.cancel()
                return true
            }

        }

        // 网页的一系列主题设置
        webView.setWebViewClient(object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs the page's addOnClick() after every load, once the script included in the
                // HTML below has been read.
                webView.evaluateJavascript("javascript:addOnClick()", null)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // No link opens inside this WebView; each is handed to WebViewActivity and
                // returning true stops the load here.
                WebViewActivity.start(url)
                return true
            }

        })

        // Pads the input bar by the keyboard height so it stays above the keyboard; a height of 0
        // removes the padding again.
        KeyboardUtils.registerSoftInputChangedListener(mThis) { height -> send_container.setPadding(0, 0, 0, height) }
    }

    override fun onInitData() {
        super.onInitData()
        // bind dismisses this progress at its end, after all requests have been queued.
        ProgressBarHelper.show(mThis)

        // The cast throws if the extra is missing; start() returns early on a null essay, so
        // launching through it always supplies one.
        val essay = intent.getSerializableExtra("KEY_ESSAY") as Essay;
        StudentActionBarHelper.init(mThis, "${essay.manualName}详情")
        bind(essay)
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }


    @SuppressLint("SetTextI18n")
    private fun bind(item: Essay) {


        // When the short and full texts match, the native title, text and photo views are shown;
        // otherwise only the WebView is made visible, although the HTML below is loaded in both
        // cases.
        if (item.content.equals(item.fullContent)) {
            selection_title.visibility = View.VISIBLE
            essayContent.visibility = View.VISIBLE
            photoContainer.visibility = View.VISIBLE
        } else {
            webView.visibility = View.VISIBLE
        }

        var html = "<link rel=\"stylesheet\" type=\"text/css\" href=\"selection_style.css\" />"
        html+="<script type=\"text/javascript\" src = \"file:///android_asset/javascript.js\" /></script>"

        html += "${item.fullContent}"

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)


        if (item.comment != null) {

            comment.visibility = View.VISIBLE
            item.comment?.let { it.bindTextView(comment_txt) }
        } else {

            comment.visibility = View.GONE
        }

        var hideTagsAndComment = intent.getBooleanExtra("KEY_HIDE_TAGS_AND_COMMENT",false)

        // In this mode the tags turn INVISIBLE so their space is kept, and the teacher comment is
        // hidden even if one was set above.
        if (hideTagsAndComment) {
            selection_tags.visibility = View.INVISIBLE
            comment.visibility = View.GONE
        }


        selection_title.text = item.title

        // isScore() picks the display: 0 needs no score, 1 shows stars, 2 a number, 3 a grade; a
        // null score shows noScore unless no score is needed.
        if (item.score == null  && item.isScore() != 0) {
            noScore.visibility = View.VISIBLE
        } else {
            when(item.isScore()) {
                0 -> {
                    noNeedScore.visibility = View.VISIBLE
                }
                1 -> {
                    rateStar.visibility = View.VISIBLE;
                    rateStar.rating = item.score ?: 0f
                }
                2 -> {
                    rateScore.visibility = View.VISIBLE;
                    // The score is scaled by 20 and printed with at most two decimals and no
                    // trailing zeros, so 4.5 becomes 90 and 4.26 becomes 85.2.
                    rateScore.text = "评分：" + DecimalFormat("###.##").format((item.score ?: 0f) * 20f)
                }
                3 -> {
                    rateTxt.visibility = View.VISIBLE;
                    // Only exact 5, 4 and 3 map to the first three grades; anything else,
                    // including null or 3.5, falls to the last.
                    rateTxt.text = when (item.score) {
                        5f -> "优"
                        4f -> "良";
                        3f -> "中";
                        else -> "差";
                    }
                }
                else -> {

                }
            }
        }

        setLike(item);

        // A count of -1 means it was not supplied; the fetched value replaces it and setLike
        // redraws. The !! throws if the response has no data, and a failure leaves the label as it
        // is.
        if (item.thumbCount != null && item.thumbCount == -1) {
            Si.service.countLike(
                pluginKey = item.pluginKey,
                refId = item.id).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {
                    item.thumbCount = result.data!!
                    setLike(item)
                }

                override fun onFailure(code: Int, msg: String) {}
            })
        }

        if (item.commentCount != null && item.commentCount == -1) {
            // Only totalRows is needed here, so a single row is requested.
            Si.service.listComment(
                pluginKey = item.pluginKey,
                refId = item.id,
                pageNumber = 1,
                pageSize = 1).enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    item.commentCount = result.totalRows
                    comment_count.text = result.totalRows.toString()
                }

                override fun onFailure(code: Int, msg: String) {}
            })
        }

        like_btn.onClick {
            // The button stays disabled until setLike runs in either callback, which stops double
            // taps. The count changes at once and is put back on failure, while the selected state
            // only flips after success through thumbTime.
            it.isEnabled = false
            if (it.isSelected) {
                item.thumbCount = item.thumbCount?.minus(1)
                Si.service.unlike(
                    pluginKey = item.pluginKey,
                    refId = item.id
                ).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        item.thumbTime = null
                        setLike(item)
                        EventBus.getDefault()
                                .post(LikeEvent(0, item))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.thumbCount = item.thumbCount?.plus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
                        setLike(item)
                    }
                })
            } else {
                item.thumbCount = item.thumbCount?.plus(1)
                Si.service.like(
                    pluginKey = item.pluginKey,
                    refId = item.id,
                    studentId = item.studentId
                ).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Any non-blank thumbTime counts as liked in setLike; unlike clears it to
                        // null.
                        item.thumbTime = System.currentTimeMillis().toString() + ""
                        setLike(item)
                        EventBus.getDefault()
                                .post(LikeEvent(1, item))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.thumbCount = item.thumbCount?.minus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
                        setLike(item)
                    }
                })
            }
        }

        essayContent.text = item.content
        Glide.with(mThis).load(UrlUtil.getImageUrl(item.icon?: ""))
                .apply(RequestOptions()
                        .placeholder(R.drawable.ic_avatar)
                        .circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(avatar)
        // The nickname is preferred unless it is blank, in which case the student name is shown.
        name.text = if (!item.nickname.isTrimEmpty()) item.nickname else item.studentName
        // null or -1 shows 0 until the fetch above replaces it.
        comment_count.text = if (item.commentCount != null && item.commentCount != -1) item.commentCount.toString() else "0"
        type.text = item.manualName


        // All photo slots start hidden; the loop below reveals only as many as there are pictures.
        img1.visibility = View.GONE
        img2.visibility = View.GONE
        img3.visibility = View.GONE
        img4_container.visibility = View.GONE
        more_count.visibility = View.GONE

        val localMedias: MutableList<LocalMedia> = ArrayList()
        var i = 0

        // The first four addresses fill img1 to img4 and the fifth shows "+N" with N as the total
        // minus 4, so seven pictures show four images and +3. Every picture is still added to
        // localMedias for the preview. img2 and img4_container are set INVISIBLE rather than GONE
        // so they keep their space when no picture fills them.
        for (url in item.getPicUrls()) {
            val imageUrl = UrlUtil.getImageUrl(url)
            localMedias.add(LocalMedia(imageUrl,0, PictureMimeType.ofImage(),".JPEG"))
            var showPicItem: ImageView? = null
            when (i++) {
                0 -> {
                    showPicItem = img1
                    img1.visibility = View.VISIBLE
                    img2.visibility = View.INVISIBLE
                }
                1 -> {
                    showPicItem = img2
                    img2.visibility = View.VISIBLE
                }
                2 -> {
                    showPicItem = img3
                    img3.visibility = View.VISIBLE
                    img4_container.visibility = View.INVISIBLE
                }
                3 -> {
                    showPicItem = img4
                    img4_container.visibility = View.VISIBLE
                }
                4 -> {
                    more_count.visibility = View.VISIBLE
                    more_count.text = "+" + (item.getPicUrls().size - 4)
                }
            }

            if (showPicItem != null) {
                // when(i++) has already advanced i, so i - 1 is this picture's own index; copying
                // it into a val gives each click its own start position in the shared preview
                // list, which is complete by the time anyone taps.
                val finalI = i - 1
                showPicItem.onClick {
                    PictureSelectorHelper.preview(mThis, localMedias, finalI);
                }
            }
            if (showPicItem != null) {
                Glide.with(mThis).load(UrlUtil.getImageUrl(url))
                        .apply(RequestOptions()
                                .placeholder(R.drawable.bg_ph)
                                .transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f))))
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(showPicItem)
            }
        }
        // The same extra that hides tags also switches the shown time from creation time to
        // readTime.
        if (intent.getBooleanExtra("KEY_HIDE_TAGS_AND_COMMENT",false)) {
            time.text = TimeUtil.getTimeString(item.readTime)
        } else {
            time.text = TimeUtil.getTimeString(item.createTime)
        }


        comment_btn.onClick {
            review.requestFocus()
            // The keyboard is shown half a second after focus rather than at once.
            review.postDelayed({ KeyboardUtils.showSoftInput(mThis) }, 500)
        }

        share.onClick {
            ProgressBarHelper.show(mThis);
            // The progress stays up until the share address arrives or the request fails.
            Si.service.share(id = item.id.toString(), pluginKey = item.pluginKey).enqueue(object : ResultCallback<String>() {

                override fun onResponse(result: Result<String>) {
                    ProgressBarHelper.dismiss(mThis)
                    val web = UMWeb(result.data)

                    web.setTitle(item.title)//标题
                    web.setThumb(UMImage(mThis, R.drawable.ic_sm1))  //缩略图
                    // The description is the first 15 characters plus "...", so 40 characters of
                    // content become 15 plus the dots and 10 characters become all 10 plus the
                    // dots; null or empty content uses fixed text instead.
                    val end = if ((item.content?.length ?: 0) > 15) 15 else item.content?.length ?: 0
                    var description = if (end == 0) "习柚精选" else  item.content?.substring(0, end) + "..."
                    web.setDescription(description)//描述
                    ShareAction(mThis)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(object : UMShareListener {
                            override fun onResult(p0: SHARE_MEDIA?) {
                                ToastUtils.showShort("分享完成")
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                ToastUtils.showShort(p1?.localizedMessage)
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                            }

                            override fun onStart(p0: SHARE_MEDIA?) {

                            }

                        })//回调监听器
                        .open()
                }
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis)
                }
            })

        }
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        // The adapter is local to bind; for essays that are not excellent it stays empty and no
        // comments are loaded.
        val adapter = CommentAdapter()
        adapter.bindToRecyclerView(recyclerView)
        if (item.status != null && item.status == 1) {
            reviewed.visibility = View.VISIBLE;
        }
        if (item.excellent == null || item.excellent != 1) {
            // 非精选作文
            control_container.visibility = View.GONE;
        } else {
            selection_tag.visibility = View.VISIBLE
            // The header is taken out of its current parent first, since a view can only have one
            // parent before it becomes the list header.
            adapter.addHeaderView(header.removeFromParent())
            // 精选作文
            ProgressBarHelper.show(mThis)
            // pageUtil is assigned only in this branch; onLoad reads its pageNo and asks for 48
            // comments per page.
            pageUtil = StudentPageUtil(
                    onLoadListener = object : StudentPageUtil.OnLoadListener<Comment> {
                        override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Comment>>) {
                            Si.service.listComment(item.pluginKey, item.id, pageUtil.pageNo, 48).enqueue(resultCallback)
                        }
                    },
                    refreshLayout = refreshLayout,
                    recyclerView = recyclerView,
                    adapter = adapter,
                    onDataLoadedListener = object : StudentPageUtil.OnDataLoadedListener<Comment> {
                        override fun onDataLoaded(data: List<Comment>?) {
                            ProgressBarHelper.dismiss(mThis)
                            // An empty FrameLayout as the empty view shows nothing under the
                            // header when there are no comments.
                            if (adapter.data.isEmpty()) adapter.emptyView = FrameLayout(mThis)
                        }
                    })
            // 获取评论用户信息
            Si.service.userInfo().enqueue(object : ResultCallback<User>() {
                override fun onResponse(result: Result<User>) {
                    val userResult = result
                    send.onClick {
                        // Blank or whitespace-only input is rejected before any request.
                        if (StringUtils.isTrimEmpty(review.text.toString())) {
                            ToastUtils.showShort("请输入评论内容!")
                            return@onClick
                        }
                        ProgressBarHelper.show(mThis)
                        if (reply) {
                            replyData?.let {
                                // Picks the thread root: a replied comment whose commentRefId is
                                // -1 is itself top level, so its own commentId is used; otherwise
                                // its commentRefId is reused. Replying to top-level comment 42
                                // sends 42, and replying to a reply under 42 also sends 42.
                                val commentRefId = if (it.commentRefId == null || it.commentRefId != -1) it.commentRefId else it.commentId
                                Si.service.comment(
                                        pluginKey = item.pluginKey,
                                        refId = item.id,
                                        peerId = replyData?.commentId,
                                        content = review.text.toString(),
                                        studentId = item.studentId!!,
                                        commentRefId = commentRefId).enqueue(object : ResultCallback<Comment?>() {

                                    override fun onResponse(result: Result<Comment?>) {
                                        ProgressBarHelper.dismiss(mThis)
                                        KeyboardUtils.hideSoftInput(mThis)
                                        // The new comment is built locally from the returned ids
                                        // and the user info and appended at the end, so the list
                                        // is not reloaded.
                                        val comment = Comment()
                                        comment.commentId = result.data?.commentId
                                        comment.commentRefId = result.data?.commentRefId
                                        comment.refId = result.data?.refId
                                        comment.commentTime = System.currentTimeMillis()
                                        comment.content = review.text.toString()
                                        comment.icon = userResult.data?.icon
                                        comment.realName = userResult.data?.name
                                        comment.nickName = userResult.data?.nickName
                                        // Setting linkCommentUserName makes CommentAdapter render
                                        // the reply-to label.
                                        comment.linkCommentUserName = if (it.nickName != null) it.nickName else it.realName
                                        adapter.addData(comment)
                                        review.setText("")
                                        // Reply mode ends after a successful send, so the next
                                        // message is top level.
                                        reply = false
                                        replyData = null
                                        review.hint = "说点啥"
                                        // A null count becomes 1 rather than staying null.
                                        item.commentCount = item.commentCount?.plus(1) ?: 1
                                        EventBus.getDefault().post(CommentEvent(item))
                                        comment_count.text = item.commentCount.toString()
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        ProgressBarHelper.dismiss(mThis)
                                    }
                                })
                            }
                        } else {
                            // A top-level comment sends -1 for both peerId and commentRefId.
                            Si.service.comment(
                                    pluginKey = item.pluginKey,
                                    refId = item.id,
                                    peerId = -1,
                                    content = review.text.toString(),
                                    studentId = item.studentId!!,
                                    commentRefId = -1).enqueue(object : ResultCallback<Comment?>() {

                                override fun onResponse(result: Result<Comment?>) {
                                    ProgressBarHelper.dismiss(mThis)
                                    KeyboardUtils.hideSoftInput(mThis)
                                    val comment = Comment()
                                    comment.commentId = result.data?.commentId
                                    comment.commentRefId = result.data?.commentRefId
                                    comment.refId = result.data?.refId
                                    comment.commentTime = System.currentTimeMillis()
                                    comment.content = review.text.toString()
                                    comment.icon = userResult.data?.icon
                                    comment.realName = userResult.data?.name
                                    comment.nickName = userResult.data?.nickName
                                    adapter.addData(comment)
                                    review.setText("")
                                    item.commentCount = item.commentCount?.plus(1) ?: 1
                                    EventBus.getDefault().post(CommentEvent(item))
                                    comment_count.text = item.commentCount.toString()
                                }

                                override fun onFailure(code: Int, msg: String) {
                                    ToastUtils.showShort(msg)
                                    ProgressBarHelper.dismiss(mThis)
                                }
                            })
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    send.onClick {
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("评论"))
                    }
                }
            })
            // Tapping a comment switches to reply mode and names the target in the hint; send then
            // takes the reply branch.
            adapter.setOnSingleItemClickListener { _, _, position ->
                val comment = adapter.data[position]
                review.requestFocus()
                review.hint = "回复 " + (comment.nickName ?: comment.realName) + ": "
                KeyboardUtils.showSoftInput(mThis)
                reply = true
                replyData = comment
            }
        }
        // Set by callers that want the input focused as soon as the page opens.
        if (intent.getBooleanExtra("KEY_PERFORM_COMMENT",false)) {
            review.requestFocus()
            review.postDelayed({ KeyboardUtils.showSoftInput(mThis) }, 500)
        }
        ProgressBarHelper.dismiss(mThis)
    }

    /**
     * Re-enables the like button, marks it selected when thumbTime is non-blank, and shows the
     * count, or the label text for 0 or -1.
     */
    fun setLike(item: Essay) {
        like_btn.isEnabled = true
        like_btn.isSelected = !StringUtils.isTrimEmpty(item.thumbTime)
        like_text.text = if (item.thumbCount == 0 || item.thumbCount == -1) "点赞" else item.thumbCount.toString()
    }

    /**
     * Reply state shared by the list tap, the send handler and onKeyDown.
     */
    var reply = false;
    var replyData: Comment? = null;

    override fun onBackPressed() {
        // Returns early while a fullscreen video takes the back press to close itself.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed()
        KeyboardUtils.hideSoftInput(mThis)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 去除回复对象.
        if (keyCode == KeyEvent.KEYCODE_DEL && review.length() == 0) {
            review.hint = "说点啥"
            reply = false
            replyData = null
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reading this for an essay that is not excellent throws, since it is only assigned in bind's
     * excellent branch.
     */
    lateinit var pageUtil: StudentPageUtil<Comment>

    /**
     * Renders each comment as HTML: the author name in gray, an optional reply-to name in gray,
     * then the text, with the nickname preferred over realName.
     */
    class CommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.layout_student_comment_item) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            var content = "<font color=\"#999999\">" + (item.nickName ?: item.realName) + "</font>"
            content += if (item.linkCommentUserName == null) "" else "  回复  <font color=\"#999999\">" + item.linkCommentUserName + "</font>"
            content += ": " + item.content
            helper.itemView.content.text = Html.fromHtml(content)
        }
    }

    companion object {
        /**
         * A null essay starts nothing; by default tags and comment are hidden and the input is not
         * focused.
         */
        fun start(essay: Essay?, hideTagsAndComment: Boolean = true, performComment: Boolean = false) {
            essay ?: return
            ActivityUtils.startActivity(
                    bundleOf("KEY_ESSAY" to essay,"KEY_HIDE_TAGS_AND_COMMENT" to hideTagsAndComment,"KEY_PERFORM_COMMENT" to performComment),
                    StudentEssayDetailActivity::class.java);
        }
    }
}

/**
 * These match the literal keys used in the intent code above.
 */
const val KEY_ESSAY = "KEY_ESSAY"

const val KEY_PERFORM_COMMENT = "KEY_PERFORM_COMMENT"

const val KEY_HIDE_TAGS_AND_COMMENT = "KEY_HIDE_TAGS_AND_COMMENT"
