/*
 * Binds essay records into list rows. Each row shows the author, the text, up to four thumbnails
 * with an overflow count, a score in one of several styles, like and comment controls, and a
 * swipe-to-delete for status 9 entries. Server calls go through `Si.service` with
 * `ResultCallback`. Like and comment counts of -1 are fetched lazily and written back into the
 * `Essay`, and the row is redrawn only if the holder still shows that same item. EventBus
 * registration follows attach and detach; like and comment events change the matching item and
 * rebind every row.
 */
package com.elvavio.android.student.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.daimajia.swipe.SwipeLayout
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.student.LikeEvent
import com.lantabex.android.xiyou.student.StudentWriteEssayActivity
import com.lantabex.android.xiyou.teacher.Comment
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.MessageUtil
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
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.activity.StudentEssayDetailActivity
import com.elvavio.android.student.util.onClick
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

/**
 * When `fromSelectionList` is true, a row shows `readTime` and `manualName` instead of
 * `createTime` and read tags, and hides the `comment` block. The flag is also passed on to the
 * detail screen.
 */
class StudentEssayAdapter(val fromSelectionList: Boolean = false) : BaseQuickAdapter<Essay, BaseViewHolder>(R.layout.layout_student_selection_item) {
   
    /**
     * Fills one recycled row, so every optional view is first set to GONE and then shown again
     * only when the item calls for it. Click listeners are set again on each bind, so they always
     * act on the current item.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Essay) {
        // Asks the server for a share URL for this item's id and pluginKey, with a progress bar
        // shown until the reply. It then opens a share panel with four targets, using the item
        // title and a short description.
        helper.itemView.findViewById<LinearLayout>(R.id.share).onClick {
            ProgressBarHelper.show(helper.itemView.context as Activity)
            Si.service.share(item.id.toString(), item.pluginKey).enqueue(object :ResultCallback<String>(){
                override fun onResponse(result: Result<String>) {
                    ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                    val url = result.data
                    val web = UMWeb(url)
                    web.title= item.title
                    web.setThumb(UMImage(mContext, R.drawable.ic_sm1))
                    // The description is the first 15 characters of the content plus "...". For
                    // example, 40 characters give characters 0 to 14 plus "...", and 8 characters
                    // give the whole text plus "...". Null or empty content gives the fixed
                    // fallback text.
                    var length = item.content?.length ?: 0
                    length = if (length > 15) {
                        15
                    } else {
                        length
                    }
                    val s = if (length == 0) "示例应用精选" else item.content!!.substring(0, length) + "..."
                    web.description = s
                    ShareAction(helper.itemView.context as Activity).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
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
                        }).open()
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                }
            } )
        }
        // Resets all score views. The branches below show at most one of them.
        helper.itemView.findViewById<ScaleRatingBar>(R.id.rateStar).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.rateScore).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.rateTxt).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.noScore).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.noNeedScore).visibility = View.GONE
        // A null score with `isScore()` other than 0 shows `noScore`. `isScore()` 0 always shows
        // `noNeedScore`. Values other than 0 to 3 leave every score view hidden.
        if (item.score == null && item.isScore() != 0) {
            helper.itemView.findViewById<TextView>(R.id.noScore).visibility = View.VISIBLE
        } else {
            when (item.isScore()) {
                0 -> {
                    helper.itemView.findViewById<TextView>(R.id.noNeedScore).visibility = View.VISIBLE

                }
                1 -> {
                    val star = helper.itemView.findViewById<ScaleRatingBar>(R.id.rateStar)
                    star.visibility = View.VISIBLE
                    // A null score shows as zero stars.
                    star.setRating(item.score ?: 0f)
                }
                3 -> {
                    val txt = helper.itemView.findViewById<TextView>(R.id.rateTxt)
                    txt.visibility = View.VISIBLE
                    // Only exact values 5, 4 and 3 get their own labels. Anything else, such as
                    // 4.5, 2 or null, falls to the last label.
                    txt.text=when(item.score){
                        5f->"优"
                        4f->"良"
                        3f->"中"
                        else->"差"
                    }
                }
                2 -> {
                    helper.itemView.findViewById<TextView>(R.id.rateScore).visibility = View.VISIBLE
                    // The stored score is multiplied by 20 and formatted with at most two decimals
                    // and no trailing zeros. For example, 4.5 gives 90 and 4.33 gives 86.6.
                    helper.itemView.findViewById<TextView>(R.id.rateScore).text = "评分：${DecimalFormat("###.##").format(item.score?.times(20))}"
                }
            }
        }
        // Only items with `excellent == 1` show the like and comment controls and the comment
        // preview.
        if (item.excellent != 1) {
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility = View.GONE
            helper.itemView.findViewById<LinearLayout>(R.id.comment_container).visibility = View.GONE
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.control_container).visibility = View.VISIBLE
            helper.itemView.findViewById<LinearLayout>(R.id.comment_container).visibility = View.VISIBLE
        }
        // Hides the three comment slots and the more link before the latest comments are filled
        // in.
        helper.itemView.findViewById<TextView>(R.id.comment1).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.comment2).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.comment3).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.more_comment).visibility = View.GONE
        helper.itemView.findViewById<LinearLayout>(R.id.comment_btn).onClick {
            StudentEssayDetailActivity.start(item, false, true)
        }
        // The first three `latestComments` go into slots `comment1` to `comment3`, and later ones
        // get a null slot and are skipped. Each line is built as HTML: a grey name (nickName, else
        // realName), an optional grey reply target, then the content. `Html.fromHtml` turns the
        // font tags into styled text.
        item.latestComments?.forEachIndexed { index, comment ->
            val nickName = "<font color=\"#999999\">${comment.nickName ?: comment.realName}</font>"
            val replyTo = if (comment.linkCommentUserName == null) "" else ("  回复  <font color=\"#999999\">${comment.linkCommentUserName}</font>")
            val content = "${nickName}${replyTo}: ${comment.content}"
            val textView = when (index) {
                0 -> {
                    helper.itemView.findViewById<TextView>(R.id.comment1)
                }
                1 -> {
                    helper.itemView.findViewById<TextView>(R.id.comment2)
                }
                2 -> {
                    helper.itemView.findViewById<TextView>(R.id.comment3)
                }
                else -> null
            }
            textView?.visibility = View.VISIBLE


            textView?.text = Html.fromHtml(content)

        }
        // Draws the cached like state now, before any fetch below changes it.
        setLike(helper, item)
        // A `thumbCount` of -1 marks a count not yet loaded. The result is stored in the item, so
        // later binds skip the fetch. The row is redrawn only if the item at this holder's
        // position (adapter position minus header count) is the same object, because the holder
        // may have been recycled for another item meanwhile.
        if (item.thumbCount != null && item.thumbCount == -1) {
            Si.service.countLike(item.pluginKey, item.id).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {

                    item.thumbCount = result.data!!
                    if (data.getOrNull(helper.adapterPosition - headerLayoutCount) === item) setLike(helper, item)

                }

                override fun onFailure(code: Int, msg: String) {

                }
            })
        }
        // A `commentCount` of -1 triggers a fetch of page 1 with three comments. The comments and
        // `totalRows` are stored on the item, but this reply only updates the count and the more
        // link. The comment slots show the new comments only when the row is bound again.
        if (item.commentCount != null && item.commentCount == -1) {
            Si.service.listComment(item.pluginKey, item.id, 1, 3).enqueue(object : ResultCallback<List<Comment>>() {
                override fun onResponse(result: Result<List<Comment>>) {
                    item.latestComments = result.data
                    item.commentCount = result.totalRows
                    if (data.getOrNull(helper.adapterPosition - headerLayoutCount) !== item) return
                    if (item.commentCount ?: 0 > 3) {
                        helper.itemView.findViewById<TextView>(R.id.more_comment).visibility = View.VISIBLE
                    }
                    helper.itemView.findViewById<TextView>(R.id.comment_count).text = result.totalRows.toString()
                }

                override fun onFailure(code: Int, msg: String) {

                }
            })
        }
        helper.itemView.findViewById<TextView>(R.id.comment_count).text = item.commentCount?.toString() ?: "0"
        // The more link appears when there are over three comments. For example, a count of 5
        // shows it and a count of 3 does not.
        if (item.commentCount ?: 0 > 3) {
            helper.itemView.findViewById<TextView>(R.id.more_comment).visibility = View.VISIBLE
        }
        // Toggles the like. The selected state means liked. The count changes at once and the
        // button stays disabled until the reply, when `setLike` enables it again. Success sets or
        // clears `thumbTime`, which drives the selected state, and failure rolls the count back
        // and shows a network error toast.
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).onClick {
            it.isEnabled = false
            if (it.isSelected) {
                item.thumbCount = item.thumbCount?.minus(1)
                Si.service.unlike(item.pluginKey, item.id).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        item.thumbTime = null
                        setLike(helper, item)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.thumbCount = item.thumbCount?.plus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
                        setLike(helper, item)
                    }
                })

            } else {
                item.thumbCount = item.thumbCount?.plus(1)
                Si.service.like(item.pluginKey, item.id, item.studentId).enqueue(object : ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        item.thumbTime = "" + System.currentTimeMillis()
                        setLike(helper, item)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        item.thumbCount = item.thumbCount?.minus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
                        setLike(helper, item)
                    }
                })
            }

        }
        helper.itemView.findViewById<TextView>(R.id.content).text = item.content
        Glide.with(helper.itemView).load(UrlUtil.getImageUrl(item.icon ?: ""))
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(helper.itemView.findViewById<ImageView>(R.id.avatar))
        // Uses the nickname unless it is blank, otherwise `studentName`.
        helper.itemView.findViewById<TextView>(R.id.name).text = if (item.nickname.isTrimEmpty() == false) item.nickname else item.studentName
        // Hides every image slot and the overflow label before the pictures are laid out.
        helper.itemView.findViewById<ImageView>(R.id.img1).visibility = View.GONE
        helper.itemView.findViewById<ImageView>(R.id.img2).visibility = View.GONE
        helper.itemView.findViewById<ImageView>(R.id.img3).visibility = View.GONE
        helper.itemView.findViewById<RelativeLayout>(R.id.img4_container).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.more_count).visibility = View.GONE
        // Holds every picture of the item, not just the visible four, so tapping a thumbnail opens
        // the preview at that thumbnail's index within the full set.
        val list = ArrayList<LocalMedia>()
        item.getPicUrls().forEachIndexed { index, s ->
            list.add(LocalMedia(UrlUtil.getImageUrl(s), 0L, PictureMimeType.ofImage(), ".JPEG"))
            // Index 0 shows img1 and makes img2 INVISIBLE, so it keeps its space in the layout.
            // Index 2 does the same for the img4 container. Index 3 shows img4's container. Index
            // 4 shows the overflow label and yields null, so it gets no click or image load.
            // Indexes above 4 are ignored.
            val imageView = when (index) {
                0 -> {
                    val img = helper.itemView.findViewById<ImageView>(R.id.img1).apply { visibility = View.VISIBLE }
                    helper.itemView.findViewById<ImageView>(R.id.img2).apply { visibility = View.INVISIBLE }
                    img
                }
                1 -> {
                    helper.itemView.findViewById<ImageView>(R.id.img2).apply { visibility = View.VISIBLE }
                }
                2 -> {
                    val img = helper.itemView.findViewById<ImageView>(R.id.img3).apply { visibility = View.VISIBLE };
                    helper.itemView.findViewById<RelativeLayout>(R.id.img4_container).apply { visibility = View.INVISIBLE;  }
                    img
                }
                3 -> {
                    helper.itemView.findViewById<ImageView>(R.id.img4).apply { helper.itemView.findViewById<RelativeLayout>(R.id.img4_container).visibility = View.VISIBLE }
                }
                4 -> {
                    helper.itemView.findViewById<TextView>(R.id.more_count).apply { visibility = View.VISIBLE }
                    // The label counts pictures beyond the four shown. For example, 7 pictures
                    // give "+3".
                    helper.itemView.findViewById<TextView>(R.id.more_count).text = "+${item.getPicUrls().size - 4}";null
                }
                else -> null
            }
            imageView?.onClick {
                PictureSelectorHelper.preview(helper.itemView.context as? Activity, list, index)
            }
            imageView?.run {
                Glide.with(helper.itemView).load(UrlUtil.getImageUrl(s))
                    .apply(RequestOptions().placeholder(R.drawable.bg_ph).transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f))))
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(this)
            }
        }
        // Status 9 rows hide `manualName`. All other statuses show it.
        if(item.status!=9){
            helper.itemView.findViewById<TextView>(R.id.manualName).visibility= View.VISIBLE
        }else{
            helper.itemView.findViewById<TextView>(R.id.manualName).visibility= View.GONE
        }
        helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.createTime ?: "")
        helper.itemView.findViewById<TextView>(R.id.time2).text = TimeUtil.getTimeString(item.createTime ?: "")
        // The read tags appear only outside the selection list and for status other than 9. An
        // empty readId shows `readTagNo`, and any other value shows `readTagYes`.
        helper.itemView.findViewById<TextView>(R.id.readTagNo).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.readTagYes).visibility = View.GONE
        if (fromSelectionList) {
            // In the selection list both time views show `readTime` instead of `createTime`.
            helper.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeString(item.readTime ?: "")
            helper.itemView.findViewById<TextView>(R.id.time2).text = TimeUtil.getTimeString(item.readTime ?: "")
            helper.itemView.findViewById<TextView>(R.id.manualName).text = item.manualName
        } else if (item.status != 9 && item.readId.isNullOrEmpty()) {
            helper.itemView.findViewById<TextView>(R.id.readTagNo).visibility = View.VISIBLE
        } else if (item.status != 9 && !item.readId.isNullOrEmpty()) {
            helper.itemView.findViewById<TextView>(R.id.readTagYes).visibility = View.VISIBLE
        }
        // The `comment` block shows only when the item has a comment and the row is not in the
        // selection list. The text is filled through `bindTextView`.
        if (item.comment != null && !fromSelectionList) {
            helper.itemView.findViewById<LinearLayout>(R.id.comment).visibility = View.VISIBLE;
            item.comment?.let { it.bindTextView(helper.itemView.findViewById<TextView>(R.id.comment_txt)) }
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.comment).visibility = View.GONE
        }
        // Status 9 rows show the draft label and `time2`, hide the rating area, and enable swiping
        // to reveal delete. Every other status shows `time`, shows the rating area and locks the
        // swipe.
        if (item.status != 9) {
            helper.itemView.findViewById<TextView>(R.id.draft).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.time2).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
            helper.itemView.findViewById<LinearLayout>(R.id.rateContainer).visibility = View.VISIBLE
            helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout).isSwipeEnabled = false
        } else {
            helper.itemView.findViewById<TextView>(R.id.draft).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.time2).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.time).visibility = View.GONE
            helper.itemView.findViewById<LinearLayout>(R.id.rateContainer).visibility = View.GONE
            helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout).isSwipeEnabled = true
        }
        // Tapping a row opens the detail screen, or for status 9 reopens the writing screen with
        // this item.
        helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout).surfaceView.onClick {
            if (item.status != 9) {
                StudentEssayDetailActivity.start(item, fromSelectionList)
            } else {
                StudentWriteEssayActivity.start((helper.itemView.context as Activity), item.manualName.toString(), null, item.pluginKey, 9999, item.id, item)
            }
        }
        // Deletes a status 9 entry through the endpoint that matches `pluginKey`. Any key not
        // listed goes to `deleteManual`, and all paths share one callback.
        helper.itemView.findViewById<SwipeLayout>(R.id.swipe_layout).findViewById<LinearLayout>(R.id.bottom_wrapper).onClick {
            ProgressBarHelper.show(helper.itemView.context as Activity)
            val callback = object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                    ToastUtils.showShort("草稿删除成功")
                   // Removes the row at the holder position minus the header count. The empty
                   // check is posted to run after this callback returns, and it then installs the
                   // empty layout if no rows remain.
                   remove(helper.adapterPosition - headerLayoutCount)
                    helper.itemView.post {
                    if (data.isEmpty()) {
                        setEmptyView(R.layout.layout_empty_student)
                    }}
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                }
            }
            when (item.pluginKey) {
                "MONTHLYSUMMARY" -> {
                    Si.service.deleteSummaryMonth(item.id).enqueue(callback)
                }
                "JOURNAL" -> {
                    Si.service.deleteJournal(item.id).enqueue(callback)
                }
                "SUMMARY" -> {
                    Si.service.deleteSummary(item.id).enqueue(callback)
                }
                "WEEKLY" -> {
                    Si.service.deleteJournalWeek(item.id).enqueue(callback)
                }
                else -> {
                    Si.service.deleteManual(item.id).enqueue(callback)
                }
            }

        }
    }

    /**
     * Enables the like button again, which undoes the disable from the click handler. The button
     * is selected when `thumbTime` is not blank. The label shows the count, except that 0 and the
     * unloaded marker -1 show the fixed word; for example, 12 shows "12".
     */
    private fun setLike(helper: BaseViewHolder, item: Essay) {
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).isEnabled = true
        helper.itemView.findViewById<LinearLayout>(R.id.like_btn).isSelected = !StringUtils.isTrimEmpty(item.thumbTime)
        if (item.thumbCount == 0 || item.thumbCount == -1) {
            helper.itemView.findViewById<TextView>(R.id.like_text).text = "点赞"
        } else {
            helper.itemView.findViewById<TextView>(R.id.like_text).text = item.thumbCount.toString()
        }
    }

    /**
     * Subscribes to events while attached. EventBus throws when the same object registers twice,
     * and such exceptions are ignored here.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        try {
            EventBus.getDefault().register(this)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Unsubscribes when detached. Any exception from unregistering is ignored.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        try {
            EventBus.getDefault().unregister(this)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Finds the item by both id and pluginKey and adds one comment. A null count becomes -1, so
     * the next bind fetches the real count. All rows are then rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        data.find { it.id == event.item.id && it.pluginKey == event.item.pluginKey }?.run {
            this.commentCount = this.commentCount?.plus(1) ?: -1
        }
        notifyDataSetChanged()
    }

    /**
     * `like` 0 removes a like and clears `thumbTime`, and `like` 1 adds one and stamps `thumbTime`
     * with the current time. A null count becomes -1 so it is fetched again. Other values change
     * nothing but still rebind every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeEvent(event: LikeEvent) {
        val item = data.find { it.id == event.item.id && it.pluginKey == event.item.pluginKey }
        if (event.like == 0) {
            item?.run {
                this.thumbCount = this.thumbCount?.minus(1) ?: -1
            }
            item?.run {
                this.thumbTime = null
            }
        } else if (event.like == 1) {
            item?.run {
                this.thumbTime = "" + System.currentTimeMillis()
            }
            item?.run {
                this.thumbCount = this.thumbCount?.plus(1) ?: -1
            }

        }
        notifyDataSetChanged()
    }
}
