/*
 * Lists logs or summaries for the teacher in three tabs, each a LogsAndSummaryFragment created
 * with a status code: 0 for unreviewed, 1 for reviewed and -1 for uncommitted. The "step" extra
 * picks the title (1 for log, anything else for summary) and is passed to every fragment. A filter
 * button opens a picker over the task list, and the chosen task is pushed to all three fragments.
 * The list starts with a local "全部" entry, and tasks from the server are appended once they
 * arrive. An OnReview event, delivered on the main thread through BaseActivity's EventBus
 * registration, refreshes only the reviewed tab.
 */
package com.lantabex.android.xiyou.teacher;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.elvavio.android.app.model.Result;
import com.bigkoo.pickerview.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogAndSummaryActivity extends BaseActivity {
    private ArrayList<Task> tasks = new ArrayList<>();
    /**
     * Holds the current filter, starting as the "全部" entry so the picker preselects index 0.
     */
    private Task task = new Task();
    private LogsAndSummaryFragment unReviewFragment;
    private LogsAndSummaryFragment reviewFragment;
    private LogsAndSummaryFragment unCommit;
    private SlidingTabLayout tabLayout;

    {
        // An instance initializer runs before onCreate, so the "全部" entry is always first and
        // fetched tasks follow it.
        task.setTitle("全部");
        tasks.add(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_and_summary);
        int step = getIntent().getIntExtra("step", -1);
        tabLayout = findViewById(R.id.tab_layout);
        ArrayList<Fragment> fragments = new ArrayList<>();
        ActionBarUtil.OnBtnClickListener listener = new ActionBarUtil.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                if(tasks.size()==0){
                    return;
                }
                OptionsPickerView build = new OptionsPickerView.Builder(mThis, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {

                        //返回的分别是三个级别的选中位置
                        task = tasks.get(options1);

                        unReviewFragment.refresh(task);
                        reviewFragment.refresh(task);
                        unCommit.refresh(task);
                    }
                }).build();
                build.setPicker(tasks);
                // indexOf relies on Task equality to find the current filter among the list
                // entries.
                build.setSelectOptions(tasks.indexOf(task));
                build.show();
            }
        };

        if(step == 1){
            // The back button shows and the divider is hidden, with the filter icon triggering the
            // picker.
            ActionBarUtil.init(this, R.string.log, R.drawable.ic_filter,listener,true,false);
        }else {
            ActionBarUtil.init(this, R.string.summary, R.drawable.ic_filter,listener,true,false);
        }
        // The creation order matches the tab titles below: unreviewed, reviewed, uncommitted.
        unReviewFragment = LogsAndSummaryFragment.newInstance(0, step);
        fragments.add(unReviewFragment);
        reviewFragment = LogsAndSummaryFragment.newInstance(1, step);
        fragments.add(reviewFragment);

        unCommit = LogsAndSummaryFragment.newInstance(-1, step);
        fragments.add(unCommit);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of 3 keeps all three pages alive, so refresh calls from the picker and OnReview
        // reach created fragments.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setViewPager(viewPager, new String[]{getString(R.string.unreview), getString(R.string.reviewed),getString(R.string.uncommitted)}, this, fragments);

       // Tasks load asynchronously; until the response arrives, the picker offers only "全部".
       Si.getInstance().service.listTasks(9, 1, 9999)
                .enqueue(new ResultCallback<List<Task>>() {
                    @Override
                    public void onResponse(Result<List<Task>> result) {
                        // A null or empty result leaves the list holding only the "全部" entry.
                        if (result.getData() == null || result.getData().size() == 0) {
                            return;
                        }
                        tasks.addAll(result.getData());
                    }

                    @Override
                    public void onFailure(int code, @NonNull String errorMessage) {
                        ToastUtils.showShort(errorMessage);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReview(OnReview onReview){
        // Refreshes the reviewed tab with the filter currently chosen in the picker.
        reviewFragment.refresh(task);
    }
}
