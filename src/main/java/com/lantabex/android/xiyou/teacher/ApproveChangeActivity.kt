/*
 * Shows one change application for a teacher to review and submits the teacher's decision.
 * onCreate reads an Approve from the "approve" intent extra and fetches its details with
 * approveDetail. It turns the detail fields into ApproveChangeItem rows, with changed fields first
 * and unchanged ones after, and hands them to the nested adapter. The action-bar button sends the
 * chosen state and remark through approval. On success it posts the Approve on EventBus and closes
 * the activity.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.base.BaseAdapter
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import org.greenrobot.eventbus.EventBus

class ApproveChangeActivity : BaseActivity() {

    /**
     * Created together with the activity so that the detail callback and the radio listener can
     * both use it before it is bound to the RecyclerView at the end of onCreate.
     */
    val adapter: ApproveChangeAdapter = ApproveChangeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_change)
        // The detail onResponse or the approval onFailure dismisses this progress bar.
        ProgressBarHelper.show(this)
        val approv = intent.getSerializableExtra("approve")
        // A missing extra is null and also fails this check, so the activity closes before any
        // request is made.
        if (approv !is Approve) {
            ToastUtils.showShort("数据加载错误!")
            finish()
            return
        }
        val username = findViewById<TextView>(R.id.username)
        val sid = findViewById<TextView>(R.id.sid)
        val nodeTitle = findViewById<TextView>(R.id.nodeTitle)
        val taskName = findViewById<TextView>(R.id.taskname)
        val etApproveRemark = findViewById<TextView>(R.id.et_approve_remark)
        val rbBack1 = findViewById<RadioButton>(R.id.back1)
        val rbNopass = findViewById<RadioButton>(R.id.nopass)
        val rbPass = findViewById<RadioButton>(R.id.pass)
        val reasonContainer = findViewById<View>(R.id.reason_container)

        TeacherActionBarUtil.init(this, R.string.approve_change_1, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                // Maps the radio choice to the state code: pass is 1, back1 is 2 and nopass is 3.
                // If nothing is checked, it falls back to 1.
                val state = if (rbPass.isChecked) 1 else if (rbBack1.isChecked) 2 else if (rbNopass.isChecked) 3 else 1
                // Any choice other than pass needs a remark. A remark made only of whitespace
                // counts as empty, so the request is not sent.
                if (!rbPass.isChecked) {
                    if (StringUtils.isTrimEmpty(etApproveRemark.text.toString())) {
                        ToastUtils.showShort("请输入原因!")
                        return
                    }
                }
                ProgressBarHelper.show(this@ApproveChangeActivity)
                // applyUserId is asserted non-null, so a null value throws before the request is
                // queued.
                Si.getService().approval(
                        (approv as Approve).applyId,
                        state,
                        etApproveRemark.text.toString(),
                        null,
                        (approv as Approve).taskId,
                        (approv as Approve).applyType,
                        (approv as Approve).applyUserId!!)
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("审批完成!")
                                // Posts the same Approve object that was received, so EventBus
                                // subscribers get the application that was just handled.
                                EventBus.getDefault().post(approv)
                                finish()
                            }

                            // On failure the activity stays open and the progress bar is cleared,
                            // so the teacher can try again.
                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(this@ApproveChangeActivity)
                            }
                        })
            }

        })
        // The detail request runs while the rest of onCreate finishes its setup. result.data is
        // asserted non-null before the views are filled.
        Si.getService().approveDetail((approv as Approve).applyId).enqueue(object : ResultCallback<Approve>() {
            override fun onResponse(result: Result<Approve>) {
                val approvItem = result.data
                username.text = approvItem!!.username
                sid.text = approvItem!!.sid
                nodeTitle.text = approvItem!!.nodeTitle
                // Slashes in the task name become line breaks, so "A/B" shows on two lines.
                taskName.text = approvItem!!.taskname!!.replace("/", "\n")
                val data: ArrayList<ApproveChangeItem> = ArrayList()
                // Position of the first unchanged item, or the end of the list if there is none
                val insertIndex = fun(): Int {
                    for (i in data.withIndex()) {
                        // Only a non-empty noChange marks an unchanged row. An unchanged row whose
                        // former value is null or empty is therefore counted with the changed
                        // block.
                        if (i.value.noChange != null && i.value.noChange!!.isNotEmpty()) return i.index
                    }
                    return data.size
                }
                // A new value that is null or empty takes the unchanged branch. Fields are handled
                // in reverse display order: changed rows go to index 0 and unchanged rows go to
                // the front of the unchanged block, so both groups end up in reverse of this code
                // order. For example, if only addr and contactTel change, the list becomes [addr,
                // tel, baseName, date, mode, name].
                if (approvItem!!.contactTel?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("实习点联系电话", approvItem!!.formerContactTel, approvItem.contactTel, null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("实习点联系电话", null, null, approvItem.formerContactTel))
                }

                if (approvItem!!.contactName?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("实习点联系人", approvItem?.formerContactName, approvItem.contactName, null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("实习点联系人", null, null, approvItem.formerContactName))
                }

                if (approvItem!!.modeName?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("实习方式", approvItem!!.formerModeName, approvItem!!.modeName, noChange = null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("实习方式", null, null, approvItem!!.formerModeName))
                }
                if (approvItem!!.changedDate?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("实习时间", approvItem!!.formerTaskTimeRange, approvItem!!.changedDate, noChange = null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("实习时间", null, null, approvItem!!.formerTaskTimeRange))
                }
                if (approvItem!!.addr?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("单位地址", approvItem.formerAddr, approvItem!!.addr, null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("单位地址", null, null, approvItem.formerAddr))
                }

                if (approvItem!!.baseName?.isEmpty() == false) {
                    data.add(0, ApproveChangeItem("单位名称", approvItem.formerBaseName, approvItem!!.baseName, null))
                } else {
                    data.add(insertIndex(), ApproveChangeItem("单位名称", null, null, approvItem.formerBaseName))
                }

                // Replaces the adapter's list with the built rows.
                adapter.setNewData(data)
                ProgressBarHelper.dismiss(mThis)
            }

            // If the details cannot be loaded, the activity shows an error and closes.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort("数据加载错误!")
                finish()
            }
        })
        // Unchecking pass shows the reason box and scrolls to the last adapter position with an
        // offset of 100.
        rbPass.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                reasonContainer.visibility = View.VISIBLE
                ((this.findViewById<View>(R.id.recyclerView) as RecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(adapter.itemCount - 1, 100)

            } else {
                reasonContainer.visibility = View.GONE
            }
        }

        // Views declared in the activity layout are detached and added to the adapter as its
        // header and footer, so they scroll with the rows.
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.addHeaderView(findViewById<LinearLayout>(R.id.header).removeFromParent())
        adapter.addFooterView(findViewById<LinearLayout>(R.id.footer).removeFromParent())
    }

    class ApproveChangeAdapter : BaseAdapter<ApproveChangeItem>(R.layout.layout_approve_change_item) {
        override fun bind(helper: BaseViewHolder, item: ApproveChangeItem) {
            // Each branch sets the visibility of both containers, because a recycled holder may
            // still show the other layout. An unchanged row shows its plain title and one value. A
            // changed row shows "变更前" and "变更后" in front of the title, above the before and after
            // values.
            if (item.noChange?.isNotEmpty() == true) {
                helper.itemView.findViewById<TextView>(R.id.noChangeTxt2).text = item.noChange
                helper.itemView.findViewById<LinearLayout>(R.id.changeContainer).visibility = View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.noChangeContainer).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.noChangeTitleTxt).text = item.title
            } else {
                helper.itemView.findViewById<LinearLayout>(R.id.changeContainer).visibility = View.VISIBLE
                helper.itemView.findViewById<LinearLayout>(R.id.noChangeContainer).visibility = View.GONE
                helper.itemView.findViewById<TextView>(R.id.beforeTitleTxt).text = "变更前" + item.title
                helper.itemView.findViewById<TextView>(R.id.afterTitleTxt).text = "变更后" + item.title
                helper.itemView.findViewById<TextView>(R.id.beforeTxt2).text = item.before
                helper.itemView.findViewById<TextView>(R.id.afterTxt2).text = item.after
            }
        }

    }

    /**
     * A changed row fills before and after and leaves noChange null. An unchanged row sets only
     * noChange.
     */
    class ApproveChangeItem(val title: String, val before: String? = null, val after: String? = null,val noChange: String? = null)
}
