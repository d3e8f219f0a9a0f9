/*
 * Binds each student selection record to a list row showing author, text, rating, up to four image
 * thumbnails, like and comment counts, a three-comment preview and a share button. Data that the
 * record does not carry, such as like and comment counts and preview comments, is fetched
 * asynchronously during binding, and each callback checks isBound before touching views so that a
 * recycled row is not overwritten with another record's data. Like toggles update the record first
 * and roll back on failure. EventBus handlers apply like and comment changes made elsewhere to
 * matching records, and the adapter is subscribed only while attached to a RecyclerView.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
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
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.willy.ratingbar.ScaleRatingBar
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.getTextWidth
import com.jalsatix.android.isTrimEmpty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * showType decides whether the type label is made visible, and showComment decides whether the
 * record's own comment block can appear; both are fixed for the adapter's lifetime.
 */
class SelectionAdapter(private val showType : Boolean = true, private val showComment : Boolean = false) : BaseQuickAdapter<Selection, BaseViewHolder>(R.layout.layout_student_selection_item) {
    override fun convert(helper: BaseViewHolder, item: Selection) {
        helper.addOnClickListener(R.id.share)
        // The listener is replaced on every bind, so it always captures the record currently bound
        // to this row.
        helper.itemView.findViewById<LinearLayout>(R.id.share).setOnClickListener {
            ProgressBarUtil.show(helper.itemView.context as Activity)
            // The share request only knows types 1 and 2; any other typeInt sends an empty type
            // string.
            val typeString = when (item.typeInt) {
                1 -> "journal"
                2 -> "summary"
                else -> ""
            }
            Si.instance.service.share(item.id.toString(), typeString).enqueue(object : ResultCallback<String>() {
                override fun onResponse(result: Result<String>?) {
                    // The progress indicator is dismissed before the share sheet opens, and again
                    // in onFailure, so it is closed on both outcomes.
                    ProgressBarUtil.dismiss(helper.itemView.context as Activity)
                    val url = result?.data
                    val web = UMWeb(url)
                    web.setTitle(item.title)
                    web.setThumb(UMImage(mContext, R.drawable.ic_sm1))
                    // The description is capped at 15 characters: content of 40 characters gives
                    // its first 15 plus "...", content of 10 characters gives all 10 plus "...",
                    // and null or empty content gives the fixed fallback text.
                    val textLen =
                        if ((item.content?.length ?: 0) > 15) 15 else item.content?.length ?: 0
                    web.setDescription(
                        if (textLen == 0) "习柚精选"
                        else item.content?.substring(0, textLen) + "..."
                    )
                    ShareAction(helper.itemView.context as Activity)
                        .withMedia(web)
                        .setDisplayList(
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE
                        )
                        .setCallback(object : UMShareListener {
                            override fun onResult(platform: SHARE_MEDIA?) {
                                ToastUtils.showShort("分享完成")
                            }

                            override fun onCancel(platform: SHARE_MEDIA?) {
                            }

                            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                                //分享失败的时候回调
                                ToastUtils.showShort(t?.localizedMessage)
                            }

                            override fun onStart(platform: SHARE_MEDIA?) {
                            }

                        }).open()

                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarUtil.dismiss(helper.itemView.context as Activity)
                }

            })
        }
        // Rows are recycled, so all three preview lines and the "more" link are hidden first and
        // only re-shown by the comment request below.
        helper.itemView.findViewById<TextView>(R.id.comment1).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.comment2).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.comment3).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.more_comment).visibility = View.GONE
        helper.itemView.findViewById<ScaleRatingBar>(R.id.rate).rating =
            item.score?.toFloat() ?: 0f
        // Only records with excellent equal to 1 show the control bar and the comment preview;
        // every other value hides both.
        if (item.excellent != 1 ) {
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility =
                View.GONE
            helper.itemView.findViewById<LinearLayout>(R.id.comment_container).visibility =
                View.GONE
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility =
                View.VISIBLE
            helper.itemView.findViewById<LinearLayout>(R.id.comment_container).visibility =
                View.VISIBLE
        }
        // Asks for page 1 with three rows, which matches the three preview TextViews.
        Si.instance.service.listComment(item.typeInt, item.id, 1, 3)
            .enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    // The row may now show a different record, so stale results are dropped.
                    if (!isBound(helper, item)) return
                    // totalRows is the full comment count, so the "more" link appears only when
                    // comments exist beyond the three shown.
                    if (result.totalRows > 3) {
                        helper.itemView.findViewById<TextView>(R.id.more_comment).visibility =
                            View.VISIBLE
                    }
                    result.data!!.forEachIndexed { index, it ->
                        val user = "<font color=\"#999999\">${it.nickName ?: it.realName}</font>"
                        val html =
                            "$user${if (it.linkCommentUserName == null) "" else "  回复  <font color=\"#999999\">" + it.linkCommentUserName + "</font>"}: ${it.content}"
                        // Any row past index 2 maps to null, and the safe calls below skip it.
                        val textView = when (index) {
                            0 -> helper.itemView.findViewById<TextView>(R.id.comment1)
                            1 -> helper.itemView.findViewById<TextView>(R.id.comment2)
                            2 -> helper.itemView.findViewById<TextView>(R.id.comment3)
                            else -> null
                        }
                        textView?.visibility = View.VISIBLE
                        textView?.text = Html.fromHtml(html)
                    }
                }

                override fun onFailure(code: Int, msg: String) {

                }

            })
        // Draws the like state from whatever the record holds now; a likeCount of -1 means the
        // count has not been loaded yet and shows the placeholder label.
        setLike(helper, item)
        if (item.likeCount == -1) {
            // The fetched count is stored on the record even if the row has moved on, so a later
            // bind of the same record skips this request.
            Si.instance.service.countLike(item.typeInt, item.id).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {
                    item.likeCount = result.data!!
                    if (isBound(helper, item)) setLike(helper, item)
                }

                override fun onFailure(code: Int, msg: String) {

                }

            })
        }
        // A one-row page is requested only to read totalRows, which becomes the comment count
        // cached on the record.
        if (item.commentCount == -1) {
            Si.instance.service.listComment(item.typeInt, item.id, 1, 1).enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    item.commentCount = result.totalRows
                    if (isBound(helper, item)) {
                        helper.itemView.findViewById<TextView>(R.id.comment_count).text =
                            result.totalRows.toString()
                    }
                }

                override fun onFailure(code: Int, msg: String) {

                }

            })
        }
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).setOnClickListener {
            // The button stays disabled until setLike runs in a callback, which blocks a second
            // toggle while a request is in flight.
            it.isEnabled = false
            // isSelected mirrors whether thumbTime is non-blank, as set in setLike, so a selected
            // button means this is an unlike.
            if (it.isSelected) {
                // The count is lowered before the request is sent, and onFailure adds it back.
                item.likeCount--
                Si.instance.service.unlike(item.typeInt, item.id).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        item.thumbTime = null
                        setLike(helper, item)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.likeCount++
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
                        setLike(helper, item)
                    }
                })
            } else {
                // The count is raised before the request is sent, and onFailure takes it back.
                item.likeCount++
                Si.instance.service.like(item.typeInt, item.id, item.studentId).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Any non-blank thumbTime marks the record as liked; the current time is
                        // stored as that marker.
                        item.thumbTime = "" + System.currentTimeMillis().toString()
                        setLike(helper, item)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.likeCount--
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
                        setLike(helper, item)
                    }
                })
            }
        }

        helper.itemView.findViewById<TextView>(R.id.content).text = item.content
        // lineCount and width are only known after layout, so the measuring is posted to run after
        // the view has been laid out.
        helper.itemView.post(object : Runnable {
            override fun run() {
                if (helper.itemView.findViewById<TextView>(R.id.content).lineCount >= 3) {
                    // count is the content view's width divided by the measured width of the
                    // content with its line breaks removed.
                    val count =
                        helper.itemView.findViewById<TextView>(R.id.content).width / helper.itemView.findViewById<TextView>(R.id.content).getTextWidth(
                            item.content?.replace("\n", "")
                        )
                    // The text is cut to count * 2 + count / 3 * 2 characters; with count 10 that
                    // is 20 + 6 = 26 characters plus "...". If that end index is beyond the text
                    // length, subSequence throws and the full text stays.
                    try {
                        helper.itemView.findViewById<TextView>(R.id.content).text =
                            helper.itemView.findViewById<TextView>(R.id.content).text.subSequence(
                                0, count * 2 + count / 3 * 2
                            ).toString() + "..."
                    } catch (e: Exception) {
                    }
                }
            }
        })
        Glide.with(helper.itemView)
            .load(Si.baseUrl + item.icon)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_avatar)
                    .circleCrop()
            )
            .transition(DrawableTransitionOptions().crossFade())
            .into(helper.itemView.findViewById<ImageView>(R.id.avatar))
        // The nickname is used unless it is blank after trimming, in which case the student name
        // is shown.
        helper.itemView.findViewById<TextView>(R.id.name).text =
            if (item.nickname.isTrimEmpty()) item.studentName else item.nickname
        // A commentCount of -1 means not loaded, and "0" is shown until the request above fills it
        // in.
        helper.itemView.findViewById<TextView>(R.id.comment_count).text =
            if (item.commentCount == -1) "0" else item.commentCount.toString()
        // With showType false the label's visibility is not changed here, so it keeps whatever the
        // layout or an earlier bind set.
        if (showType) {
            helper.itemView.findViewById<TextView>(R.id.type).visibility = View.VISIBLE
        }
        // typeInt 1 shows the log label, and every other value shows the summary label.
        helper.setText(R.id.type, if (item.typeInt == 1) R.string.log else R.string.summary)

        //图片
        helper.itemView.findViewById<ImageView>(R.id.img1).visibility = View.GONE
        // All image slots are reset to gone because a recycled row may still show images from its
        // previous record.
        helper.itemView.findViewById<ImageView>(R.id.img2).visibility = View.GONE
        helper.itemView.findViewById<ImageView>(R.id.img3).visibility = View.GONE
        helper.itemView.findViewById<RelativeLayout>(R.id.img4_container).visibility =
            View.GONE
        helper.itemView.findViewById<TextView>(R.id.more_count).visibility = View.GONE
        // Every URL is added to the preview list, including those beyond the fourth slot, so
        // tapping a thumbnail can page through all images.
        val imgList = mutableListOf<LocalMedia>()
        item.getPicUrls().forEachIndexed { index, url ->
            imgList.add(LocalMedia(UrlUtil.getImageUrl(url), 0, PictureMimeType.ofImage(), ".JPEG"))
            val img = when (index) {
                0 -> {
                    // After the first image, img2 is made INVISIBLE rather than GONE, so it still
                    // takes up space and a single image keeps its slot width.
                    helper.itemView.findViewById<ImageView>(R.id.img1).apply {
                        visibility = View.VISIBLE
                        helper.itemView.findViewById<ImageView>(R.id.img2).visibility =
                            View.INVISIBLE
                    }
                }
                1 -> helper.itemView.findViewById<ImageView>(R.id.img2)
                    .apply { visibility = View.VISIBLE }
                2 -> {
                    // Likewise, after the third image the fourth slot is held open as INVISIBLE
                    // until a fourth URL makes it visible.
                    helper.itemView.findViewById<ImageView>(R.id.img3).apply {
                        visibility = View.VISIBLE
                        helper.itemView.findViewById<RelativeLayout>(R.id.img4_container)
                            .visibility = View.INVISIBLE
                    }
                }
                3 -> {
                    helper.itemView.findViewById<RelativeLayout>(R.id.img4_container)
                        .visibility = View.VISIBLE
                    helper.itemView.findViewById<ImageView>(R.id.img4)
                }
                // A fifth URL shows an overflow badge instead of an image; seven URLs give "+3".
                // Indexes 4 and up get no image view.
                4 -> {
                    helper.itemView.findViewById<TextView>(R.id.more_count).visibility =
                        View.VISIBLE
                    helper.itemView.findViewById<TextView>(R.id.more_count).text =
                        "+${item.getPicUrls().size - 4}"
                    null
                }
                else -> null
            }
            // The click opens the preview at this image's index; by the time it is tapped the loop
            // has finished, so imgList holds every URL.
            img?.setOnClickListener {
                PictureSelector.create(helper.itemView.context as Activity)
                    .externalPicturePreview(index, imgList)
            }
            if (img == null) {
                return@forEachIndexed
            }
            Glide.with(helper.itemView)
                .load(UrlUtil.getImageUrl(url))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.bg_ph)
                        .transforms(
                            CenterCrop(),
                            RoundedCorners(ConvertUtils.dp2px(5f))
                        )
                )
                .transition(DrawableTransitionOptions().crossFade())
                .into(img)
        }
        helper.itemView.findViewById<TextView>(R.id.time).text =
            TimeUtil.getTimeString(item.commitTime)
        // The record's own comment block is shown only when it has a comment and the adapter was
        // created with showComment true.
        if (item.comment == null || !showComment) {
            helper.itemView.findViewById<LinearLayout>(R.id.comment).visibility = View.GONE
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.comment).visibility = View.VISIBLE
            item.comment?.bindTextView(helper.itemView.findViewById(R.id.comment_txt))
        }
    }

    /**
     * Re-enables the like button, which ends the lock set in the click handler, and draws the
     * liked state and label from the record. A count of 0 or -1 shows the "点赞" text instead of a
     * number.
     */
    fun setLike(helper: BaseViewHolder, item: Selection) {
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).isEnabled = true
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).isSelected =
            !StringUtils.isTrimEmpty(item.thumbTime)
        if (item.likeCount == 0 || item.likeCount == -1) {
            helper.itemView.findViewById<TextView>(R.id.like_text).text =
                "点赞"
        } else {
            helper.itemView.findViewById<TextView>(R.id.like_text).text =
                "${item.likeCount}"
        }

    }

    /**
     * The holder's adapter position includes headers, so the header count is subtracted to index
     * data; for example, one header and position 5 read data[4]. The identity check fails once the
     * row is rebound to another record, and getOrNull covers positions outside the list.
     */
    private fun isBound(helper: BaseViewHolder, item: Selection): Boolean =
        data.getOrNull(helper.adapterPosition - headerLayoutCount) === item

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        // The record is matched on both id and type, because ids alone may repeat across types;
        // its comment count goes up by one and every row is redrawn.
        data.find { it.id == event.item.id && it.type == event.item.type }?.commentCount = (data.find { it.id == event.item.id && it.type == event.item.type }?.commentCount
            ?: 0) + 1
        notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeEvent(event: LikeEvent) {
        // like equal to 0 removes a like and 1 adds one; any other value changes no record and
        // only triggers the redraw.
        if (event.like == 0) {
            data.find { it.id == event.item.id && it.type == event.item.type }?.likeCount--
            data.find { it.id == event.item.id && it.type == event.item.type }?.thumbTime =
                null
        } else if (event.like == 1) {
            data.find { it.id == event.item.id && it.type == event.item.type }?.thumbTime =
                "${System.currentTimeMillis()}"
            data.find { it.id == event.item.id && it.type == event.item.type }?.likeCount++
        }
        notifyDataSetChanged()
    }

    /**
     * Subscribing here and unsubscribing on detach limits event delivery to the time the adapter
     * is attached; exceptions from register, such as a repeated registration, are swallowed.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {

        }
    }

    /**
     * Unregistering here stops events reaching an adapter that no longer has a RecyclerView;
     * exceptions from unregister are swallowed.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {

        }
    }
}
