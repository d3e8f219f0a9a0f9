/*
 * Runs a two-step task picker: a first wheel picks a task group, and for any group but "全部" the
 * matching call fetches that group's tasks for a second wheel. Group labels, owner codes and
 * requests are aligned by position, so one wheel index selects all three. The chosen owner code
 * and task are kept in index and currentTask, and currentTask preselects the same task on later
 * runs.
 */
package com.elvavio.android.student.util

import android.app.Activity
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.teacher.Task
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.isNullOrEmpty
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import retrofit2.Call

class TaskSelector {
    /**
     * Shown in the first wheel; position i matches owners[i] and, inside show, requestApis[i].
     */
    val taskSelectorItems = arrayListOf("全部", "我是指导教师的任务", "我创建的任务", "我管辖范围内的任务")
    /**
     * Owner code per group, with null meaning no filter; show removes or restores the null entry,
     * and because this list is a field, the change lasts between calls.
     */
    val owners = arrayListOf<Int?>(null, 3, 1, 2)
    var index: Int? = 3
    var currentTask: Task? = null
    fun show(
        activity: Activity,
        myTaskRequest1: Call<Result<List<Task>>>,
        myTaskRequest2: Call<Result<List<Task>>>,
        myTaskRequest3: Call<Result<List<Task>>>,
        onTaskSelectListener: (Task?) -> Unit,
        onTaskLoadedListener: ((ArrayList<Task>) -> Unit)? = null,
        showAll: Boolean = true
    ) {

        // Rebuilt on each call, so unlike the two field lists it always starts with its null slot.
        // Example: with showAll, option 1 maps to owner 3 and myTaskRequest1; without it, option 0
        // does.
        var requestApis = arrayListOf(null, myTaskRequest1, myTaskRequest2, myTaskRequest3)

        //不显示第一个筛选选项"全部"
        if (!showAll) {
            owners.remove(null)
            taskSelectorItems.remove("全部")
            requestApis.remove(null)
        } else if (!owners.contains(null)) {
            // Restores the entries that an earlier call with showAll false removed, so the three
            // lists stay the same length.
            owners.add(0, null)
            taskSelectorItems.add(0, "全部")
        }

        var title = ""

        OptionsPickerView.Builder(activity, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                index = owners[options1]
                ProgressBarHelper.show(activity)
                // The "全部" entry has no request, so the listener gets null instead of a task.
                if (index == null) {
                    onTaskSelectListener(null)
                } else {
                    requestApis[options1]?.enqueue(object : ResultCallback<List<Task>>() {
                        override fun onResponse(result: Result<List<Task>>) {
                            ProgressBarHelper.dismiss(activity)
                            // An empty or missing list stops here with a toast, and no second
                            // wheel is shown.
                            if (result.data.isNullOrEmpty()) {
                                ToastUtils.showShort("暂无任务!")
                                return
                            }
                            if (onTaskLoadedListener != null) {
                                // The cast hands the caller the same list object the response
                                // carried.
                                onTaskLoadedListener(result.data as ArrayList<Task>)
                            }
                            OptionsPickerView.Builder(activity, object : OptionsPickerView.OnOptionsSelectListener {
                                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                                    ProgressBarHelper.show(activity)
                                    currentTask = result.data!![options1]
                                    onTaskSelectListener(currentTask!!)
                                }
                            }).setTitleText(title).setXiYouStyle()
                                .build().apply {
                                    setPicker(result.data)
                                    // Preselects the last picked task if this list contains it,
                                    // compared by equals; otherwise, including on the first run,
                                    // the wheel starts at 0.
                                    val currentTaskIndex = if (currentTask == null) {
                                        0
                                    } else {
                                        val index = result.data!!.indexOf(currentTask!!)
                                        if (index == -1) {
                                            0
                                        } else {
                                            index
                                        }
                                    }
                                    setSelectOptions(currentTaskIndex)
                                }
                                .show()

                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showShort(msg)
                            ProgressBarHelper.dismiss(activity)
                        }
                    })
                }
                // Set after the request is queued; the response callback reads it later, so the
                // task wheel is titled with the chosen group's label.
                title = taskSelectorItems[options1]
            }
        }).setTitleText("筛选任务组").setXiYouStyle().build().apply {
            setPicker(taskSelectorItems)
            setSelectOptions(0)
        }.show()
    }

}
