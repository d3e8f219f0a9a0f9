/*
 * Shows one student's score for a task, role by role, and lets the viewer send a reminder or
 * submit a score for a role that has none. The activity expects a Score under "KEY_SCORE", which
 * start puts there. onCreate uses that Score only to ask the server for the current record, then
 * hands the record to bind. bind waits for a second request and then rebuilds the container: one
 * row per role, followed by a total row. Submitting a score sends it to the server, fetches the
 * record again, posts it on EventBus and calls bind again, so the rows are rebuilt from server
 * data each time.
 */
package com.elvavio.android.teacher.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.lantabex.android.xiyou.teacher.Score
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.ui.AnimationRatingBar
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf

/**
 * The screen must be opened with a serialized Score under "KEY_SCORE". The companion start method
 * is the path in this class that supplies it.
 */
class TeacherStudentScoreDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_student_score_deatil)
        StudentActionBarHelper.init(this, "成绩详情")
        // The cast throws if the extra is missing or is not a Score, so the screen cannot open
        // without one.
        val score = intent.getSerializableExtra("KEY_SCORE") as Score
        ProgressBarHelper.show(this)
        // The same query (taskId, 1, 1, studentId, version_2, null) is sent again after a score is
        // saved, so both paths load the record the same way. The fields shown come from the server
        // reply, not from the intent's copy.
        Si.getService().listScores(score.taskId, 1, 1, score.studentId, score.version_2, null).enqueue(object : ResultCallback<List<Score>>() {
            override fun onResponse(result: Result<List<Score>>) {
                // Only the first record of the page is used. An empty list leaves the screen
                // blank, and the progress bar is dismissed here because bind is never called.
                val scre = if (result.data!!.isNotEmpty()) result.data!![0] else null
                // run returns the result of bind, which is Unit and so never null. The dismiss
                // after the elvis therefore runs only when scre itself is null.
                scre?.run {
                    bind(scre)
                } ?: ProgressBarHelper.dismiss(mThis)
            }

            // A failed load keeps the activity open with an empty container. A failure inside bind
            // closes the activity instead.
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })

    }

    companion object {
        /**
         * A null score returns at once, so nothing is opened. ActivityUtils starts the screen from
         * the current top activity, so no Context is passed in.
         */
        fun start(score: Score?) {
            score ?: return
            ActivityUtils.startActivity(bundleOf("KEY_SCORE" to score), TeacherStudentScoreDetailActivity::class.java)
        }
    }

    /**
     * Rebuilds every row from the given record. It is called after the first load and after each
     * successful score. The userInfoOld result is passed only to canScore, and that method does
     * not read it.
     */
    internal fun bind(score: Score) {
        Si.getService().userInfoOld(null).enqueue(object : ResultCallback<Any>() {
            @SuppressLint("InflateParams", "SetTextI18n")
            override fun onResponse(result: Result<Any>) {
                val layout = findViewById<LinearLayout>(R.id.container)
                // Clearing first keeps rows from being doubled when bind runs again after scoring.
                layout.removeAllViews()
                // roleScore is force-unwrapped, so a record without a role list throws here. Each
                // role adds exactly one row, in list order.
                for (index in 0 until score.roleScore!!.size) {
                    // Inflating with a null parent means the root's layout params from XML are not
                    // applied when the row is added.
                    val view = LayoutInflater.from(mThis).inflate(R.layout.layout_score_role_item, null)
                    val role = score.roleScore!![index]
                    view.run {
                        findViewById<TextView>(R.id.nameTxt).text = role.roleName
                        // An unrated row has three outcomes. Role id 6 gets the remind button. Any
                        // other role whose needScore is true gets the score button. Every other
                        // role shows only the "未评分" text.
                        if (role.score == null) {//未评分
                            findViewById<TextView>(R.id.scoreTxt).text = "未评分"
                            if (role.roleId == 6L) {//评估提醒
                                findViewById<TextView>(R.id.remindBtn).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.remindBtn).run {
                                    onClick {
                                        // The dialog is inflated fresh on each tap, so the toggle
                                        // states from an earlier dialog never carry over.
                                        val dialog = layoutInflater.inflate(R.layout.dialog_remind_ways, null, false)

                                        // Mail is always selected and cannot be turned off, so
                                        // every reminder includes MAIL_.
                                        dialog.findViewById<TextView>(R.id.mailBtn).apply {
                                            isSelected = true
                                            isEnabled = false
                                        }

                                        val smsBtn = dialog.findViewById<TextView>(R.id.smsBtn)
                                        // Each optional channel is a plain toggle. Its isSelected
                                        // state is read only when OK is pressed.
                                        smsBtn.onClick {
                                            it.isSelected = !it.isSelected
                                        }

                                        val emailBtn = dialog.findViewById<TextView>(R.id.emailBtn)
                                        emailBtn.onClick {
                                            it.isSelected = !it.isSelected
                                        }

                                        val wxBtn = dialog.findViewById<TextView>(R.id.wxBtn)
                                        wxBtn.onClick {
                                            it.isSelected = !it.isSelected
                                        }


                                        // show() returns the live dialog, so the window background
                                        // and the outside-touch setting are applied after it
                                        // appears.
                                        val alertDialog = AlertDialog.Builder(mThis)
                                                .setView(dialog)
                                                .show()

                                        alertDialog.window?.run {
                                            // The transparent window background lets the custom
                                            // layout's own shape show instead of the default
                                            // dialog frame.
                                            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        }
                                        alertDialog.setCanceledOnTouchOutside(true)

                                        dialog.findViewById<ImageView>(R.id.closeBtn).onClick {
                                            alertDialog.dismiss()
                                        }

                                        dialog.findViewById<TextView>(R.id.okBtn).onClick {

                                            // The channels are joined in a fixed order: MAIL, SMS,
                                            // EMAIL, WECHAT. For example, with SMS and WeChat on,
                                            // the string is "MAIL_,SMS_,WECHAT_". With nothing
                                            // extra on, it is just "MAIL_".
                                            val mediums = "MAIL_" + if (smsBtn.isSelected) {
                                                ",SMS_"
                                            } else {
                                                ""
                                            } + if (emailBtn.isSelected) {
                                                ",EMAIL_"
                                            } else {
                                                ""
                                            } + if (wxBtn.isSelected) {
                                                ",WECHAT_"
                                            } else {
                                                ""
                                            }


                                            ProgressBarHelper.show(mThis)
                                            // The dialog closes before the request is sent. On
                                            // success only a toast appears; the row is not
                                            // rebuilt, so it still shows "未评分".
                                            alertDialog.dismiss()

                                            // studentId is force-unwrapped here, so a record
                                            // without a student id throws when OK is pressed.
                                            Si.getService().remind(score.studentId!!, score.taskId, mediums)
                                                    .enqueue(object : ResultCallback<Any>() {
                                                        override fun onResponse(result: Result<Any>) {
                                                            ToastUtils.showShort("提醒成功!")
                                                            ProgressBarHelper.dismiss(mThis)
                                                        }

                                                        override fun onFailure(code: Int, msg: String) {
                                                            ToastUtils.showShort(msg)
                                                            ProgressBarHelper.dismiss(mThis)
                                                        }
                                                    })
                                        }
                                    }
                                }
                            } else if (canScore(result, role)) {//是否需要打分
                                findViewById<TextView>(R.id.scoreBtn).visibility = View.VISIBLE
                                val levels = mutableListOf<String>()
                                for (i in 100 downTo 1)
                                    levels.add("" + i.toString())
                                findViewById<TextView>(R.id.scoreBtn).setOnClickListener {
                                    // Every tap builds a new scoring dialog. Its input widgets and
                                    // listeners below are set up again each time.
                                    val dialog = layoutInflater.inflate(R.layout.dialog_make_score, null, false)
                                    val alertDialog = AlertDialog.Builder(mThis)
                                            .setView(dialog)
                                            .show()
                                    alertDialog.window?.run {
                                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    }
                                    alertDialog.setCanceledOnTouchOutside(true)
                                    dialog.findViewById<ImageView>(R.id.closeBtn1).onClick {
                                        alertDialog.dismiss()
                                    }
                                    // Because the OK handler is attached before the mode-specific
                                    // setup below, it reads the widgets in whatever state the user
                                    // leaves them.
                                    dialog.findViewById<TextView>(R.id.okBtn1).onClick {
                                        // The empty check only reads the percentage EditText, and
                                        // only in percentage mode. Star and grade modes go through
                                        // without it.
                                        if (role.way == 1 && dialog.findViewById<EditText>(R.id.scoreEdt1).text.isEmpty()) {
                                            ToastUtils.showShort("请评分!")
                                            return@onClick
                                        }
                                        // The dialog closes before the value is read. Its views
                                        // stay reachable through the captured dialog variable.
                                        alertDialog.dismiss()

                                        // The submitted value depends on the scoring mode. In star
                                        // mode it is stars times 20, so 3.5 stars gives 70. In
                                        // percentage mode it is the typed number. In grade mode it
                                        // is 5, 4, 3 or 1. Any other mode sends 0.
                                        val score1 = when (role.way) {
                                            0 -> dialog.findViewById<AnimationRatingBar>(R.id.scoreStar1).rating.times(20)
                                            // The text watcher below keeps whole-number input
                                            // within 0 to 100 before this parse runs.
                                            1 -> dialog.findViewById<EditText>(R.id.scoreEdt1).text.toString().toFloat()
                                            2 -> {
                                                if (!dialog.findViewById<TextView>(R.id.scoreLevel1).isEnabled) {
                                                    // Grade mode: the selected level button is the
                                                    // disabled one, so the first disabled button in the
                                                    // order level1, level2, level3 gives 5, 4 or 3. If
                                                    // none of them is disabled, which includes the case
                                                    // where the fourth button is selected, the value
                                                    // is 1.
                                                    5
                                                } else if (!dialog.findViewById<TextView>(R.id.scoreLevel2).isEnabled) {
                                                    4
                                                } else if (!dialog.findViewById<TextView>(R.id.scoreLevel3).isEnabled) {
                                                    3
                                                } else
                                                    1
                                            }
                                            else ->
                                                0
                                        }.toFloat()
                                        ProgressBarHelper.show(mThis)
                                        // The score goes to the server for this task, student and
                                        // role. studentId is force-unwrapped here as well.
                                        Si.getService().score(score.taskId, score.studentId!!,
                                                score1, 9, role.roleId).enqueue(object : ResultCallback<Void>() {
                                            override fun onResponse(result: Result<Void>) {
                                                ToastUtils.showShort("评分成功!")
                                                // After a successful save, the record is reloaded
                                                // with the same query as onCreate. The fresh Score
                                                // is posted on EventBus for any subscriber, then
                                                // bind rebuilds the rows and dismisses the progress
                                                // bar.
                                                Si.getService().listScores(score.taskId, 1, 1, score.studentId, score.version_2, null).enqueue(object : ResultCallback<List<Score>>() {
                                                    override fun onResponse(result: Result<List<Score>>) {
                                                        val scre = if (result.data!!.isNotEmpty()) result.data!![0] else null
                                                        scre?.run {
                                                            EventBus.getDefault().post(this)
                                                            bind(scre)
                                                        } ?: ProgressBarHelper.dismiss(mThis)
                                                    }

                                                    override fun onFailure(code: Int, msg: String) {
                                                        ProgressBarHelper.dismiss(mThis)
                                                        ToastUtils.showShort(msg)
                                                    }
                                                })

                                            }

                                            // If the save fails, nothing is reloaded. The row
                                            // keeps its score button, so the user can try again.
                                            override fun onFailure(code: Int, msg: String) {
                                                ProgressBarHelper.dismiss(mThis)
                                                ToastUtils.showShort(msg)
                                            }
                                        })
                                    }
                                    // The dialog layout holds all three inputs. Only the one
                                    // matching the role's way is made visible here.
                                    when (role.way) {
                                        0 -> {//星级
                                            dialog.findViewById<AnimationRatingBar>(R.id.scoreStar1).visibility = View.VISIBLE
                                        }
                                        1 -> {//百分制
                                            dialog.findViewById<EditText>(R.id.scoreEdt1).visibility = View.VISIBLE
                                        }
                                        2 -> {//等级制
                                            dialog.findViewById<LinearLayout>(R.id.scoreTxt1).visibility = View.VISIBLE
                                        }
                                    }
                                    //给edittext添加监听
                                    dialog.findViewById<EditText>(R.id.scoreEdt1).addTextChangedListener(object : TextWatcher {
                                        // Runs after every edit. Calling setText inside it
                                        // triggers the watcher again, so each correction is
                                        // checked once more. Typing "150" shows the toast and cuts
                                        // the text back to "15", which then passes.
                                        override fun afterTextChanged(s: Editable) {
                                            val score = dialog.findViewById<EditText>(R.id.scoreEdt1).text.toString().toIntOrNull()
                                            if (score != null) {
                                                if (score < 0 || score > 100) {
                                                    ToastUtils.showShort("请输入0~100的成绩")
                                                    // Only the last character is dropped. For example,
                                                    // "101" becomes "10", since the range check is what
                                                    // rejected the newest keystroke.
                                                    dialog.findViewById<EditText>(R.id.scoreEdt1).setText("${s.subSequence(0, s.length - 1)}")
                                                }
                                            }

                                            //如果输入0，第一个为零自动变为零
                                            if (s.toString() == "00" || s.toString() == "000") {
                                                dialog.findViewById<EditText>(R.id.scoreEdt1).setText("0")
                                            } else {
                                                //长度大于1并且第一位是零时去掉开头的零
                                                if (s.toString().run { length > 1 && startsWith("0") }) {
                                                    // trimStart removes only the leading '0's. For
                                                    // example, "05" becomes "5", and "0100"
                                                    // becomes "100".
                                                    dialog.findViewById<EditText>(R.id.scoreEdt1).setText(s.toString().trimStart('0'))
                                                }
                                            }
                                            // setText moves the cursor to the start, so it is put
                                            // back at the end to let typing continue normally.
                                            dialog.findViewById<EditText>(R.id.scoreEdt1).run {
                                                setSelection(this.text.length)
                                            }

                                        }

                                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                                    })
                                    // The four grade buttons work as one radio group. Being
                                    // disabled is what marks a button as selected.
                                    val list = arrayListOf<TextView>(
                                            dialog.findViewById(R.id.scoreLevel1),
                                            dialog.findViewById(R.id.scoreLevel2),
                                            dialog.findViewById(R.id.scoreLevel3),
                                            dialog.findViewById(R.id.scoreLevel4))
                                    // scoreLevel1 starts bold and disabled. Until a level is
                                    // tapped, the OK handler treats it as the selected level,
                                    // which gives 5.
                                    with(dialog.findViewById<TextView>(R.id.scoreLevel1)) {
                                        isEnabled = false
                                        paint.isFakeBoldText = true
                                    }
                                    // A tap disables and bolds the tapped button, and enables and
                                    // un-bolds the other three. Exactly one button stays disabled,
                                    // which is what the OK handler reads.
                                    list.forEach { scoreLevelBtn ->
                                        scoreLevelBtn.onClick {
                                            scoreLevelBtn.isEnabled = false
                                            list.filter { it != scoreLevelBtn }.forEach {
                                                it.isEnabled = true
                                            }
                                            list.forEach {
                                                // Setting the same text again makes the TextView
                                                // redraw, so the changed fake-bold paint flag
                                                // becomes visible.
                                                it.text = it.text
                                                it.paint.isFakeBoldText = !it.isEnabled
                                            }
                                        }
                                    }
                                }
                            }
                            // The unrated text is shown for all three unrated outcomes, whether or
                            // not a button appears beside it.
                            findViewById<TextView>(R.id.scoreTxt).visibility = View.VISIBLE
                        } else {//已经有评分
                            // A rated row is shown according to the role's way. A way other than
                            // 0, 1 or 2 leaves the row with only its name.
                            when (role.way) {
                                0 -> {//星级
                                    findViewById<AnimationRatingBar>(R.id.scoreStar).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.scoreTxt).visibility = View.GONE
                                    // Dividing by 10 and then by 2 reverses the times-20 used on
                                    // submit. For example, 70 shows as 3.5 stars. The bar is
                                    // disabled so it displays the score only.
                                    findViewById<AnimationRatingBar>(R.id.scoreStar).rating = role.score!!.div(10).div(2)
                                    findViewById<AnimationRatingBar>(R.id.scoreStar).isEnabled = false
                                }
                                1 -> {//百分制
                                    findViewById<TextView>(R.id.scoreTxt).visibility = View.VISIBLE
                                    // "###.##" keeps at most two decimals and drops trailing
                                    // zeros. For example, 85.5 shows as "85.5分" and 90.0 shows as
                                    // "90分".
                                    findViewById<TextView>(R.id.scoreTxt).text = DecimalFormat("###.##").format(role.score) + "分"
                                }
                                2 -> {//等级制

                                    // Only exact values of 100, 80, 60 and 20 get a label. Any
                                    // other stored value, such as 40, leaves scoreTxt with the
                                    // text it has from the layout.
                                    when (role.score) {
                                        100f -> {
                                            findViewById<TextView>(R.id.scoreTxt)
                                                    .text = "优"
                                        }
                                        80f -> {
                                            findViewById<TextView>(R.id.scoreTxt)
                                                    .text = "良"
                                        }
                                        60f -> {
                                            findViewById<TextView>(R.id.scoreTxt)
                                                    .text = "中"
                                        }
                                        20f -> {
                                            findViewById<TextView>(R.id.scoreTxt)
                                                    .text = "差"
                                        }

                                    }
                                }
                            }
                        }
                    }
                    layout.addView(view)
                }
                // The total row always comes after the role rows. If the record has no total
                // score, its text is whatever the layout defines.
                var view = LayoutInflater.from(mThis).inflate(R.layout.layout_total_score, null)
                val txt = view.findViewById<TextView>(R.id.scoreTxtTotal)
                if (null != score.score)
                    txt.text = DecimalFormat("###.##").format(score.score)
                layout.addView(view)
                // This dismissal ends the loading started in onCreate, or the one started before a
                // score submission.
                ProgressBarHelper.dismiss(mThis)
            }

            // If bind's request fails, the activity closes, whether this is the first load or a
            // refresh after scoring.
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
                finish()
            }
        })
    }

    /**
     * The decision uses only the role's needScore flag. The result argument is accepted but not
     * read.
     */
    internal fun canScore(result: Result<Any>, role: Score.Role): Boolean {
        return role.needScore
    }

}
