/*
 * Shows the teacher's tasks as a paged, pull-to-refresh list. `PageUtil` ties the refresh layout,
 * `RecyclerView` and `TaskAdapter` together, and calls back into `onLoad` for each page. Tapping a
 * row opens `TaskDetailActivity` with the tapped `Task`, and the action-bar add button opens
 * `NewTaskActivity`.
 */
package com.lantabex.android.xiyou.teacher;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.util.List;

public class TaskFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        return view;
    }

    /**
     * Held as a field because the load listener passed to its own constructor reads the current
     * page number from it. A local variable could not be referenced inside its own initializer.
     */
    PageUtil<Task> pageUtil;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TaskAdapter adapter = new TaskAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Task data = (Task) adapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("task", data);
                ActivityUtils.startActivity(bundle, TaskDetailActivity.class);
            }
        });
        pageUtil = new PageUtil<>(new PageUtil.OnLoadListener<Task>() {
            @Override
            public void onLoad(boolean isRefresh, ResultCallback<List<Task>> callback) {
                // Pages are fetched 20 at a time with `null` as the first filter argument;
                // `PageUtil` receives the result through the callback it supplies.
                Si.getInstance().service.listTasks(null, pageUtil.getPageNo(), 20).enqueue(callback);
            }
        }, (SmartRefreshLayout) view.findViewById(R.id.refreshLayout), recyclerView, adapter);
        // Unlike the activity's use of `ActionBarUtil`, this overload takes the fragment, an icon
        // and a final `false` flag.
        ActionBarUtil.init(this, R.string.task, R.drawable.ic_add, new ActionBarUtil.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(NewTaskActivity.class);
            }
        }, false);
    }
}
