/*
 * Lists scores for one task at a time and lets the user switch tasks or send a reminder for the
 * current task. onCreate shows the progress overlay and requests the task list. On success, the
 * first task is selected and set() wires the reminder button, item clicks and a PageUtil that
 * pages through listScores for the selected task. Picking another task in the action-bar filter
 * starts a refresh, which reloads page 1 through the same PageUtil. The task field is shared state
 * read by the picker, the reminder request and every page load.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavio.android.app.model.Result;
import com.bigkoo.pickerview.OptionsPickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ScoreAdapter adapter;
    private PageUtil<Score> pageUtil;
    private SmartRefreshLayout refreshLayout;
    /**
     * Filled once from the task request; it stays empty on failure or on an empty reply, which
     * leaves the filter button inert.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();
    /**
     * Currently selected task; null until the task request succeeds.
     */
    private Task task;
    private TextView taskTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        ActionBarUtil.init(this, R.string.grade, R.drawable.ic_filter, new ActionBarUtil.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to pick until tasks is filled, and this also keeps autoRefresh
                // from firing before set() has built pageUtil.
                if (tasks.size() == 0) return;
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(ScoreActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // options1 is the index into tasks; picking the task already shown returns
                        // early, so no reload happens.
                        if (tasks.get(options1) == task) return;
                        task = tasks.get(options1);
                        taskTxt.setText(task.getTitle());
                        // autoRefresh fires PageUtil's refresh listener, which resets the page
                        // counter and loads page 1 for the new task.
                        refreshLayout.autoRefresh();
                    }
                }).build();
                pvOptions.setPicker(tasks);
                // Preselects the row of the current task.
                pvOptions.setSelectOptions(tasks.indexOf(task));
                pvOptions.show();
            }
        });
        ProgressBarUtil.show(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScoreAdapter(R.layout.layout_uncommit_student_item);
        adapter.bindToRecyclerView(recyclerView);
        taskTxt = findViewById(R.id.task);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The task list is loaded once, and set() runs only after it succeeds, so score paging
        // never starts without a task.
        Si.getInstance().service.listTasks(9, 1, 9999).enqueue(new ResultCallback<List<Task>>() {
            @Override
            public void onResponse(Result<List<Task>> result) throws Exception {
                ProgressBarUtil.dismiss(ScoreActivity.this);
                if (result.getData() == null || result.getData().size() == 0) {
                    ToastUtils.showShort("没有可以打分的任务!");
                    // With no tasks, set() is never called, so no PageUtil exists and the list
                    // just shows the empty layout.
                    adapter.setEmptyView(R.layout.layout_empty);
                    return;
                }
                tasks.addAll(result.getData());
                task = tasks.get(0);
                taskTxt.setText(task.getTitle());
                set();
            }

            @Override
            public void onFailure(int code, @NonNull String msg) throws Exception {
                // The progress overlay is dismissed on failure as well.
                ProgressBarUtil.dismiss(ScoreActivity.this);
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * Runs once, after tasks and task are set; oneshot is captured for the data listener below.
     */
    private void set() {
        final View oneshot = findViewById(R.id.one_shot);
        oneshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
                builder.setTitle("提示");
                builder.setMessage("此操作将提醒所有未提交成绩的学生,是否继续？");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
                        View view = View.inflate(ScoreActivity.this, R.layout.layout_send_ways, null);
                        final CheckBox sms = view.findViewById(R.id.sms);
                        final CheckBox email = view.findViewById(R.id.email);
                        final CheckBox wx = view.findViewById(R.id.wx);
                        builder.setView(view);
                        builder.setTitle(R.string.select_inspect_notify_way);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // MAIL_ is always included and each checked box appends its code;
                                // with SMS and WeChat checked, way becomes "MAIL_,SMS_,WECHAT_".
                                String way = "MAIL_";
                                if (sms.isChecked()) {
                                    way = "MAIL_" + ",SMS_";
                                }
                                if (email.isChecked()) {
                                    way += ",EMAIL_";
                                }
                                if (wx.isChecked()) {
                                    way += ",WECHAT_";
                                }
                                // Uses the task that is selected when the second dialog is
                                // confirmed.
                                Si.getInstance().service.remindAllScore(task.getId(), way, null).enqueue(new ResultCallback() {
                                    @Override
                                    public void onResponse(Result result) throws Exception {
                                        ToastUtils.showShort("提醒成功!");
                                    }

                                    @Override
                                    public void onFailure(int code, @NonNull String msg) throws Exception {
                                        ToastUtils.showShort(msg);
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The cast requires Score to be Serializable, or it throws ClassCastException on
                // click.
                bundle.putSerializable("score", (Serializable) adapter.getItem(position));
                ActivityUtils.startActivity(bundle, ScoreDetailActivity.class);
            }
        });
        // The PageUtil constructor posts the first load, so by the time onLoad runs, the pageUtil
        // field assigned here is set.
        pageUtil = new PageUtil<Score>(new PageUtil.OnLoadListener<Score>() {
            @Override
            public void onLoad(boolean isFirst, ResultCallback<List<Score>> c) {
                // isFirst is ignored: the page number comes from getPageNo, which a refresh resets
                // so this asks for page 1, and task is read at call time so a new selection
                // applies to the next request.
                Si.getInstance().service.listScores(task.getId(), pageUtil.getPageNo(), PageUtil.pageSize, null, null, null).enqueue(c);
            }
        }, refreshLayout, recyclerView, adapter, new PageUtil.OnDataLoadedListener<Score>() {
            @Override
            public void onDataLoaded(List<Score> data) {
                // The button follows the page just delivered, not the whole list.
                if (data.size() > 0) {
                    oneshot.setEnabled(true);
                } else {
                    oneshot.setEnabled(false);
                }
            }
        });
    }
}
