/*
 * Binds review entries, each a log or a summary told apart by its integer type, to rows that show
 * score, comment, push-excellent state, author, avatar, first picture and commit time. Three
 * actions send requests: changing the rating, saving a comment and pushing an entry as excellent.
 * On success the row's labels are refreshed, an OnReview event is posted to the default EventBus
 * and removeItem drops the entry and its draft from the list. On failure a toast is shown and the
 * entry stays. The drafts map keeps typed text per item, while views and showItem track which
 * grade panel is open across rebinds.
 */
package com.lantabex.android.xiyou.teacher;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.greenrobot.eventbus.EventBus;

public class LogsAdapter extends BaseAdapter<LogsAndSummary, BaseViewHolder> {

    /**
     * Grade panels added by panel clicks; each later click hides every one of them except the
     * clicked row's own panel. The list is cleared when the adapter is detached.
     */
    private final ArrayList<View> views = new ArrayList<>();
    /**
     * Item whose grade panel was last opened. A bind shows the panel only when its item is this
     * one, so an open panel follows its entry when rows are recycled.
     */
    private LogsAndSummary showItem;
    /**
     * Typed but unsaved comments by item, so a draft stays with its entry when rows are recycled.
     */
    private final Map<LogsAndSummary, String> drafts = new HashMap<>();

    /**
     * layoutResId is the row layout; it must contain every view id that convert looks up.
     */
    public LogsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Emptying the list releases the panels of a RecyclerView that no longer shows this
        // adapter.
        views.clear();
    }

    @Override
    protected void convert(BaseViewHolder helper, LogsAndSummary item) {
        LikeButton likeButton = helper.getView(R.id.like_button);
        View likeContainer = helper.getView(R.id.like_container);
        TextView likeText = helper.getView(R.id.like_text);
        TextView time = helper.getView(R.id.commitTime);
        MaterialRatingBar materialRatingBar = helper.getView(R.id.rating);
        // The previous bind's listener is removed before the bar is set from this item, so setting
        // the rating cannot send a mark for another entry. The new listener is attached further
        // down.
        materialRatingBar.setOnRatingChangeListener(null);
        // An entry counts as unreviewed only when it has no score and no non-blank comment. For
        // example, a null score with comment "  " shows unreview_1 and a rating of 0.
        if (item.getScore() == null && StringUtils.isTrimEmpty(item.getComment())) {
            helper.setText(R.id.review_content, "")
                    .setProgress(R.id.rating, 0)
                    .setText(R.id.review_text, R.string.unreview_1)
                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.text_light_1))
                    .setImageResource(R.id.review_img, R.drawable.ic_review);
        } else {
            helper.setText(R.id.review_content, StringUtils.isTrimEmpty(item.getComment()) ? "" : item.getComment().replace('\u0018', '\n'))
                    .setProgress(R.id.rating, item.getScore() == null ? 0 : item.getScore())
                    .setText(R.id.review_text, R.string.graded)
                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.color_tab_text_selected))
                    .setImageResource(R.id.review_img, R.drawable.ic_reviewed);
        }
        // The flag given to this helper's setGone means visible. The comment block shows only for
        // a non-blank comment, and comment_label shows otherwise.
        if (StringUtils.isTrimEmpty(item.getComment())) {
            helper.setGone(R.id.review_content_container, false);
            helper.setGone(R.id.comment_label, true);
        } else {
            helper.setGone(R.id.review_content_container, true);
            helper.setGone(R.id.comment_label, false);
        }
        EditText commentEdit = helper.getView(R.id.commentNew);
        // The tag names the item the row shows now. Each bind adds another watcher to the same
        // EditText, and none is removed, so a recycled row builds up watchers; only the one of the
        // item shown stores the text as that item's draft.
        commentEdit.setTag(R.id.view_tag, item);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (commentEdit.getTag(R.id.view_tag) == item) drafts.put(item, s.toString());
            }
        });
        // A rating change sends the new score at once, with a null comment. intType 1 goes to
        // logMark and every other type goes to summaryMark. The float rating is truncated by the
        // int cast, so 3.5 sends 3.
        materialRatingBar.setOnRatingChangeListener((ratingBar, rating) -> {
            if (item.getIntType() == 1) {
                Si.getInstance().service.logMark((long) item.getId(), (int) rating, null).enqueue(new ResultCallback() {
                    @Override
                    public void onResponse(Result result) {
                        // The score is stored only after the server accepts it. The label check
                        // then repeats the bind rule with the new score.
                        item.setScore((int) rating);
                        if (item.getScore() == null && StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setText(R.id.review_text, R.string.unreview_1)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.text_light_1))
                                    .setImageResource(R.id.review_img, R.drawable.ic_review);
                        } else {
                            helper.setText(R.id.review_text, R.string.graded)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.color_tab_text_selected))
                                    .setImageResource(R.id.review_img, R.drawable.ic_reviewed);
                        }
                        // Subscribers on the default EventBus are told of the review before the
                        // entry leaves the list.
                        EventBus.getDefault().post(new OnReview());
                        // The item is looked up when the response arrives, because its row may
                        // have moved, been recycled or left the list since.
                        removeItem(item);
                    }

                    @Override
                    public void onFailure(int i, @NonNull String msg) {
                        // On failure the item's score is unchanged and the entry stays in the
                        // list.
                        ToastUtils.showShort(msg);
                    }
                });
            } else {
                // Every type other than 1 is marked as a summary here, while the push-excellent
                // path below acts only on types 1 and 2.
                Si.getInstance().service.summaryMark((long) item.getId(), (int) rating, null).enqueue(new ResultCallback() {
                    @Override
                    public void onResponse(Result result) {
                        item.setScore((int) rating);
                        if (item.getScore() == null && StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setText(R.id.review_text, R.string.unreview_1)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.text_light_1))
                                    .setImageResource(R.id.review_img, R.drawable.ic_review);
                        } else {
                            helper.setText(R.id.review_text, R.string.graded)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.color_tab_text_selected))
                                    .setImageResource(R.id.review_img, R.drawable.ic_reviewed);
                        }
                        EventBus.getDefault().post(new OnReview());
                        // As in the log branch, the entry is found by value when the response
                        // arrives, not by the row's old position.
                        removeItem(item);
                    }

                    @Override
                    public void onFailure(int i, @NonNull String msg) {
                        ToastUtils.showShort(msg);
                    }
                });
            }
        });
        // Restores the item's draft; the watcher above stores this same text, which leaves it
        // unchanged.
        commentEdit.setText(drafts.get(item));
        // Saving sends the comment together with the bar's current rating cast to int, so a save
        // also resends the score; an empty bar sends 0.
        helper.getView(R.id.saveComment).setOnClickListener(v -> {
            String finalComment = commentEdit.getText().toString();
            int score = (int) ((MaterialRatingBar) helper.getView(R.id.rating)).getRating();
            // Blank or whitespace-only text is rejected with a toast before any request is made.
            if (StringUtils.isTrimEmpty(finalComment)) {
                ToastUtils.showShort("请输入评语!");
                return;
            }
            // The typed comment stays in the field until the save succeeds; the entry then leaves
            // the list with its draft.
            if (item.getIntType() == 1) {
                Si.getInstance().service.logMark((long) item.getId(), score, finalComment).enqueue(new ResultCallback() {
                    @Override
                    public void onResponse(Result result) {
                        // The new text is appended to what the row already shows, with a newline
                        // only when the item had a comment. For example, "Good" followed by a save
                        // of "Neat" shows "Good\nNeat".
                        String separator = item.getComment() == null ? "" : "\n";
                        helper.setText(R.id.review_content, ((TextView) helper.getView(R.id.review_content)).getText() + separator + finalComment);
                        // The stored comment is the old one with the new text appended directly,
                        // and a null old comment counts as empty. For example, null followed by
                        // "Neat" gives "Neat".
                        item.setComment((item.getComment() == null ? "" : item.getComment()) + finalComment);
                        // Visibility and label are recomputed from the updated comment with the
                        // same rules as the bind, just before the entry is removed.
                        if (StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setGone(R.id.review_content_container, false);
                            helper.setGone(R.id.comment_label, true);
                        } else {
                            helper.setGone(R.id.review_content_container, true);
                            helper.setGone(R.id.comment_label, false);
                        }
                        if (item.getScore() == null && StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setText(R.id.review_text, R.string.unreview_1)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.text_light_1))
                                    .setImageResource(R.id.review_img, R.drawable.ic_review);
                        } else {
                            helper.setText(R.id.review_text, R.string.graded)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.color_tab_text_selected))
                                    .setImageResource(R.id.review_img, R.drawable.ic_reviewed);
                        }
                        EventBus.getDefault().post(new OnReview());
                        removeItem(item);
                    }

                    @Override
                    public void onFailure(int i, @NonNull String msg) {
                        ToastUtils.showShort(msg);
                    }
                });
            } else {
                // Summary counterpart of the log save; it sends the same score and comment to
                // summaryMark.
                Si.getInstance().service.summaryMark((long) item.getId(), score, finalComment).enqueue(new ResultCallback() {
                    @Override
                    public void onResponse(Result result) {
                        // Same append rules as the log branch: a newline is added for display
                        // only, and the stored text is joined directly.
                        String separator = item.getComment() == null ? "" : "\n";
                        helper.setText(R.id.review_content, ((TextView) helper.getView(R.id.review_content)).getText() + separator + finalComment);
                        item.setComment((item.getComment() == null ? "" : item.getComment()) + finalComment);
                        if (StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setGone(R.id.review_content_container, false);
                            helper.setGone(R.id.comment_label, true);
                        } else {
                            helper.setGone(R.id.review_content_container, true);
                            helper.setGone(R.id.comment_label, false);
                        }
                        if (item.getScore() == null && StringUtils.isTrimEmpty(item.getComment())) {
                            helper.setText(R.id.review_text, R.string.unreview_1)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.text_light_1))
                                    .setImageResource(R.id.review_img, R.drawable.ic_review);
                        } else {
                            helper.setText(R.id.review_text, R.string.graded)
                                    .setTextColor(R.id.review_text, getRecyclerView().getResources().getColor(R.color.color_tab_text_selected))
                                    .setImageResource(R.id.review_img, R.drawable.ic_reviewed);
                        }
                        EventBus.getDefault().post(new OnReview());
                        removeItem(item);
                    }

                    @Override
                    public void onFailure(int i, @NonNull String msg) {
                        ToastUtils.showShort(msg);
                    }
                });
            }
        });
        // Tapping the container clicks the LikeButton and disables the container for 600 ms, which
        // blocks fast repeat taps.
        helper.setOnClickListener(R.id.like_container, v -> {
            likeButton.performClick();
            likeContainer.setEnabled(false);
            likeContainer.postDelayed(() -> likeContainer.setEnabled(true), 600);
        });
        // liked fires when the button turns on. The button is disabled at once so it cannot be
        // toggled back, which leaves unLiked with nothing to do.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likeText(helper, likeText);
                likeButton.setEnabled(false);
                // Only types 1 and 2 send a request. For any other type the label changes and the
                // button stays disabled, with no call made.
                if (item.getIntType() == 1) {
                    Si.getInstance().service.pushExcellentLog((long) item.getId(), 1).enqueue(new ResultCallback<Integer>() {

                        @Override
                        public void onResponse(Result<Integer> result) {
                            // The thumb time is recorded as the current epoch milliseconds,
                            // written as a decimal string.
                            item.setThumbTime(System.currentTimeMillis() + "");
                            EventBus.getDefault().post(new OnReview());
                            removeItem(item);
                        }

                        @Override
                        public void onFailure(int i, @NonNull String msg) {
                            // On failure the button is turned off and enabled again, so the push
                            // can be retried.
                            ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("推优"));
                            unLike(helper, likeButton, likeText);
                        }
                    });
                } else if (item.getIntType() == 2) {
                    Si.getInstance().service.pushExcellentSummary((long) item.getId(), 1).enqueue(new ResultCallback<Integer>() {

                        @Override
                        public void onResponse(Result<Integer> result) {
                            item.setThumbTime(System.currentTimeMillis() + "");
                            EventBus.getDefault().post(new OnReview());
                            removeItem(item);
                        }

                        @Override
                        public void onFailure(int i, @NonNull String msg) {
                            ToastUtils.showShort(MessageUtil.getNetworkErrorMessage("推优"));
                            unLike(helper, likeButton, likeText);
                        }
                    });
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {

            }
        });
        // An excellent flag of 1 shows the pushed look with the button disabled. Any other value
        // shows the unpushed look with the button enabled.
        if (item.getExcellent() == 1) {
            liked(helper, likeButton, likeText);
        } else {
            unLike(helper, likeButton, likeText);
        }
        View gradeContainer = helper.getView(R.id.review_grade_container);
        // The panel is reset on every bind, because a recycled holder may still show the panel it
        // opened for another item.
        if (showItem != item) gradeContainer.setVisibility(View.GONE);
        else gradeContainer.setVisibility(View.VISIBLE);
        // Only one grade panel is open at a time; hide the others before toggling this one.
        helper.setOnClickListener(R.id.review_container, v -> {
            // The same panel can appear in views more than once, since each click adds it again,
            // and the list can also hold panels of recycled rows. Every entry that is not this
            // row's panel is hidden.
            for (View view : views) {
                if (helper.getView(R.id.review_grade_container) != view) view.setVisibility(View.GONE);
            }
            // The click toggles the panel: a hidden panel opens and its item becomes showItem, and
            // an open panel closes.
            boolean needVisible = gradeContainer.getVisibility() == View.GONE;
            helper.setGone(R.id.review_grade_container, needVisible);
            if (needVisible) showItem = item;
            views.add(helper.getView(R.id.review_grade_container));
        });
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.content, item.getContent());
        // The avatar URL is Si.baseUrl joined directly to the icon path, and ic_avatar shows while
        // the image loads.
        Glide.with(helper.itemView)
                .load(Si.baseUrl + item.getIcon())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_avatar)
                        .circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into((ImageView) helper.getView(R.id.icon));
        // The student name is shown when the nickname is null.
        helper.setText(R.id.author, item.getNickname() != null ? item.getNickname() : item.getStudentName());
        // Only the first picture is loaded, and an empty array hides the image block. getPicUrls
        // must not return null, because its length is read.
        if (item.getPicUrls().length > 0) {
            helper.setGone(R.id.img_container, true);
            Glide.with(helper.itemView)
                    .load(UrlUtil.getImageUrl(item.getPicUrls()[0]))
                    .apply(new RequestOptions()
                            .placeholder(R.color.text_light))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into((ImageView) helper.getView(R.id.img));
        } else helper.setGone(R.id.img_container, false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String timeString = TimeUtil.getTimeString(item.getCommitTime());
                time.setText(timeString);
                if (timeString.contains("前")) {
                    time.postDelayed(this, 1000);
                }
            }
        };
        time.setText(TimeUtil.getTimeString(item.getCommitTime()));
        // Tapping the row opens SelectionDetailActivity with the item stored as a Serializable
        // extra under "selection".
        helper.getView(R.id.container).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selection", item);
            ActivityUtils.startActivity(bundle, SelectionDetailActivity.class);
        });
    }

    /**
     * Finds the item by indexOf, which uses equals, at the time of the call. If the item is no
     * longer in the data nothing happens, so a late second response for an entry already removed
     * is ignored. The draft is dropped only when the item is found.
     */
    private void removeItem(LogsAndSummary item) {
        int index = getData().indexOf(item);
        if (index >= 0) {
            drafts.remove(item);
            remove(index);
        }
    }

    /**
     * Shows the pushed label and colour and locks the button, so a pushed entry cannot be pushed
     * again.
     */
    private void liked(BaseViewHolder helper, LikeButton likeButton, TextView textView) {
        likeText(helper, textView);
        likeButton.setLiked(true);
        likeButton.setEnabled(false);
    }

    /**
     * Restores the unpushed label and colour and unlocks the button.
     */
    private void unLike(BaseViewHolder helper, LikeButton likeButton, TextView textView) {
        likeButton.setLiked(false);
        unlikeText(helper, textView);
        likeButton.setEnabled(true);
    }

    /**
     * Label and grey colour for an entry that has not been pushed.
     */
    private void unlikeText(BaseViewHolder helper, TextView textView) {
        helper.setText(R.id.like_text, R.string.excellent);
        textView.setTextColor(textView.getResources().getColor(R.color.text_light_1));
    }

    /**
     * Label and highlight colour for an entry that has been pushed.
     */
    private void likeText(BaseViewHolder helper, TextView textView) {
        helper.setText(R.id.like_text, R.string.push_excellent);
        textView.setTextColor(textView.getResources().getColor(R.color.color_tab_text_selected));
    }
}
