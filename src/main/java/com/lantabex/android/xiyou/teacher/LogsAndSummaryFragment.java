/*
 * Shows one paged list for a teacher's task, chosen by the status argument: status 0 or 1 lists
 * logs or summaries with that status, and -1 lists students who have not submitted. Mode 1 means
 * logs and 2 summaries. newInstance stores both values as arguments, and onCreate copies them into
 * fields. onViewCreated then picks an adapter and builds a PageUtil whose load listener makes the
 * matching Si service call. Each request sends the current task's id, so refresh(Task) swaps the
 * task and reloads, and in the -1 case a button leads through two dialogs to a bulk reminder.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalsatix.android.Si;

import java.util.List;

public class LogsAndSummaryFragment extends Fragment {
    private static final String ARG_STATUS = "status";
    private static final String ARG_MODE = "step";

    /**
     * Starts as a default Task so getId() has an object to call before refresh() stores the
     * selected task, which every later request and reminder then uses.
     */
    private Task task = new Task();

    /**
     * Handled values are 0, 1 and -1, and they choose both the adapter and the sort column of the
     * request.
     */
    private int status;
    /**
     * 1 selects the log calls and 2 tags items as summaries; any other value falls into the
     * summary branches of the calls but leaves loaded items untagged.
     */
    private int mode;
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated for status 0, 1 or -1; refresh() reloads through it, and each load
     * listener reads the page number from it.
     */
    private PageUtil pageUtil;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LogsAndSummaryFragment.
     */
    public static LogsAndSummaryFragment newInstance(int status,int step) {
        // The step parameter is stored under ARG_MODE and comes back as the mode field in
        // onCreate.
        LogsAndSummaryFragment fragment = new LogsAndSummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        args.putInt(ARG_MODE, step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay 0, so status 0 loads the sorted list and mode 0 takes
        // the listSummary branch, but onDataLoaded tags no items.
        if (getArguments() != null) {
            status = getArguments().getInt(ARG_STATUS);
            mode = getArguments().getInt(ARG_MODE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) view.findViewById(com.lantabex.android.xiyou.R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Its click listener is attached for every status, but only the -1 branch below makes the
        // button visible.
        final View oneShot = view.findViewById(com.lantabex.android.xiyou.R.id.one_shot);
        oneShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                // The warning names summaries when mode is 2 and logs otherwise.
                builder.setMessage("此操作将提醒所有未提交" + (mode==2?"总结":"日志") + "的学生,是否继续？");
                builder.setPositiveButton(com.lantabex.android.xiyou.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final AlertDialog.Builder sendWaysBuilder=new AlertDialog.Builder(getActivity());
                        View view=View.inflate(getActivity(),com.lantabex.android.xiyou.R.layout.layout_send_ways,null);
                         final CheckBox sms=(CheckBox)view.findViewById(com.lantabex.android.xiyou.R.id.sms);
                         final CheckBox email=(CheckBox)view.findViewById(com.lantabex.android.xiyou.R.id.email);
                         final CheckBox wx=(CheckBox)view.findViewById(com.lantabex.android.xiyou.R.id.wx);
                         sendWaysBuilder.setView(view);
                         sendWaysBuilder.setTitle("请选择通知渠道");
                         // Not cancelable, so only the OK or Cancel button closes the channel
                         // picker.
                         sendWaysBuilder.setCancelable(false);
                         sendWaysBuilder.setPositiveButton(com.lantabex.android.xiyou.R.string.ok, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // The request carries only the task id; each ticked checkbox adds
                                 // one channel code, and nothing is added when none is ticked.
                                 OneRemindRequest oneRemindRequest=new OneRemindRequest(null,null,task.getId());
                                 if(sms.isChecked()) oneRemindRequest.sendWays.add("SMS_");
                                 if(email.isChecked())oneRemindRequest.sendWays.add("EMAIL_");
                                 if(wx.isChecked()) oneRemindRequest.sendWays.add("WECHAT_");
                                 // Mode 1 sends the log reminder, and any other mode sends the
                                 // summary reminder in the else branch.
                                 if(mode==1)
                                 Si.getInstance().service.remindListLog(oneRemindRequest).enqueue(new ResultCallback<Boolean>() {
                                     @Override
                                     public void onResponse(Result<Boolean> result) {
                                         // True data shows a success toast; false shows a toast
                                         // saying reminders are allowed only once per 24 hours.
                                         if(result.getData()) ToastUtils.showShort("提醒成功!");
                                         else ToastUtils.showShort("24小时内只能提醒一次!");
                                     }
                                     @Override
                                     public void onFailure(int code, @NonNull String error) {
                                         ToastUtils.showShort(error);
                                     }
                                 });
                                 else
                                 {
                                     Si.getInstance().service.remindListSummary(oneRemindRequest).enqueue(new ResultCallback<Boolean>() {
                                         @Override
                                         public void onResponse(Result<Boolean> result) {
                                             if(result.getData()) ToastUtils.showShort("提醒成功!");
                                             else ToastUtils.showShort("24小时内只能提醒一次!");
                                         }
                                         @Override
                                         public void onFailure(int code, @NonNull String error) {
                                             ToastUtils.showShort(error);
                                         }
                                     });
                                 }

                             }
                         });
                         sendWaysBuilder.setNegativeButton(com.lantabex.android.xiyou.R.string.cancel,null);
                         sendWaysBuilder.show();
                      }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(com.lantabex.android.xiyou.R.string.cancel, null);
                builder.show();
            }
        });

        // Each branch gets its own adapter; any status other than 0, 1 or -1 builds no list and
        // leaves pageUtil unset.
        if (status == 0) {
            final LogsAdapter logsAdapter = new LogsAdapter(com.lantabex.android.xiyou.R.layout.layout_log_item);
            loadLogAndSummary(smartRefreshLayout, recyclerView, logsAdapter);
        }
        else if (status == 1) {
            final ReviewedLogsAdapter reviewedLogsAdapter = new ReviewedLogsAdapter(com.lantabex.android.xiyou.R.layout.layout_log_item);
            loadLogAndSummary(smartRefreshLayout, recyclerView, reviewedLogsAdapter);
        }else if(status==-1){
            oneShot.setVisibility(View.VISIBLE);
            UncommitStudentAdapter uncommitStudentAdapter=new UncommitStudentAdapter(com.lantabex.android.xiyou.R.layout.layout_uncommit_student_item);
            // Copied so the adapter knows whether its rows are log or summary non-submitters.
            uncommitStudentAdapter.mode=mode;
            pageUtil=new PageUtil<Student>(new PageUtil.OnLoadListener<Student>() {
                @Override
                public void onLoad(boolean isFirst, ResultCallback<List<Student>> callback) {
                    if(mode==1) {
                        // Pages hold 20 rows, and the page number is read from the pageUtil field
                        // at load time, so that field must already hold this PageUtil when onLoad
                        // runs.
                        Si.getInstance().service.listUnSubmitLogStudents(task.getId(), pageUtil.getPageNo(), 20, null).enqueue(callback);
                    }
                    else {
                        Si.getInstance().service.listUnSubmitSummaryStudents(task.getId(), pageUtil.getPageNo(), 20).enqueue(callback);
                    }

                }
            },smartRefreshLayout,recyclerView,uncommitStudentAdapter,new PageUtil.OnDataLoadedListener<Student>() {
                @Override
                public void onDataLoaded(List<Student> data) {
                    // The button is enabled while the list holds any student, so an empty extra
                    // page keeps it enabled and only an empty first page disables it.
                    oneShot.setEnabled(!uncommitStudentAdapter.getData().isEmpty());
                }
            });
        }
    }

    /**
     * Shared by status 0 and 1: both take the same load listener and item tagging, and differ only
     * in the adapter passed in.
     */
    private void loadLogAndSummary(SmartRefreshLayout smartRefreshLayout, RecyclerView recyclerView, BaseAdapter baseAdapter) {
        pageUtil = new PageUtil<LogsAndSummary>(new PageUtil.OnLoadListener<LogsAndSummary>() {
            @Override
            public void onLoad(boolean isFirst, ResultCallback<List<LogsAndSummary>> callback) {
                // Status 0 sorts newest commit_time first and status 1 sorts newest read_time
                // first, each passing its status to the server as the filter.
                if (status == 0) {
                    if (mode == 1)
                        Si.getInstance().service.listLogs(task.getId(), status, pageUtil.getPageNo(), 20, "commit_time", "desc").enqueue(callback);
                    else
                        Si.getInstance().service.listSummary(task.getId(), status, pageUtil.getPageNo(), 20, "commit_time", "desc").enqueue(callback);
                }
                else if (status == 1) {
                    if (mode == 1)
                        Si.getInstance().service.listLogs(task.getId(), status, pageUtil.getPageNo(), 20, "read_time", "desc").enqueue(callback);
                    else
                        Si.getInstance().service.listSummary(task.getId(), status, pageUtil.getPageNo(), 20, "read_time", "desc").enqueue(callback);
                }
            }
        }, smartRefreshLayout, recyclerView, baseAdapter, new PageUtil.OnDataLoadedListener<LogsAndSummary>() {
            @Override
            public void onDataLoaded(List<LogsAndSummary> data) {
                // Tags each loaded item with the mode, 1 for logs and 2 for summaries, so items on
                // every page carry their type.
                if (mode == 1) {
                    for (LogsAndSummary logOrSummary : data) {
                        logOrSummary.setIntType(1);
                    }
                }
                else if(mode==2){
                    for (LogsAndSummary logOrSummary : data){
                        logOrSummary.setIntType(2);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.lantabex.android.xiyou.R.layout.fragment_log_and_summary, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Before the view exists the task is only stored, and the status branch in onViewCreated later
     * loads with it; afterwards the list returns to the top and reloads through pageUtil.
     */
    public void refresh(Task task){
        this.task = task;
        if(recyclerView != null){
            // Scrolling first keeps the list from sitting at an old offset once the new task's
            // rows replace the old ones.
            recyclerView.getLayoutManager().scrollToPosition(0);
            pageUtil.refresh();
        }
    }
}
