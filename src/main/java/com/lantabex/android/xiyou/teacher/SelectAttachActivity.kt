/*
 * Lets the teacher choose attachments for the TaskGroupInfo passed in the intent, then posts that
 * updated object on EventBus and closes. onCreate reads the extra, installs the action-bar button
 * handler, then requests the attachment list. On success it builds an AttachAdapter, pre-ticks
 * entries already in info.attachesArr and binds the adapter. Taps toggle isSelect, and the
 * action-bar button copies every ticked entry into info.attachesArr.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus

class SelectAttachActivity : BaseActivity() {
    /**
     * Stays null until listAttach returns a non-empty list, so the action-bar handler has to allow
     * for it being null.
     */
    private var adapter: AttachAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_attach)
        val info: TaskGroupInfo
        // A missing extra or one of another type makes the cast throw, and the screen closes
        // before any views are wired.
        try {
            info = intent.getSerializableExtra("TaskGroupInfo") as TaskGroupInfo
        } catch (e: Exception) {
            finish()
            return
        }
        TeacherActionBarUtil.init(this, R.string.select_practice_doc, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                val attach = ArrayList<Attach>()
                if (adapter != null) {
                    for (entry in adapter!!.data) {
                        if (entry.isSelect) {
                            attach.add(entry)
                        }
                    }
                }
                // The selection is replaced, not merged, so attachesArr ends up holding exactly
                // the ticked entries in list order. If the list never loaded it is simply emptied.
                info.attachesArr.clear()
                info.attachesArr.addAll(attach)
                // The same instance that came in through the intent is posted, so subscribers see
                // it carrying the new selection.
                EventBus.getDefault().post(info)
                finish()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        Si.service.listAttach().enqueue(object : ResultCallback<List<Attach>>() {
            override fun onResponse(result: Result<List<Attach>>) {
                // A null or empty list leaves adapter null, so the screen stays blank and no
                // message is shown.
                if (result.data == null || result.data!!.isEmpty()) return
                adapter = AttachAdapter(R.layout.layout_task_attach_item, result.data!!)
                // Previously chosen attachments are ticked here by their value; Attach has no
                // equality, so convert's contains check only matches the very same objects.
                adapter!!.select.addAll(info.attachesArr)
                for (entry in adapter!!.data) {
                    // For example, if attachesArr holds an attachment with value 5, the fetched
                    // entry with value 5 starts out ticked.
                    if (info.attachesArr.any { it.value == entry.value }) entry.isSelect = true
                }
                adapter!!.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val attach = adapter.getItem(position) as Attach
                    // Only the flag changes here, and the whole list is redrawn so the check box
                    // follows it.
                    attach.isSelect = !attach.isSelect
                    adapter.notifyDataSetChanged()
                })
                adapter!!.bindToRecyclerView(recyclerView)
            }

            override fun onFailure(code: Int, msg: String) {
                // On failure only a toast appears, and the screen stays open with no list.
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Each row shows the item's label and a check box bound to isSelect. The select list holds
     * attachments still waiting to be marked when they are first bound.
     */
    inner class AttachAdapter(layoutResId: Int, data: List<Attach>) :
        BaseQuickAdapter<Attach, BaseViewHolder>(layoutResId, data) {
        val select = ArrayList<Attach>()
        protected override fun convert(helper: BaseViewHolder, item: Attach) {
            // preselected attachments are marked once and then dropped from the pending list
            if (select.contains(item)) {
                item.isSelect = true
                select.remove(item)
            }
            helper.setText(R.id.student_name, item.getLabel()).setChecked(R.id.check, item.isSelect)
        }
    }
}
