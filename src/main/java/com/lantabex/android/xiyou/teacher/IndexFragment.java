/*
 * Builds the teacher home screen. It wires the shortcut tiles to their activities, sets up a
 * three-image banner, and moves the header block into a paged list of selections so the header
 * scrolls with the list. Paging and pull-to-refresh belong to PageUtil, which calls back into a
 * listener that requests one page of selections per load. Banner auto-play follows the fragment
 * lifecycle: it starts in onResume and stops in onStop.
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
import com.elvavio.android.teacher.activity.TeacherSignInHomeActivity;
import com.youth.banner.Banner;

import java.util.Arrays;
import java.util.List;

public class IndexFragment extends Fragment {

    private Banner banner;
    private PageUtil<Selection> pageUtil;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Both the log and summary tiles open LogAndSummaryActivity, and the "step" extra
                // (1 here, 2 for summary) decides which title that activity shows.
                bundle.putInt("step", 1);
                ActivityUtils.startActivity(bundle, LogAndSummaryActivity.class);
            }
        });

        view.findViewById(R.id.summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("step", 2);
                ActivityUtils.startActivity(bundle, LogAndSummaryActivity.class);
            }
        });

        view.findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(TeacherSignInHomeActivity.class);
            }
        });

       view.findViewById(R.id.score).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               ActivityUtils.startActivity(ScoreActivity.class);
           }
       });
        view.findViewById(R.id.inspect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(InspectActivity.class);
            }
        });
        view.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(ApproveActivity.class);
            }
        });
        view.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(MessageActivity.class);
            }
        });
        view.findViewById(R.id.statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(StatisticsActivity.class);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SmartRefreshLayout smartrefreshLayout = view.findViewById(R.id.smartrefreshLayout);
        final SelectionAdapter selectionAdapter = new SelectionAdapter(R.layout.layout_selection_item);

        banner = view.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片数据
        List<Integer> images = Arrays.asList(
                R.drawable.banner1,
                R.drawable.banner2,
                R.drawable.banner3

        );
        // The images are local drawable ids, which GlideImageLoader passes straight to Glide.
        banner.setImages(images);

        // A view can have only one parent, so the header must be detached from the fragment root
        // before the adapter adopts it; adding it while still attached throws
        // IllegalStateException. The cast assumes the inflated root is a ViewGroup.
        View headerView = view.findViewById(R.id.header);
        ((ViewGroup)view).removeView(headerView);
        selectionAdapter.addHeaderView(headerView);

        selectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Selection item = (Selection) adapter.getData().get(position);
                Bundle bundle = new Bundle();
                // The whole Selection object travels in the bundle as a Serializable for
                // SelectionDetailActivity.
                bundle.putSerializable("selection",item);
                ActivityUtils.startActivity(bundle,SelectionDetailActivity.class);
            }
        });

        // Posting waits until the root has been laid out, so getWidth returns the real width. That
        // gives the banner a 2:1 aspect, for example a 1080 px wide screen yields a 540 px tall
        // banner before it starts.
        view.post(new Runnable() {
            @Override
            public void run() {
                banner.getLayoutParams().height = view.getWidth()/2;
                banner.start();
            }
        });
        // The listener reads pageUtil.getPageNo() from the field each time a load fires, so the
        // page PageUtil is tracking drives each request. Pages hold 20 selections ordered by
        // commit_time, newest first.
        pageUtil = new PageUtil<>(new PageUtil.OnLoadListener<Selection>() {
            @Override
            public void onLoad(boolean first, ResultCallback<List<Selection>> callback) {
                Si.getInstance().service.listSelections(1,pageUtil.getPageNo(), 20, "commit_time", "desc")
                        .enqueue(callback);
            }
        }, smartrefreshLayout, recyclerView, selectionAdapter);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards against the banner field being unset when the fragment stops or resumes.
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }
}
