/*
 * Shows a student's internship requirements for one task and group. onCreate sends the taskId and
 * groupId extras to Si's service. On success it passes the returned entries to bind, and on
 * failure it shows a toast and closes. bind sorts the JSON entries by their "key" into fixed
 * slots, reveals the matching layout sections and hands score roles and warnings to two list
 * adapters. ScoreAdapter draws each role's weight as text and as a ring. WarningAdapter lists each
 * warning's rule events, recipients and per-event counts.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail.TaskStudentConfigDetailValue.RoleScore
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail2
import com.lantabex.android.xiyou.student.StudentTaskResponse.TaskStudentConfigDetail2.Warning
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import io.netopen.hotbitmapgg.library.view.RingProgressBar
import org.jetbrains.anko.bundleOf

class PracticeRequestActivity : StudentBaseActivity() {

    companion object {
        /**
         * Both ids travel as Long extras; onCreate reads them back with -1 when an extra is
         * absent, so a missing id reaches the request as -1.
         */
        fun start(taskId: Long, groupId: Long) {
            ActivityUtils.startActivity(bundleOf("taskId" to taskId, "groupId" to groupId), PracticeRequestActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_request)

        ActionBarUtil.init(mThis!!,"实习要求")

        Si.getInstance()
                .service
                .studentTaskConfigDetail(intent.getLongExtra("taskId", -1), intent.getLongExtra("groupId", -1))
                .enqueue(object : ResultCallback<ArrayList<JsonObject>>() {
                    override fun onResponse(result: Result<ArrayList<JsonObject>>) {
                        // The !! throws before bind runs if a successful result carries null data.
                        ProgressBarUtil.dismiss(mThis)
                        bind(result.data!!)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        // The activity closes on failure, so bind never runs and no half-filled
                        // sections are shown.
                        finish()
                    }
                })
    }

    /**
     * Works in two passes: the first sorts the response entries into a fixed-order array and pulls
     * out the warning list, and the second binds views slot by slot. The adapters are set up last,
     * once scoreList and warningList are known.
     */
    private fun bind(data: ArrayList<JsonObject>) {
        // One slot per known config key, in display order
        val valueList = arrayOf(
                TaskStudentConfigDetail(""), TaskStudentConfigDetail(""), TaskStudentConfigDetail(""),
                TaskStudentConfigDetail(""), TaskStudentConfigDetail(""), TaskStudentConfigDetail(""),
                TaskStudentConfigDetail(""), TaskStudentConfigDetail("")
        )
        // Stays null unless an EARLY_WARNING entry is present; null keeps the warning container
        // hidden.
        var warningList: ArrayList<TaskStudentConfigDetail2.Warning>? = null
        // Filled only in the second pass, from the SCORE slot.
        var scoreList: ArrayList<TaskStudentConfigDetail.TaskStudentConfigDetailValue.RoleScore>? = null
        for (jsonObject in data) {
            // An entry with no "key" member makes get return null, and asString on it then throws.
            val key = jsonObject.get("key")
            // Only these eight keys fill a slot; any other key except EARLY_WARNING is ignored. A
            // repeated key overwrites its slot, so the last entry in the response wins.
            if (key.asString in setOf("SIGN", "JOURNAL", "SUMMARY", "ALLOW_CHANGE", "SCORE", "INTERNSHIP_DOC", "NEED_SECURE_PROTOCOL", "INTERNSHIP_RESULT")) {
                // The whole entry, not only its value, is parsed, so the slot keeps its own key
                // for the when below.
                val taskStudentConfigDetail = Gson().fromJson(jsonObject, TaskStudentConfigDetail::class.java)
                if (taskStudentConfigDetail != null) {
                    // The slot index fixes the display order, for example SCORE always lands in
                    // slot 4, whatever its position in the response.
                    when (taskStudentConfigDetail.key) {
                        "SIGN" -> valueList[0] = taskStudentConfigDetail
                        "JOURNAL" -> valueList[1] = taskStudentConfigDetail
                        "SUMMARY" -> valueList[2] = taskStudentConfigDetail
                        "ALLOW_CHANGE" -> valueList[3] = taskStudentConfigDetail
                        "SCORE" -> valueList[4] = taskStudentConfigDetail
                        "INTERNSHIP_DOC" -> valueList[5] = taskStudentConfigDetail
                        "NEED_SECURE_PROTOCOL" -> valueList[6] = taskStudentConfigDetail
                        "INTERNSHIP_RESULT" -> valueList[7] = taskStudentConfigDetail
                    }
                }
            } else if (key.asString == "EARLY_WARNING") {
                // A second EARLY_WARNING entry replaces the list from the first.
                warningList = Gson().fromJson(jsonObject, TaskStudentConfigDetail2::class.java).value
            }
        }
        // Walking the array instead of the response makes each section bind in the fixed SIGN to
        // INTERNSHIP_RESULT order.
        for (taskStudentConfigDetail in valueList) {
            when (taskStudentConfigDetail.key) {
                "SIGN" -> {
                    // Only keys present in the response reveal their container; sections for
                    // absent keys keep their layout visibility.
                    findViewById<LinearLayout>(R.id.sign_in_container).visibility = View.VISIBLE
                    bindTextView(taskStudentConfigDetail.value?.studentManager, findViewById(R.id.sign_in_manager))
                    bindTextView(taskStudentConfigDetail.value?.signWayString, findViewById(R.id.sign_in_way))
                    bindTextView(taskStudentConfigDetail.value?.signRateString, findViewById(R.id.sign_in_frequency))
                }
                "JOURNAL" -> {
                    findViewById<LinearLayout>(R.id.log_container).visibility = View.VISIBLE
                    bindTextView(taskStudentConfigDetail.value?.studentManager, findViewById(R.id.log_manager))
                    bindTextView(taskStudentConfigDetail.value?.reportRateString, findViewById(R.id.log_rate))
                }
                "SUMMARY" -> {
                    findViewById<LinearLayout>(R.id.summary_container).visibility = View.VISIBLE
                    bindTextView(taskStudentConfigDetail.value?.studentManager, findViewById(R.id.summary_manager))
                }
                "ALLOW_CHANGE" -> {
                    findViewById<LinearLayout>(R.id.change_container).visibility = View.VISIBLE
                    bindTextView(taskStudentConfigDetail.value?.isAllowChangeString, findViewById(R.id.change_text))
                }
                "SCORE" -> {
                    findViewById<LinearLayout>(R.id.score_container).visibility = View.VISIBLE
                    // Only 0 and 1 set a label; a null or other value leaves the layout's text
                    // unchanged.
                    when (taskStudentConfigDetail.value?.way) {
                        0 -> findViewById<TextView>(R.id.score_way).text = "五星制"
                        1 -> findViewById<TextView>(R.id.score_way).text = "百分制"
                    }
                    // Held until after the loop, where it becomes the score grid's data.
                    scoreList = taskStudentConfigDetail.value?.peopleToScores
                }
                "INTERNSHIP_DOC" -> {
                    // Unlike the sections above, these three only set a yes or no text and reveal
                    // no container; a value other than 0 or 1 leaves the text as laid out.
                    when (taskStudentConfigDetail.value?.isNeedDoc) {
                        0 -> findViewById<TextView>(R.id.need_doc).text = "否"
                        1 -> findViewById<TextView>(R.id.need_doc).text = "是"
                    }
                }
                "NEED_SECURE_PROTOCOL" -> {
                    when (taskStudentConfigDetail.value?.isNeedSecureProtocol) {
                        0 -> findViewById<TextView>(R.id.need_protocol).text = "否"
                        1 -> findViewById<TextView>(R.id.need_protocol).text = "是"
                    }
                }
                "INTERNSHIP_RESULT" -> {
                    when (taskStudentConfigDetail.value?.isNeedResult) {
                        0 -> findViewById<TextView>(R.id.need_result).text = "否"
                        1 -> findViewById<TextView>(R.id.need_result).text = "是"
                    }
                }
            }
        }
        // Any parsed EARLY_WARNING entry with a non-null value reveals the container, even when
        // its list is empty.
        if (warningList != null) {
            findViewById<LinearLayout>(R.id.warning_container).visibility = View.VISIBLE
        }
        val scoreAdapter = ScoreAdapter()
        findViewById<RecyclerView>(R.id.score_recyclerView).apply {
            // Roles are laid out two per row.
            layoutManager = GridLayoutManager(mThis, 2)
            scoreAdapter.bindToRecyclerView(this)
        }
        scoreAdapter.setNewData(scoreList)
        val adapter = WarningAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mThis)
            adapter.bindToRecyclerView(this)
        }
        // The layout's header and footer views are passed through removeFromParent and become the
        // warning list's header and footer, so they scroll together with the warnings.
        adapter.setHeaderView(findViewById<LinearLayout>(R.id.header).removeFromParent())
        adapter.setFooterView(findViewById<LinearLayout>(R.id.footer).removeFromParent())
        adapter.setNewData(warningList)
    }

    /**
     * Binds one scoring role per cell.
     */
    class ScoreAdapter : BaseQuickAdapter<RoleScore, BaseViewHolder>(R.layout.layout_student_score_item) {
        override fun convert(helper: BaseViewHolder, item: RoleScore) {
            // The weight is shown as text with a percent sign, so a weight of "40" shows as "40%".
            bindTextView(item.weight + "%", helper.itemView.findViewById(R.id.weight))
            bindTextView(item.role, helper.itemView.findViewById(R.id.role_name))
            // The weight string goes through Float so decimals are accepted: "37.5" becomes 37.5
            // and truncates to progress 37, and a null weight gives 0.
            helper.itemView.findViewById<RingProgressBar>(R.id.progress).progress= item.weight?.toFloat()?.toInt()?:0
        }
    }

    class WarningAdapter : BaseQuickAdapter<Warning, BaseViewHolder>(R.layout.layout_student_warning_item) {
        override fun convert(helper: BaseViewHolder, item: Warning) {
            // adapterPosition counts the header view at position 0, so the first warning is titled
            // with 1, the second with 2.
            helper.itemView.findViewById<TextView>(R.id.title).text = "预警" + helper.adapterPosition
            bindTextView(item.alarmName, helper.itemView.findViewById(R.id.name))
            // Each known rule adds a "+"-prefixed label and unknown rules add nothing, so ["SIGN",
            // "JOURNAL"] builds "+签到+日志".
            var event = ""
            for (s in item.alarmRule.orEmpty()) {
                if (s == "SIGN") {
                    event += "+签到"
                } else if (s == "JOURNAL") {
                    event += "+日志"
                }
            }
            var target = ""
            // Recipients are joined the same way, so ["a", "b"] builds "+a+b"; an empty or null
            // list gives "".
            for (s in item.reportTo.orEmpty()) {
                target += "+$s"
            }
            // replaceFirst strips only the leading plus, turning "+a+b" into "a+b" and leaving ""
            // unchanged.
            helper.itemView.findViewById<TextView>(R.id.event).text = event.replaceFirst("+", "")
            helper.itemView.findViewById<TextView>(R.id.target).text = target.replaceFirst("+", "")
            // Sections are hidden first, then shown only for the events this item carries.
            helper.itemView.findViewById<LinearLayout>(R.id.sign_container).visibility = View.GONE
            helper.itemView.findViewById<LinearLayout>(R.id.log_container).visibility = View.GONE
            // Rows are recycled, so without the reset above a row could keep sections shown for a
            // previous item. A repeated plugIn rewrites the same cells, so the last event of that
            // kind wins.
            for (alarmEvent in item.alarmEvent.orEmpty()) {
                if (alarmEvent.plugIn == "SIGN") {
                    helper.itemView.findViewById<LinearLayout>(R.id.sign_container).visibility = View.VISIBLE
                    // A missing plugOut shows an empty cell.
                    helper.itemView.findViewById<TextView>(R.id.sign_continue_count).text = alarmEvent.plugOut?.continuity_count?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.sign_month_count).text = alarmEvent.plugOut?.month_count?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.sign_sum_count).text = alarmEvent.plugOut?.sum_count?.toString().orEmpty()
                } else if (alarmEvent.plugIn == "JOURNAL") {
                    helper.itemView.findViewById<LinearLayout>(R.id.log_container).visibility = View.VISIBLE
                    // Journal thresholds come from the *_day fields, whereas sign thresholds use
                    // the *_count fields; a missing plugOut again leaves the cell empty.
                    helper.itemView.findViewById<TextView>(R.id.log_continue_count).text = alarmEvent.plugOut?.continuity_day?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.log_month_count).text = alarmEvent.plugOut?.month_day?.toString().orEmpty()
                    helper.itemView.findViewById<TextView>(R.id.log_sum_count).text = alarmEvent.plugOut?.sum_day?.toString().orEmpty()
                }
            }
        }
    }
}
