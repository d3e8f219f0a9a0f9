/*
 * Binds rows of students who have not yet submitted. Each row shows name, node title, student
 * number and avatar, plus a remind button. The button sends a one-student reminder through one of
 * two endpoints, chosen by the public `mode` field when it is clicked. A `true` result shows a
 * success toast, and `false` shows the notice that a student can be reminded only once per 24
 * hours.
 */
package com.lantabex.android.xiyou.teacher;

import androidx.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

public class UncommitStudentAdapter extends BaseAdapter<Student, BaseViewHolder> {

    public UncommitStudentAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Set by the owning screen: 1 routes reminders to `oneRemindLog`, any other value (including
     * the default 0) to `oneRemindSummary`. Because it is read at click time, changing it affects
     * rows already on screen.
     */
    public int mode;

    @Override
    protected void convert(BaseViewHolder helper, final Student item) {
        helper.setText(R.id.name, item.getStudentName())
                .setText(R.id.class_name, item.getNodeTitle())
                .setText(R.id.stu_no, item.getSid())
                .setGone(R.id.remind, true);
        // The listener is set again on every bind because views are recycled. Each bind captures
        // the current row's `Student`, so a reused view reminds the right student.
        helper.getView(R.id.remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    Si.getInstance().service.oneRemindLog(new OneRemindRequest(item.getTaskName(), item.getStudentId(), item.getTaskId())).enqueue(new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Result<Boolean> result) {
                            // `getData()` is unboxed here, so the reply is expected to carry a
                            // non-null Boolean; `false` means the server declined because of the
                            // 24-hour limit.
                            if (result.getData()) {
                                ToastUtils.showShort("提醒成功!");
                            } else {
                                ToastUtils.showShort("24小时内只能提醒一次!");
                            }
                        }

                        @Override
                        public void onFailure(int code, @NonNull String msg) {
                            ToastUtils.showShort(msg);
                        }
                    });
                } else {
                    Si.getInstance().service.oneRemindSummary(new OneRemindRequest(item.getTaskName(), item.getStudentId(), item.getTaskId())).enqueue(new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Result<Boolean> result) {
                            if (result.getData()) {
                                ToastUtils.showShort("提醒成功!");
                            } else {
                                ToastUtils.showShort("24小时内只能提醒一次!");
                            }
                        }

                        @Override
                        public void onFailure(int code, @NonNull String msg) {
                            ToastUtils.showShort(msg);
                        }
                    });
                }
            }
        });
        // The avatar URL is the service base URL followed by the icon path, for example base +
        // "/a.png". Glide crops it to a circle and cross-fades it in over the placeholder avatar.
        Glide.with(helper.itemView).load(Si.baseUrl + item.getIcon()).apply(new RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) helper.getView(R.id.avatar));
    }
}
