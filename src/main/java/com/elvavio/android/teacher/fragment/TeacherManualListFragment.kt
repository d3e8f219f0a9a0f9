/*
 * Shows one paged list of essays inside a host activity. newInstance stores the index and the type
 * in the arguments, and both are read back from there on every access. onActivityCreated picks the
 * adapter by index and wires a PageHelper. Its load listener fetches pages of 48 using the type's
 * pluginKey, the index, the current task and the host's selector index. refresh(task) stores the
 * task and reloads from the top; the task field is read again on every load.
 */
package com.elvavio.android.teacher.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Essay
import com.lantabex.android.xiyou.teacher.Task
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageHelper
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.teacher.activity.TeacherManualListActivity
import com.elvavio.android.teacher.adapter.TeacherReviewedManualListAdapter
import com.elvavio.android.teacher.adapter.TeacherUnReviewedManualListAdapter
import com.elvavio.android.teacher.model.PracticeManualType

/**
 * The not-yet-reviewed (index 0) or reviewed (index 1) manuals of one type, for the task picked
 * in TeacherManualListActivity.
 */
class TeacherManualListFragment : BaseFragment() {
    /**
     * This is null until onActivityCreated, so refresh only stores the task before then.
     */
    private var pageUtil: PageHelper<Essay>? = null
    /**
     * The task filter sent with every load; it stays null until refresh passes one.
     */
    private var task: Task? = null

    companion object {
        fun newInstance(index: Int, type: PracticeManualType): TeacherManualListFragment {
            val fragment = TeacherManualListFragment()
            fragment.arguments = Bundle().apply {
                putInt("index", index)
                putSerializable("KEY_MANUAL", type)
            }
            return fragment
        }
    }

    /**
     * Missing arguments default to 0, which is the not-yet-reviewed list.
     */
    private val index: Int
        get() = arguments?.getInt("index") ?: 0

    /**
     * A missing or wrongly typed argument gives null, and a null pluginKey is then sent.
     */
    private val type: PracticeManualType?
        get() = arguments?.getSerializable("KEY_MANUAL") as? PracticeManualType

    override fun onGetContentView(): Int {
        return R.layout.fragment_teacher_manual_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any index other than 0 gets the reviewed adapter.
        val adapter: BaseQuickAdapter<Essay, BaseViewHolder> = if (index == 0) {
            TeacherUnReviewedManualListAdapter(fragmentManager)
        } else {
            TeacherReviewedManualListAdapter(fragmentManager)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        pageUtil = PageHelper(object : PageHelper.OnLoadListener<Essay> {
            override fun onLoad(refresh: Boolean, resultCallback: ResultCallback<List<Essay>>) {
                // Each load asks for page pageNo of 48 rows. The refresh flag is not passed on;
                // PageHelper decides which page that is through pageNo.
                Si.service.listTeacherManual(type?.pluginKey, index, task?.id, pageUtil!!.pageNo, 48, getTaskIndex())
                        .enqueue(resultCallback)
            }
        }, requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout), recyclerView, adapter)
    }

    /**
     * The selector index of TeacherManualListActivity; null when hosted elsewhere.
     */
    private fun getTaskIndex(): Int? {
        return (activity as? TeacherManualListActivity)?.taskSelector?.index
    }

    fun refresh(task: Task?) {
        this.task = task
        // Before the list exists only the task is kept; the first load then uses it.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        // The list scrolls to the top first so the reloaded first page is in view.
        recyclerView.layoutManager?.scrollToPosition(0)
        pageUtil?.refresh()
    }
}
