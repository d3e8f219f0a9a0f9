/*
 * Binds each Selection, a journal or summary entry told apart by typeInt 1 or 2, into a list row
 * with title, author avatar, text, first picture, like and comment counts, and a share button. A
 * like or comment count of -1 means not yet loaded; convert fetches it and caches it on the item,
 * so later binds reuse it. Because rows are recycled while requests are still running, convert
 * tags the row's itemView with its item, and each callback checks isBound before drawing. Liking
 * changes the count on the item first and rolls it back if the request fails, and setLike redraws
 * the button and number from thumbTime and likeCount.
 */
package com.lantabex.android.xiyou.teacher;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lantabex.android.xiyou.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.jalsatix.android.Si;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends BaseAdapter<Selection, BaseViewHolder> {
    /**
     * Holds the commit-time view of the row bound most recently; each convert call overwrites it.
     */
    private TextView time;

    public SelectionAdapter(int selection_item) {
        super(selection_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Selection item) {
        // Sharing first asks the service for a link to the entry, and only then opens the share
        // panel with that link.
        helper.getView(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressBarUtil.show((Activity) helper.itemView.getContext());
                String type = "";
                // typeInt 1 is sent as "journal" and 2 as "summary"; any other value sends an
                // empty type.
                if (item.getTypeInt() == 1) {
                    type = "journal";
                } else if (item.getTypeInt() == 2) {
                    type = "summary";
                }
                Si.getInstance().service.share(item.getId() + "", type).enqueue(new ResultCallback<String>() {
                    @Override
                    public void onResponse(Result<String> result) {
                        ProgressBarUtil.dismiss((Activity) helper.itemView.getContext());
                        UMWeb web = new UMWeb(result.getData());
                        web.setTitle(item.getTitle());
                        web.setThumb(new UMImage(helper.itemView.getContext(), R.drawable.ic_sm1));
                        if (!StringUtils.isTrimEmpty(item.getContent())) {
                            // The share description is the content cut to at most 15 characters,
                            // so a 40-character text keeps its first 15 and a 10-character one
                            // stays whole.
                            int len = item.getContent().length() < 15 ? item.getContent().length() : 15;
                            web.setDescription(item.getContent().substring(0, len));
                        } else {
                            web.setDescription("习柚精选");
                        }
                        new ShareAction((Activity) helper.itemView.getContext())
                                .withMedia(web)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        ToastUtils.showShort("分享完成");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        ToastUtils.showShort(throwable.getLocalizedMessage());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                })
                                .open();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showShort(message);
                        ProgressBarUtil.dismiss((Activity) helper.itemView.getContext());
                    }
                });
            }
        });

        final View likeContainer = helper.getView(R.id.like_container);
        final LikeButton like = helper.getView(R.id.like);
        time = helper.getView(R.id.commitTime);
        // This tag is what isBound compares against, so it must be set before any request below
        // can answer.
        helper.itemView.setTag(R.id.view_tag, item);

        // Draws from cached values first, so a recycled row never shows the previous item's like
        // state while the count loads.
        setLike(helper, item);
        if (item.getLikeCount() == -1) {
            // The fetched count is stored on the item even if the row now shows another item, so
            // the next bind of this item skips the request.
            Si.getInstance().service.countLike(item.getTypeInt(), item.getId()).enqueue(new ResultCallback<Integer>() {
                @Override
                public void onResponse(Result<Integer> result) {
                    item.setLikeCount(result.getData());
                    if (isBound(helper, item)) {
                        setLike(helper, item);
                    }
                }

                @Override
                public void onFailure(int code, @NonNull String message) {

                }
            });
        }

        if (item.getCommentCount() == -1) {
            // Asks for a single comment only to read totalRows, the item's full comment count.
            Si.getInstance().service.listComment(item.getTypeInt(), item.getId(), 1, 1).enqueue(new ResultCallback<List<Comment>>() {
                @Override
                public void onResponse(Result<List<Comment>> result) {
                    item.setCommentCount(result.getTotalRows());
                    if (isBound(helper, item)) {
                        helper.setText(R.id.review_text, result.getTotalRows() + "");
                    }
                }

                @Override
                public void onFailure(int code, @NonNull String message) {

                }
            });
        }

        helper.setOnClickListener(R.id.like_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the container toggles the like button; the container is then
                // disabled for 600 ms so a quick second tap cannot send a second request.
                like.performClick();
                likeContainer.setEnabled(false);
                likeContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeContainer.setEnabled(true);
                    }
                }, 600);
            }
        });

        like.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The count rises before the request is sent; a failure subtracts the one again
                // and redraws, so the shown number returns to its earlier value.
                item.setLikeCount(item.getLikeCount() + 1);
                Si.getInstance().service.like(item.getTypeInt(), item.getId(), item.getStudentId()).enqueue(new ResultCallback<Void>() {
                    @Override
                    public void onResponse(Result<Void> result) {
                        // A non-blank thumbTime is what setLike reads as liked; the current time
                        // in milliseconds is used because any non-blank value counts.
                        item.setThumbTime("" + System.currentTimeMillis());
                        if (isBound(helper, item)) {
                            setLike(helper, item);
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull String message) {
                        item.setLikeCount(item.getLikeCount() - 1);
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("点赞"));
                        if (isBound(helper, item)) {
                            setLike(helper, item);
                        }
                    }
                });

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                item.setLikeCount(item.getLikeCount() - 1);
                Si.getInstance().service.unlike(item.getTypeInt(), item.getId()).enqueue(new ResultCallback<Void>() {
                    @Override
                    public void onResponse(Result<Void> result) {
                        // Clearing thumbTime makes setLike draw the button as not liked.
                        item.setThumbTime(null);
                        if (isBound(helper, item)) {
                            setLike(helper, item);
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull String message) {
                        item.setLikeCount(item.getLikeCount() + 1);
                        ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("取消点赞"));
                        if (isBound(helper, item)) {
                            setLike(helper, item);
                        }
                    }
                });
            }
        });

        // The "hot" flag is set true only for adapter position 1 and false for every other
        // position, so a recycled row never keeps the earlier state.
        if (helper.getAdapterPosition() == 1) {
            helper.setGone(R.id.hot, true);
        } else {
            helper.setGone(R.id.hot, false);
        }

        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.content, item.getContent());
        Glide.with(helper.itemView)
                .load(Si.baseUrl + item.getIcon())
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into((ImageView) helper.getView(R.id.thumb));

        helper.setText(R.id.author, item.getNickname() != null ? item.getNickname() : item.getStudentName());
        // A count still loading (-1) shows as "0" until the request above fills it in.
        helper.setText(R.id.review_text, item.getCommentCount() == -1 ? "0" : item.getCommentCount() + "");
        helper.setText(R.id.tag, item.getTypeInt() == 1 ? R.string.log : R.string.summary);
        helper.setText(R.id.type1, item.getTypeInt() == 1 ? R.string.log : R.string.summary);
        // With pictures, the first is shown as a thumbnail and the type label is hidden; without
        // any, the image area is hidden and the type label shown.
        if (item.getPicUrls().length > 0) {
            helper.setGone(R.id.img_container, true);
            helper.setGone(R.id.type1, false);
            Glide.with(helper.itemView)
                    .load(UrlUtil.getImageUrl(item.getPicUrls()[0]))
                    .apply(new RequestOptions().placeholder(R.color.text_light))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into((ImageView) helper.getView(R.id.img));
            // Every picture URL is passed to the preview, which opens at index 0, the thumbnail's
            // picture.
            final List<LocalMedia> pics = new ArrayList<>();
            for (String s : item.getPicUrls()) {
                pics.add(new LocalMedia(UrlUtil.getImageUrl(s), 0, PictureMimeType.ofImage(), ".JPEG"));
            }
            helper.itemView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureSelector.create((Activity) helper.itemView.getContext())
                            .externalPicturePreview(0, pics);
                }
            });
        } else {
            helper.setGone(R.id.img_container, false);
            helper.setGone(R.id.type1, true);
        }
        Runnable r =
                new Runnable() {
                    @Override
                    public void run() {
                        String time1 = TimeUtil.getTimeString(item.getCommitTime());
                        time.setText(time1);
                        if (time1.contains("前")) {
                            time.postDelayed(this, 1000);
                        }
                    }
                };

        time.removeCallbacks((Runnable) time.getTag(R.id.view_tag));
        String timeString = TimeUtil.getTimeString(item.getCommitTime());
        time.setText(timeString);
    }

    /**
     * Whether the row still shows this item; a late answer for an item whose row was reused for
     * another is not drawn.
     */
    private boolean isBound(BaseViewHolder helper, Selection item) {
        return helper.itemView.getTag(R.id.view_tag) == item;
    }

    /**
     * Redraws the like button and number from the item alone, so it gives the same result however
     * often a callback calls it.
     */
    private void setLike(BaseViewHolder helper, Selection item) {
        TextView likeNumber = helper.getView(R.id.like_number);
        LikeButton like = helper.getView(R.id.like);
        if (StringUtils.isTrimEmpty(item.getThumbTime())) {
            like.setLiked(false);
            likeNumber.setTextColor(likeNumber.getResources().getColor(R.color.text_light_1));
        } else {
            like.setLiked(true);
            likeNumber.setTextColor(likeNumber.getResources().getColor(R.color.color_tab_text_selected));
        }

        // Both zero and the -1 "not loaded" value show the "like" label instead of a number.
        if (item.getLikeCount() == 0 || item.getLikeCount() == -1) {
            helper.setText(R.id.like_number, R.string.like);
        } else {
            helper.setText(R.id.like_number, item.getLikeCount() + "");
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (time != null) {
            time.removeCallbacks((Runnable) time.getTag(R.id.view_tag));
        }
    }
}
