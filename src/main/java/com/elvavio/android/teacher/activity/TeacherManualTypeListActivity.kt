package com.elvavio.android.teacher.activity

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.PageLoadHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.adapter.TeacherDialogPracticeManualTypeListAdapter
import com.elvavio.android.teacher.adapter.TeacherPracticeManualTypeListAdapter
import com.elvavio.android.teacher.model.PracticeManualType
import com.elvavio.android.teacher.model.request.MarkReadAllRequest

import kotlinx.android.synthetic.main.activity_teacher_manual_type_list.*

class TeacherManualTypeListActivity : BaseActivity() {

    val adapter = TeacherPracticeManualTypeListAdapter()

    private val dialogAdapter = TeacherDialogPracticeManualTypeListAdapter()

    lateinit var pageHelper: PageLoadHelper<PracticeManualType>

    override fun onGetContentView(): Int = R.layout.activity_teacher_manual_type_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StudentActionBarHelper.init(mThis, "实习手册")

        adapter.bindToRecyclerView(recyclerView)

        // The header view is detached from its layout parent first because a view can have only
        // one parent before the adapter adopts it.
        adapter.addHeaderView(header.removeFromParent())

        reviewAllBtn.onClick {
            val contentView = layoutInflater.inflate(R.layout.dialog_review_maunal, null)

            val dialog = AlertDialog.Builder(mThis)
                .setView(contentView)
                .show()

            dialog.setCanceledOnTouchOutside(false)

            var window = dialog.window
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // recyclerview
            contentView.findViewById<RecyclerView>(R.id.manualRecyclerView).adapter =
                dialogAdapter

            // flowlayout
            with(contentView.findViewById<RecyclerView>(R.id.manualRecyclerView)) {
                layoutManager = ChipsLayoutManager.newBuilder(mThis)
                    .setOrientation(ChipsLayoutManager.HORIZONTAL)
                    .build()

                // 点击关闭按钮
                contentView.findViewById<ImageView>(R.id.closeBtn).onClick {
                    dialog.dismiss()
                }

                // 点击确定按钮
                contentView.findViewById<TextView>(R.id.okBtn).onClick {
                    // Only chips the user toggled on are sent; keys are taken from dialogAdapter,
                    // which holds just the types that had unread items at the last load.
                    val pluginKeys = dialogAdapter.data.filter {
                        it.isSelected
                    }.map {
                        it.pluginKey
                    }.toTypedArray()

                    // An empty selection keeps the dialog open so the user can still pick; the
                    // request is sent only with at least one key.
                    if (pluginKeys.isEmpty()) {
                        ToastUtils.showShort("请选择要标记已阅的实习手册")
                        return@onClick
                    } else {
                        dialog.dismiss()
                    }

                    ProgressBarHelper.show(mThis)
                    Si.service.markReadAll(
                        MarkReadAllRequest(pluginKeys)
                    ).enqueue(object : ResultCallback<Any>() {
                        override fun onResponse(result: Result<Any>) {
                            ProgressBarHelper.dismiss(mThis)
                            ToastUtils.showShort("全部标记已阅成功")
                            // Refreshing reloads the list, which re-runs onDataLoaded and rebuilds
                            // the dialog's data from the new unread counts.
                            pageHelper.refresh()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            // The spinner is dismissed on both outcomes so it never stays on
                            // screen after the call ends.
                            ProgressBarHelper.dismiss(
                                mThis
                            )
                            ToastUtils.showShort(msg)
                        }
                    })
                }
            }

        }

        // The lambda's adapter parameter shadows the field, hence this.adapter for the typed item.
        adapter.setOnItemClickListener { adapter, view, i ->
            val item = this.adapter.getItem(i)
            TeacherManualListActivity.start(item)
        }

        pageHelper = PageLoadHelper<PracticeManualType>(
            object : PageLoadHelper.OnLoadListener<PracticeManualType> {
                override fun onLoad(
                    page: Int,
                    isRefresh: Boolean,
                    resultCallback: ResultCallback<List<PracticeManualType>>
                ) {
                    // The page number is ignored and the whole list is fetched on every call, so
                    // paging always returns the same data.
                    Si.service.getManualTypeList().enqueue(resultCallback)
                }
            },
            refreshLayout,
            recyclerView,
            adapter,
            onDataLoadedListener = object : PageLoadHelper.OnDataLoadedListener {
                override fun onDataLoaded(data: List<*>?) {
                    // 显示全部已阅按钮
                    if (adapter.data.any {
                            it.unreadCount > 0
                        }) {
                        reviewAllBtn.visibility = View.VISIBLE
                    } else {
                        reviewAllBtn.visibility = View.GONE
                    }

                    // 准备弹出窗的数据
                    dialogAdapter.setNewData(adapter.data.filter {
                        it.unreadCount > 0
                    })
                }
            }
        ).load()
    }

    companion object {
        fun start() {
            ActivityUtils.startActivity(TeacherManualTypeListActivity::class.java)
        }
    }
}
