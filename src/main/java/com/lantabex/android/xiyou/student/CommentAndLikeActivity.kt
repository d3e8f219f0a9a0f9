/*
 * Shows a paged list of likes and comments on the student's posts and opens the related essay when
 * a row is tapped. onCreate binds CommentAndLikeAdapter to the RecyclerView and hands both, with
 * the refresh layout, to StudentPageUtil. Its load listener requests each page by pageUtil's
 * current pageNo. A row tap fetches the full essay and starts StudentEssayDetailActivity. Two
 * fire-and-forget calls also mark recent likes and comments as read each time the screen is
 * created.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.BaseAdapter
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.TimeUtil
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentEssayDetailActivity
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.activity_comment_and_like.*
import kotlinx.android.synthetic.main.layout_comment_and_like_item.view.*

class CommentAndLikeActivity : BaseActivity() {

    // Holds paging state; the load listener reads pageNo from it with a non-null assertion.
    var pageUtil: StudentPageUtil<CommentAndLike>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_and_like)

        StudentActionBarHelper.init(mThis, "评论点赞")

        val adapter = CommentAndLikeAdapter()
        recyclerView.layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(recyclerView)

        val onLoadListener=object : StudentPageUtil.OnLoadListener<CommentAndLike> {
            override fun onLoad(
                refresh: Boolean,
                resultCallback: ResultCallback<List<CommentAndLike>>
            ) {
                // Requests the page at pageUtil's current pageNo, and the response goes straight
                // to the callback that StudentPageUtil supplies.
                Si.service.thumbUpAndCommentList(pageUtil!!.pageNo, 48)
                    .enqueue(resultCallback)
            }
        }

        pageUtil = StudentPageUtil(
            onLoadListener,
            refreshLayout,
            recyclerView,
            adapter
        )

        // Looks up the essay by the row's refId and type. Both are passed as null when the item is
        // missing.
        adapter.setOnSingleItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            Si.service.selectionDetail(item?.refId, item?.type?.toString())
                .enqueue(object : ResultCallback<Essay>() {
                    override fun onResponse(result: Result<Essay>) {
                        val data = result.data
                        // A response without data opens nothing and shows no message.
                        if (data != null) {
                            // When the server leaves pluginKey null or empty, the row's
                            // typeToPluginKey is used, or an empty string if that is null.
                            if (data.pluginKey.isNullOrEmpty()) data.pluginKey =
                                item?.typeToPluginKey ?: ""
                            StudentEssayDetailActivity.start(data)
                        }
                    }

                    // On failure, only the server message is toasted.
                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                    }
                })
        }

        // Mark recent likes and comments as read; the results are ignored
        Si.service.userReadRecentListThumbup().enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
            }

            override fun onFailure(code: Int, msg: String) {
            }
        })

        Si.service.userReadRecentListComment().enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
            }

            override fun onFailure(code: Int, msg: String) {
            }
        })
    }

    // Fills one row with a thumbnail or title, the avatar, the name, the text and the time.
    class CommentAndLikeAdapter :
        BaseAdapter<CommentAndLike, BaseViewHolder>(R.layout.layout_comment_and_like_item) {
        override fun convert(helper: BaseViewHolder, item: CommentAndLike) {
            // Each s field wins when it is non-null, otherwise its j counterpart is used. The
            // title and the images are chosen independently.
            val title = item.sTitle ?: item.jTitle
            val imgs = item.sPicUrls ?: item.jPicUrls
            // Without image text, the title is shown instead of the thumbnail. With an image, the
            // title text is not set here.
            if (imgs.isTrimEmpty()) {
                helper.itemView.title_img.visibility = View.GONE
                helper.itemView.title_txt.text = title
            } else {
                helper.itemView.title_img.visibility = View.VISIBLE
                // Strips quotes, brackets and backslashes from an array-like string and keeps the
                // first comma-separated entry, so ["a.jpg","b.jpg"] becomes a.jpg. split always
                // returns at least one element, so get(0) does not throw.
                imgs?.replace("\"", "")?.replace("[", "")?.replace("]", "")?.replace("\\", "")
                    ?.split(",")?.get(0)?.let {
                        Glide.with(helper.itemView.context)
                            .load(UrlUtil.getImageUrl(it))
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.bg_ph)
                                    .transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(5f)))
                            )
                            .transition(DrawableTransitionOptions().crossFade())
                            .into(helper.itemView.title_img)
                    }
            }

            // A null icon is passed to UrlUtil as an empty string, and the placeholder shows until
            // a load succeeds.
            Glide.with(helper.itemView.context)
                .load(UrlUtil.getImageUrl(item.icon ?: ""))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(helper.itemView.avatar)

            // nickName is shown unless it is blank; otherwise realName is shown.
            helper.itemView.name.text = if (!item.nickName.isTrimEmpty()) item.nickName else item.realName

            // A row without a commentId is treated as a like.
            if (item.commentId == null) {
                helper.itemView.content.text = "赞了你"
            } else
                helper.itemView.content.text = item.content

            // commentTime is preferred over createTime; if both are null, TimeUtil receives an
            // empty string.
            helper.itemView.time.text = TimeUtil.getTimeString(
                (item.commentTime ?: item.createTime)?.toString() ?: ""
            )
        }
    }
}
