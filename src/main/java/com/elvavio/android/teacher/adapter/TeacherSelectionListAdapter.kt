/*
 * Binds one essay into a list row and wires the row's share and like controls. The share button
 * asks the service for a link, then opens a share panel built from that link, the title and
 * trimmed content. The like button flips its state and count at once and calls like or unlike, and
 * the callbacks redraw through setLike. The likeBtn tag holds the item the row currently shows.
 * setLike redraws only when that tag still matches, so it must be set before setLike runs. The
 * rest fills the avatar, name, tag, image banner, time and up to three latest comments.
 */
package com.elvavio.android.teacher.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.BaseAdapter
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.MessageUtil
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.jalsatix.android.Si
import com.youth.banner.Banner
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.activity.TeacherEssayDetailActivity
import com.elvavio.android.teacher.util.GlideImageLoader

/**
 * Open so subclasses can override getUserName; the row layout is fixed by the resource passed to
 * BaseAdapter.
 */
open class TeacherSelectionListAdapter() :
    BaseAdapter<Essay, BaseViewHolder>(R.layout.layout_teacher_selection_item) {
    /**
     * Runs on every bind of a recycled row, so each listener, visibility and text is set again
     * here to replace what the previous item left.
     */
    override fun convert(helper: BaseViewHolder, item: Essay) {
        helper.itemView.findViewById<ImageView>(R.id.shareBtn).setOnClickListener {
            // The progress bar shown here is dismissed in both onResponse and onFailure, so every
            // finished request closes it.
            ProgressBarHelper.show(helper.itemView.context as Activity)
            Si.service.share(item.id.toString(), item.pluginKey).enqueue(
                object : ResultCallback<String>() {
                    override fun onResponse(result: Result<String>) {
                        ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                        // The share target is the link returned in result.data, not a locally
                        // built URL.
                        val web = UMWeb(result.data)
                        web.title = item.title
                        web.setThumb(UMImage(helper.itemView.context, R.drawable.ic_sm1))
                        // Blank or whitespace-only content counts as empty and takes the fixed
                        // fallback description below. For example, 20 characters give the first 14
                        // and 10 characters are kept whole.
                        if (!StringUtils.isTrimEmpty(item.content)) {
                            // Description is cut to at most 14 characters of the content
                            web.description = item.content!!.substring(0, if (item.content!!.length >= 15) 14 else item.content!!.length)
                        } else {
                            // Fixed description used when the content is null or blank.
                            web.description = "习柚精选"
                        }
                        // Only the four listed targets are offered; the callback reacts to a
                        // finished share or an error with a toast and ignores start and cancel.
                        ShareAction(helper.itemView.context as Activity)
                            .withMedia(web)
                            .setDisplayList(
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE
                            )
                            .setCallback(object : UMShareListener {
                                override fun onStart(p0: SHARE_MEDIA) {

                                }

                                override fun onResult(p0: SHARE_MEDIA) {
                                    ToastUtils.showShort("分享完成")
                                }

                                override fun onError(p0: SHARE_MEDIA, p1: Throwable) {
                                    ToastUtils.showShort(p1.localizedMessage)
                                }

                                override fun onCancel(p0: SHARE_MEDIA) {
                                }
                            })
                            .open()
                    }

                    // On failure the server message is toasted and the progress bar is closed; no
                    // share panel opens.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        ProgressBarHelper.dismiss(helper.itemView.context as Activity)
                    }
                })
        }

        // The tag marks which item this row shows. Callbacks from an earlier bind find a different
        // tag and leave the recycled row untouched, though they still change their own item's
        // fields.
        helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).tag = item
        setLike(helper, item)
        setComment(helper, item)
        // The selected state flips first, and the branch below reads the new state to decide
        // between like and unlike.
        helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).onClick {
            helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).isSelected =
                !helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).isSelected
            // The count is updated right away and rolled back if the request fails
            if (helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).isSelected) {
                // A null thumbCount stays null because of the safe call, so the count only changes
                // when one is known.
                item.thumbCount = item.thumbCount?.plus(1)
                Si.service.like(item.pluginKey, item.id, item.studentId).enqueue(object :
                    ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Any non-null thumbTime marks the essay as liked; setLike reads it to set
                        // the button's selected state.
                        item.thumbTime = "" + System.currentTimeMillis()
                        setLike(helper, item)
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onFailure(code: Int, msg: String) {
                        // Rollback: the count goes back and thumbTime is untouched, so setLike
                        // also returns the button to its earlier selected state.
                        item.thumbCount = item.thumbCount?.minus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"))
                        setLike(helper, item)
                    }
                })
            } else {
                // The count drops before the unlike request and is restored in onFailure if the
                // request fails.
                item.thumbCount = item.thumbCount?.minus(1)
                Si.service.unlike(item.pluginKey, item.id).enqueue(object :
                    ResultCallback<Void>() {
                    override fun onResponse(result: Result<Void>) {
                        // Clearing thumbTime is what makes setLike show the button as not liked.
                        item.thumbTime = null
                        setLike(helper, item)
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onFailure(code: Int, msg: String) {
                        item.thumbCount = item.thumbCount?.plus(1)
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"))
                        setLike(helper, item)
                    }
                })
            }
        }
        helper.itemView.findViewById<TextView>(R.id.contentTxt).text = item.content

        // The avatar shows a placeholder while it loads and is cropped to a circle with a
        // cross-fade.
        Glide.with(helper.itemView)
            .load(UrlUtil.getImageUrl(item.icon))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_avatar)
                    .circleCrop()
            )
            .transition(DrawableTransitionOptions().crossFade())
            .into(helper.itemView.findViewById<ImageView>(R.id.avatarImg))
        helper.itemView.findViewById<TextView>(R.id.nameTxt).text = getUserName(item)
        helper.itemView.findViewById<TextView>(R.id.tagTxt).text = item.manualName
        helper.itemView.findViewById<TextView>(R.id.imgTagTxt).text = item.manualName
        // With no pictures the image area is hidden and tagTxt shows the tag. With pictures the
        // tag moves to imgTagTxt over the banner and tagTxt is hidden.
        val picUrls = item.getPicUrls()
        if (picUrls == null || picUrls.isEmpty()) {
            helper.itemView.findViewById<FrameLayout>(R.id.imgContainer).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.tagTxt).visibility =
                View.VISIBLE
        } else {
            val imgContainer = helper.itemView.findViewById<FrameLayout>(R.id.imgContainer)
            // Posted so it runs after layout, when the row width is known; a 1080 px wide row gets
            // a 540 px image area.
            helper.itemView.post { imgContainer.layoutParams.height = helper.itemView.width / 2 }
            helper.itemView.findViewById<FrameLayout>(R.id.imgContainer).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.tagTxt).visibility = View.GONE
            helper.itemView.findViewById<Banner>(R.id.imgBnr).setImageLoader(GlideImageLoader())
            // The banner holds at most the first nine pictures; filtering by index < 9 keeps their
            // order.
            helper.itemView.findViewById<Banner>(R.id.imgBnr)
                .setImages(picUrls.filterIndexed { index, _ -> index < 9 }
                    .map { UrlUtil.getImageUrl(it) })
            helper.itemView.findViewById<Banner>(R.id.imgBnr).start()
            // With 12 pictures the label reads "9+", and with 5 it reads "5".
            helper.itemView.findViewById<TextView>(R.id.imgSizeTxt).text =
                if (picUrls.size > 9) "9+" else picUrls.size.toString()
            helper.itemView.findViewById<Banner>(R.id.imgBnr)
                .setOnBannerListener {
                    // The preview gets every picture, not only the nine in the banner, and opens
                    // at the tapped banner position given as it.
                    PictureSelectorHelper.preview(
                        helper.itemView.context as? Activity,
                        picUrls.map { LocalMedia(UrlUtil.getImageUrl(it), 0, PictureMimeType.ofImage(), ".JPEG") },
                        it
                    )
                }
            helper.itemView.findViewById<Banner>(R.id.imgBnr)
                .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(p0: Int) {
                    }

                    override fun onPageScrolled(
                        p0: Int,
                        p1: Float,
                        p2: Int
                    ) {
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onPageSelected(p0: Int) {
                        // Banner pages are zero-based, so page 0 is shown as 1.
                        helper.itemView.findViewById<TextView>(R.id.bannerIndexTxt).text = "${p0 + 1}"
                    }

                })
        }
        // A missing commit time is passed on as an empty string.
        helper.itemView.findViewById<TextView>(R.id.timeTxt).text =
            TimeUtil.getTimeString(item.commitTime ?: "")
        helper.itemView.findViewById<TextView>(R.id.moreCommentBtn).onClick {
            // Opening the detail from here always passes performComment = true and mode 1.
            TeacherEssayDetailActivity.start(
                essay = item,
                performComment = true,
                mode = 1
            )
        }
        // The three comment views are hidden first so a recycled row shows none of the previous
        // item's comments until the loop below fills them.
        if (item.commentCount ?: 0 > 0) {
            helper.itemView.findViewById<LinearLayout>(R.id.commentContainer).visibility =
                View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.comment1Txt).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.comment2Txt).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.comment3Txt).visibility = View.GONE

            // The more button appears only when there are over three comments, since at most three
            // fit in the row.
            if ((item.commentCount ?: 0) > 3) {
                helper.itemView.findViewById<TextView>(R.id.moreCommentBtn).visibility =
                    View.VISIBLE
            } else {
                helper.itemView.findViewById<TextView>(R.id.moreCommentBtn).visibility =
                    View.GONE
            }
            // Each latest comment fills the view at its index; entries past the third map to null
            // and are skipped. The name falls back to realName when nickName is null, and a reply
            // adds the replied-to name, both in grey through HTML.
            item.latestComments?.forEachIndexed { index, comment ->
                val text =
                    "<font color=\"#999999\">${comment.nickName ?: comment.realName}</font>${if (comment.linkCommentUserName == null) "" else "  回复  <font color=\"#999999\">${comment.linkCommentUserName}</font>"}: ${comment.content}"
                val txtView = when (index) {
                    0 -> helper.itemView.findViewById<TextView>(R.id.comment1Txt)
                    1 -> helper.itemView.findViewById<TextView>(R.id.comment2Txt)
                    2 -> helper.itemView.findViewById<TextView>(R.id.comment3Txt)
                    else -> null
                }
                txtView?.visibility = View.VISIBLE
                txtView?.text = Html.fromHtml(text)
            }
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id.commentContainer).visibility = View.GONE
        }
    }

    /**
     * Prefers the nickname and falls back to the student name when it is null.
     */
    open fun getUserName(item: Essay): CharSequence? {
        return if (item.nickname != null) item.nickname else item.studentName
    }

    @SuppressLint("SetTextI18n")
    private fun setLike(helper: BaseViewHolder, item: Essay) {
        // Skips the redraw when the row has been rebound to another item since the request
        // started.
        if (helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).tag !== item) return
        helper.itemView.findViewById<LinearLayout>(R.id.likeBtn).isSelected = item.thumbTime != null
        // Counts of 0 and -1 show the like label resource, and any other value is shown as the
        // number itself.
        if (item.thumbCount == 0 || item.thumbCount == -1) {
            helper.itemView.findViewById<TextView>(R.id.likeTxt).setText(R.string.like)
        } else {
            helper.itemView.findViewById<TextView>(R.id.likeTxt).text = "${item.thumbCount}"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setComment(helper: BaseViewHolder, item: Essay) {
        // The comment button looks selected whenever commentTime is set.
        helper.itemView.findViewById<LinearLayout>(R.id.commentBtn).isSelected =
            item.commentTime != null
        // Null, 0 and -1 all show the fixed comment label, and any other count shows the number.
        if (item.commentCount == null || item.commentCount == 0 || item.commentCount == -1) {
            helper.itemView.findViewById<TextView>(R.id.commentTxt).text = "评论"
        } else {
            helper.itemView.findViewById<TextView>(R.id.commentTxt).text = "${item.commentCount}"
        }

    }
}
