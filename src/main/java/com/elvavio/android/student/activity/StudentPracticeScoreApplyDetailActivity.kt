/*
 * Shows the details of one practice score or credit application, fetched by id from the service,
 * in a list whose header holds the category, title, description and numbered comments, with its
 * logs as rows and uploaded evidence files in a second list. start() passes the display mode and
 * id as extras, and onCreate reads them back to set the title and the edit action, which reopens
 * the apply form. The edit button stays hidden until bind() sees an editable status. An update
 * event closes the screen.
 */
package com.elvavio.android.student.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.ScoreAuditAdapter
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.event.PracticeScoreApplyUpdateEvent
import com.elvavio.android.student.model.PracticeScore
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.replaceLast

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class StudentPracticeScoreApplyDetailActivity : BaseActivity() {


    companion object {
        /**
         * The way value 1 picks the practice-score title; any other value shows the application
         * title row and uses the credit title instead.
         */
        fun start(way: Int, applyId: Long) {
            ActivityUtils.startActivity(
                bundleOf("KEY_SHOW_SCORE_WAY" to way, "applyId" to applyId),
                StudentPracticeScoreApplyDetailActivity::class.java
            )
        }
    }

    /**
     * The header, log rows and comment visibility all go through this adapter, so bind() reads
     * header views from adapter.headerLayout.
     */
    val adapter = ScoreAuditAdapter()
    private val fileAdapter = UploadDocAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_practice_score_apply_detail)
        val way = intent.getIntExtra("KEY_SHOW_SCORE_WAY", 1)
        // A missing extra falls back to -1, which is still sent to applyInfo.
        val applyId = intent.getLongExtra("applyId", -1)


        // The title is chosen inside an if expression whose else branch also makes
        // applyTitleContainer visible, so the credit mode gets both changes at once.
        StudentActionBarHelper.init(mThis, if (way == 1) "实践积分详情" else {
            findViewById<LinearLayout>(R.id.applyTitleContainer).visibility = View.VISIBLE

            "我的学分"
        }, "修改", View.OnClickListener {
            StudentPracticeAndCreditsApplyActivity.start(way, applyId)
        })
        // The edit button stays hidden until bind() decides the status allows editing.
        StudentActionBarHelper.hideTxtBtn(mThis)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mThis)
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        // The header view is taken out of its parent first so it can be attached as the adapter's
        // header row.
        adapter.addHeaderView(findViewById<LinearLayout>(R.id.header).removeFromParent())
        ProgressBarHelper.show(mThis)
        Si.service.applyInfo(applyId).enqueue(object : ResultCallback<PracticeScore>() {
            override fun onResponse(result: Result<PracticeScore>) {
                // The !! throws if the response has no data; the progress bar is dismissed only on
                // this path, because a failure closes the screen.
                bind(result.data!!)
                ProgressBarHelper.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }


    private fun bind(data: PracticeScore) {
        // Only these three status values show the edit button; any other status leaves it hidden.
        if (data.status == 1001 ||
            data.status == 1002 ||
            data.status == 1003
        ) {
            StudentActionBarHelper.showTxtBtn(mThis)
        }

        adapter.headerLayout.findViewById<TextView>(R.id.name).text = data.categoryName
        data.title?.let {
            if (it.isNotEmpty())
                adapter.headerLayout.findViewById<TextView>(R.id.applyTitleTxt).text = data.title
        }

        if (!data.description.isTrimEmpty()) {
            adapter.headerLayout.findViewById<TextView>(R.id.description).text = data.description
        }


        val score = StringBuilder()
        var numb = 1
        // Only non-blank comments get a number, so comments "a", "" and "b" build "1.a\n2.b\n".
        data.categoryList.forEach {
            if (!it.comment.isTrimEmpty()) {
                score.append(numb.toString() + "." + it.comment + "\n")
                numb++
            }
            it.name
        }

        // replaceLast drops the trailing newline, turning "1.a\n2.b\n" into "1.a\n2.b"; if every
        // comment is blank, the intro text is left unchanged.
        if (score.toString().isTrimEmpty().not()) findViewById<TextView>(R.id.intro).text = score.toString().replaceLast('\n', "")
        adapter.setNewData(data.logs)
        // itemCount includes the header row, so subtracting headerLayoutCount leaves just the log
        // rows.
        if (adapter.itemCount - adapter.headerLayoutCount > 0) {
            findViewById<LinearLayout>(R.id.commentsContainer).visibility = View.VISIBLE

        }
        // 佐证文件材料

        fileAdapter.bindToRecyclerView(findViewById(R.id.fileRecyclerView))
        fileAdapter.addData(
            data.uploadResourcesList?.filterNotNull()?.map {
                UploadFile(true).also { f ->
                    f.uploadResource = it
                    f.isEditAble = false
                    // The file path is the two resource path parts joined directly, with no
                    // separator added.
                    f.path = it.lisitPath + it.resPath
                }
            } ?: emptyList<Any>()
        )

    }


    /**
     * When an update event arrives on the main thread, this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(event: PracticeScoreApplyUpdateEvent) {
        finish()
    }


}
