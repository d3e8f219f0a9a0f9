package com.elvavio.android.teacher.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.student.CommentEvent
import com.lantabex.android.xiyou.teacher.Task
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.TabLayoutHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.TaskSelector
import com.elvavio.android.teacher.fragment.TeacherManualListFragment
import com.elvavio.android.teacher.fragment.TeacherUnSubmitManualStudentListFragment
import com.elvavio.android.teacher.model.PracticeManualType
import kotlinx.android.synthetic.main.activity_teacher_manual_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class TeacherManualListActivity : BaseActivity() {

    private lateinit var reviewFragment: TeacherManualListFragment
    private lateinit var unReviewFragment: TeacherManualListFragment
    private var unCommit: TeacherUnSubmitManualStudentListFragment? = null
    /**
     * 任务选择器
     */
    val taskSelector = TaskSelector()

    companion object {
        // A null manual opens nothing and returns quietly.
        fun start(manual: PracticeManualType?) {
            if (manual == null) {
                return
            }
            ActivityUtils.startActivity(bundleOf("KEY_MANUAL" to manual), TeacherManualListActivity::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_manual_list)
        // The cast throws if the extra is missing, so this screen must be opened through start(),
        // which always puts a non-null manual.
        val type = intent.getSerializableExtra("KEY_MANUAL") as PracticeManualType
        // 初始化左上角与右上角
        StudentActionBarHelper.init(this, type.manualName, "筛选", View.OnClickListener {
            // 点击右上角按钮开始选择任务
            taskSelector.show(mThis, Si.service.listTasksForManual(3, type.manualName), Si.service.listTasksForManual(1, type.manualName), Si.service.listTasksForManual(2, type.manualName), { task: Task? ->
                unReviewFragment.refresh(task)
                reviewFragment.refresh(task)
                // unCommit is set only for the JOURNAL type; for other types this call is skipped.
                unCommit?.refresh(task)
                // The progress bar is closed after all the lists have been refreshed with the
                // chosen task.
                ProgressBarHelper.dismiss(mThis)
            })
        }, false, false)
        // 未批阅
        unReviewFragment = TeacherManualListFragment.newInstance(0, type)
        // 已批阅
        reviewFragment = TeacherManualListFragment.newInstance(1, type)
        val fragments = arrayListOf<Fragment>(unReviewFragment, reviewFragment)
        // 仅 JOURNAL 类型显示未提交
        if (type.pluginKey == "JOURNAL") {
            unCommit = TeacherUnSubmitManualStudentListFragment().apply {
                fragments.add(this)
            }
        }

        // A limit of 3 keeps every page alive, so the refresh calls below reach fragments that
        // have not been destroyed.
        viewPager.offscreenPageLimit = 3
        tabLayout.setViewPager(viewPager, arrayOf(getString(R.string.unreview), getString(R.string.reviewed), getString(R.string.uncommitted)).sliceArray(fragments.indices), this, ArrayList(fragments))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                TabLayoutHelper.setTitleStyle(tabLayout, position)
            }
        })
        // onPageSelected is not called for the first page, so the style for tab 0 is set by hand
        // here.
        TabLayoutHelper.setTitleStyle(tabLayout, 0)

        // Only the type 3 list is checked here, to tell the user when there are no tasks; a
        // failure shows the server message instead.
        Si.service.listTasksForManual(3, type.manualName).enqueue(object : ResultCallback<List<Task>>() {
            override fun onResponse(result: Result<List<Task>>) {
                if (result.data.isNullOrEmpty()) {
                    ToastUtils.showShort("暂无任务")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * 批阅后刷新已批阅列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onReview(event: CommentEvent) {
        // The current task is passed on, so the list stays filtered by what the user picked.
        reviewFragment.refresh(taskSelector.currentTask)
    }

}
