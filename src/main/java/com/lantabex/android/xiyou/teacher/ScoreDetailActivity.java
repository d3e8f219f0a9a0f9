/*
 * Shows one student's score record for a task, split by grading role, and lets the current user
 * grade the roles they hold or send a reminder for an ungraded one. onCreate reads the Score
 * passed in the intent, reloads the current copy from the service and hands it to bind. bind
 * fetches the user's info, then rebuilds the container with one row per role plus a total row.
 * Ungraded rows become inputs, either a picker of 100 down to 1 or a star bar depending on the
 * role's way, and the chosen value goes through noticeConfirm. After a successful submit,
 * noticeConfirm reloads the record, posts it on the default EventBus and calls bind again, which
 * is why bind clears the container first.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvavio.android.app.model.Result;
import com.bigkoo.pickerview.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScoreDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_deatil);
        ActionBarUtil.init(this, R.string.score_detail);

        // The screen needs a Score from the intent under the key "score"; a missing extra or one
        // of another type closes the activity before any request is made.
        Serializable extra = getIntent().getSerializableExtra("score");
        if (!(extra instanceof Score)) {
            finish();
            return;
        }

        Score score = (Score) extra;
        ProgressBarUtil.show(this);
        // The intent's copy may be stale, so the record is reloaded by task, student and version,
        // and only the first returned entry is used.
        Si.getInstance().service.listScores(score.getTaskId(), 1, 1, score.getStudentId(), score.getVersion(), null).enqueue(new ResultCallback<List<Score>>() {
            @Override
            public void onResponse(Result<List<Score>> result) {
                ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                // An empty list leaves the screen without rows; the progress bar is still
                // dismissed, so the user sees an empty page rather than a spinner.
                Score latest = result.getData().size() > 0 ? result.getData().get(0) : null;
                if (latest != null) {
                    bind(latest);
                }
            }

            @Override
            public void onFailure(int code, @NonNull String message) {
                ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * Needs the current user's role ids to decide which ungraded rows this user may grade, so
     * every row is built only inside the user-info callback.
     */
    private void bind(Score score) {
        Si.getInstance().service.userInfoOld(null).enqueue(new ResultCallback() {
            @Override
            public void onResponse(Result result) {
                ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                LinearLayout container = findViewById(R.id.container);
                // bind also runs after each successful grading, so old rows are removed first;
                // otherwise every role would appear twice.
                container.removeAllViews();
                for (int i = 0; i < score.getRoleScore().size(); i++) {
                    View itemView = LayoutInflater.from(ScoreDetailActivity.this)
                            .inflate(R.layout.layout_score_role_item, null);

                    TextView role = itemView.findViewById(R.id.role);
                    TextView scoreTxt = itemView.findViewById(R.id.score);
                    RatingBar rating = itemView.findViewById(R.id.rating);

                    Score.Role role1 = score.getRoleScore().get(i);
                    role.setText(role1.getRoleName());
                    // A null score means the role has not graded yet, and the row becomes a
                    // reminder link, a grading input or the plain "未评分" label.
                    if (role1.getScore() == null) {
                        scoreTxt.setText("未评分");
                        // Role id 6 gets a reminder link instead of a grading input, whatever
                        // roles the current user holds.
                        if (role1.getRoleId() == 6) {
                            scoreTxt.setText("提醒上传成绩");
                            scoreTxt.setTextColor(getResources().getColor(R.color.color_tab_text_selected));
                            scoreTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreDetailActivity.this);
                                    View view = View.inflate(ScoreDetailActivity.this, R.layout.layout_send_ways, null);
                                    CheckBox sms = view.findViewById(R.id.sms);
                                    CheckBox email = view.findViewById(R.id.email);
                                    CheckBox wx = view.findViewById(R.id.wx);
                                    builder.setView(view);
                                    builder.setTitle(R.string.select_inspect_notify_way);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The channel list always starts with "MAIL_" and
                                            // gains one comma-separated entry per ticked box; with
                                            // SMS and WeChat ticked it is "MAIL_,SMS_,WECHAT_".
                                            String type = "MAIL_";
                                            if (sms.isChecked()) {
                                                type += ",SMS_";
                                            }
                                            if (email.isChecked()) {
                                                type += ",EMAIL_";
                                            }
                                            if (wx.isChecked()) {
                                                type += ",WECHAT_";
                                            }
                                            Si.getInstance().service.remind(score.getStudentId(), score.getTaskId(), type).enqueue(new ResultCallback() {
                                                @Override
                                                public void onResponse(Result result) {
                                                    ToastUtils.showShort("提醒成功!");
                                                }

                                                @Override
                                                public void onFailure(int code, @NonNull String message) {
                                                    ToastUtils.showShort(message);
                                                }
                                            });
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                }
                            });
                        } else if (result.getUser().getRoleIdList().contains(role1.getRoleId())) {
                            scoreTxt.setText("请打分");
                            scoreTxt.setTextColor(getResources().getColor(R.color.color_tab_text_selected));
                            // Index 0 holds "100" and index 99 holds "1", so the picker's selected
                            // index maps straight to a score string.
                            List<String> scores = new ArrayList<>();
                            for (int score = 100; score > 0; score--) {
                                scores.add("" + score);
                            }

                            // Way 1 means grading by number through the picker; any other way uses
                            // the star bar.
                            if (role1.getWay() == 1) {
                                scoreTxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        OptionsPickerView options = new OptionsPickerView.Builder(ScoreDetailActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                // The picked string is written into the row first
                                                // because noticeConfirm reads the score back from
                                                // this TextView's text.
                                                scoreTxt.setText(scores.get(options1));
                                                noticeConfirm(role1, scoreTxt, rating, score);
                                            }
                                        }).build();
                                        options.setPicker(scores);
                                        options.show();
                                    }
                                });
                            } else {
                                rating.setVisibility(View.VISIBLE);
                                rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                                        // Every rating change opens the confirm dialog, which
                                        // reads the current value from the bar itself.
                                        noticeConfirm(role1, scoreTxt, rating, score);
                                    }
                                });
                            }
                        }
                        scoreTxt.setVisibility(View.VISIBLE);
                    } else {
                        if (role1.getWay() == 1) {
                            scoreTxt.setVisibility(View.VISIBLE);
                            // The "###.##" pattern drops trailing zeros and keeps at most two
                            // decimals, so 85.5 shows as "85.5分" and 90 as "90分".
                            scoreTxt.setText(new DecimalFormat("###.##").format(role1.getScore()) + "分");
                        } else {
                            rating.setVisibility(View.VISIBLE);
                            scoreTxt.setVisibility(View.GONE);
                            // Maps a 100-point score onto the five-star bar: 80 becomes 80 / 10 /
                            // 2 = 4 stars, 90 becomes 4.5.
                            rating.setRating(role1.getScore() / 10f / 2);
                            // A graded role's stars are display only; disabling the bar keeps them
                            // from being changed.
                            rating.setEnabled(false);
                        }
                    }
                    container.addView(itemView);
                }
                View view = LayoutInflater.from(ScoreDetailActivity.this).inflate(R.layout.layout_total_score, null);
                TextView total = view.findViewById(R.id.score);
                // The total row is always added; without an overall score its text view keeps
                // whatever the layout holds.
                if (score.getScore() != null) {
                    total.setText(new DecimalFormat("###.##").format(score.getScore()));
                }
                container.addView(view);
            }

            @Override
            public void onFailure(int code, @NonNull String message) {
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * Asks the user to confirm the chosen score, then submits it for this role and refreshes the
     * screen. On failure or cancel the text is reset to the "请打分" prompt, so the row can be graded
     * again.
     */
    private void noticeConfirm(Score.Role role1, final TextView scoreTxt, final RatingBar rating, final Score score) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        String scoreText;
        String unit;
        float scoreF;
        if (role1.getWay() == 1) {
            unit = "分";
            scoreText = scoreTxt.getText().toString();
            // In number mode the picker already wrote a plain integer string such as "85", so it
            // parses straight to the submitted value.
            scoreF = Float.valueOf(scoreText);
        } else {
            unit = "颗星";
            scoreText = "" + new DecimalFormat("###.##").format(rating.getRating());
            // Stars are converted back to 100 points: 4.5 stars format as "4.5" and submit as 90.
            scoreF = Float.valueOf(scoreText) * 20;
        }
        builder.setMessage("您的评分为" + scoreText + unit + ",确定提交吗?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressBarUtil.show(ScoreDetailActivity.this);
                Si.getInstance().service.score(score.getTaskId(), score.getStudentId(), scoreF, 9, role1.getRoleId()).enqueue(new ResultCallback<Void>() {
                    @Override
                    public void onResponse(Result<Void> result) {
                        ToastUtils.showShort("评分成功!");
                        // Both inputs are disabled right away, so the same row cannot be submitted
                        // again while the record reloads.
                        rating.setEnabled(false);
                        scoreTxt.setEnabled(false);

                        // The reload fetches the record with the new grade and total; posting it
                        // on the EventBus lets other subscribed screens update, and bind redraws
                        // this one.
                        Si.getInstance().service.listScores(score.getTaskId(), 1, 1, score.getStudentId(), score.getVersion(), null).enqueue(new ResultCallback<List<Score>>() {
                            @Override
                            public void onResponse(Result<List<Score>> result) {
                                ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                                Score score1 = result.getData().size() > 0 ? result.getData().get(0) : null;
                                if (score1 != null) {
                                    EventBus.getDefault().post(score1);
                                    bind(score1);
                                }
                            }

                            @Override
                            public void onFailure(int code, @NonNull String message) {
                                ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                                ToastUtils.showShort(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, @NonNull String message) {
                        ProgressBarUtil.dismiss(ScoreDetailActivity.this);
                        ToastUtils.showShort(message);
                        scoreTxt.setText("请打分");
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scoreTxt.setText("请打分");
            }
        });
        builder.show();
    }

}
