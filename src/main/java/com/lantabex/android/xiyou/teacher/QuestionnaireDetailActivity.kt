/*
 * Fetches the questionnaire for the "id" extra (-1 when absent), parses it from JSON with Gson,
 * and builds one row per question: a text box for comment questions and check boxes for the rest.
 * Edits are written straight into the Questionnaire objects as the user makes them. submit
 * therefore only checks required questions and then sends data.toRequest(null). Until the
 * questionnaire has loaded, the action bar's submit button does nothing.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity

/**
 * Shows the questionnaire whose id comes in the "id" extra and submits the answers.
 */
class QuestionnaireDetailActivity : BaseActivity() {

    private var questionnaire: Questionnaire? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_detail)
        StudentActionBarHelper.init(mThis, "问卷调查", "提交", View.OnClickListener { submit() })
        ProgressBarHelper.show(mThis)
        // The progress bar shown before the request is dismissed in both callbacks.
        Si.service.surveyDetail(intent.getLongExtra("id", -1)).enqueue(object : ResultCallback<JsonObject>() {
            override fun onResponse(result: Result<JsonObject>) {
                ProgressBarHelper.dismiss(mThis)
                // When data is null, questionnaire stays null, so no rows are built and submit
                // returns at once.
                questionnaire = result.data?.let { Gson().fromJson(it, Questionnaire::class.java) }
                questionnaire?.let { bind(it) }
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun bind(data: Questionnaire) {
        findViewById<TextView>(R.id.title).text = data.title
        findViewById<TextView>(R.id.description).text = data.description
        val container = findViewById<LinearLayout>(R.id.questions)
        // Clearing first keeps a second bind from appending duplicate rows.
        container.removeAllViews()
        data.surveyItems.forEachIndexed { index, question ->
            val view = layoutInflater.inflate(R.layout.layout_questionnaire_item, container, false)
            // Questions are numbered from 1, and a required one (requireAnswer 1) gets a trailing
            // " *".
            view.findViewById<TextView>(R.id.name).text = "${index + 1}. ${question.name}" + if (question.requireAnswer == 1) " *" else ""
            val options = view.findViewById<LinearLayout>(R.id.options)
            val comment = view.findViewById<EditText>(R.id.comment)
            if (question.type == Questionnaire.Question.Type.COMMENT.value) {
                comment.visibility = View.VISIBLE
                comment.setText(question.comment)
                // The watcher is added after setText, so restoring the saved comment does not fire
                // it. Afterwards every edit overwrites question.comment.
                comment.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        question.comment = s?.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            } else {
                // Collects this question's boxes so that a single-choice click can uncheck the
                // others.
                val boxes = ArrayList<CheckBox>()
                for (item in question.surveyAnswerList) {
                    val box = CheckBox(this)
                    box.text = item.title
                    box.isChecked = item.checked == true
                    box.setOnClickListener {
                        // Only multiple choice keeps several answers checked.
                        if (question.type != Questionnaire.Question.Type.MULTI.value && box.isChecked) {
                            question.surveyAnswerList.forEach { it.checked = false }
                            boxes.forEach { it.isChecked = false }
                            box.isChecked = true
                        }
                        item.checked = box.isChecked
                    }
                    boxes.add(box)
                    options.addView(box)
                }
            }
            container.addView(view)
        }
    }

    private fun submit() {
        val data = questionnaire ?: return
        for (question in data.surveyItems) {
            // A question counts as unanswered when findAnswerId is blank. The first such required
            // question is named in the toast, and nothing is sent.
            if (question.requireAnswer == 1 && question.findAnswerId().isTrimEmpty()) {
                ToastUtils.showShort("请回答:${question.name}")
                return
            }
        }
        ProgressBarHelper.show(mThis)
        Si.service.submitSurvey(data.toRequest(null)).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort("提交成功")
                // The screen closes only on success. On failure it stays open with the answers
                // kept.
                finish()
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis)
                ToastUtils.showShort(msg)
            }
        })
    }
}
