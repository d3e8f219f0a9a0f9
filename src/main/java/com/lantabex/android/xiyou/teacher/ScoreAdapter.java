/*
 * Binds score rows (name, node title, student number and avatar) and updates a row in place when a
 * Score event arrives on the EventBus. The adapter registers with the bus when created and
 * unregisters when detached from its RecyclerView.
 */
package com.lantabex.android.xiyou.teacher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreAdapter extends BaseAdapter<Score, BaseViewHolder> {
    public ScoreAdapter(int layoutResId) {
        super(layoutResId);
        // Because registration happens in the constructor, events can arrive as soon as the
        // adapter exists, even before it is bound.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScore(Score score) {
        for (int i = 0; i < getData().size(); i++) {
            Score o = getData().get(i);
            if (score.getTaskId() == o.getTaskId() && score.getStudentId().equals(o.getStudentId()) && score.getVersion().equals(o.getVersion())) {
                o.setRoleScore(score.getRoleScore());
                o.setScore(score.getScore());
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Score item) {
        helper.setText(R.id.name, item.getRealName())
                .setText(R.id.nodeTitle, item.getNodeTitle())
                .setText(R.id.studentNum, item.getStudentNum())
                .setGone(R.id.arrow, true);
        // The avatar URL is Si.baseUrl followed by the item's icon path; the placeholder shows
        // while the image loads, and circleCrop trims the image to a circle.
        Glide.with(helper.itemView).load(Si.baseUrl + item.getIcon())
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(helper.<ImageView>getView(R.id.icon));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The isRegistered check stops a second detach from unregistering twice; after this, no
        // more Score events reach the adapter.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
