/*
 * Student form for applying for practice points or credits, either creating a new application or
 * editing an existing one identified by applyId. onActivityCreated reads the arguments, attaches
 * the file adapter and picks the confirmation text; it then either fetches the existing
 * application and fills the form through bind, or loads the category tree through loadNodes and
 * wires the node selector in initTabBar. submit, called from outside, requires at least one
 * selected node, asks for confirmation, then saves or updates with the title, description and
 * comma-joined file ids. way, applyId, message and fileAdapter are shared by all of these steps,
 * and picked files come back through onActivityResult into the adapter.
 */
package com.elvavio.android.student.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.PracticeNode
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.adapter.UploadDocAdapter
import com.elvavio.android.student.event.PracticeScoreApplyUpdateEvent
import com.elvavio.android.student.model.PracticeScore
import com.elvavio.android.student.model.UploadFile
import com.elvavio.android.student.util.onClick
import com.elvavio.android.student.util.replaceLast
import com.elvavio.android.student.widget.StudentSelectScoreNodeListView

import org.greenrobot.eventbus.EventBus

class StudentPracticeAndCreditsApplyFragment : BaseFragment() {
    //1. 实践 2. 学分
    private var way: Int = 1
    /**
     * Stays -1 for a new application; a positive value makes the form load and later update that
     * application.
     */
    private var applyId: Long = -1

    private val fileAdapter = UploadDocAdapter(999)

    override fun onGetContentView(): Int {
        return R.layout.fragment_student_practice_apply
    }

    /**
     * Confirmation text for the submit dialog, chosen once in onActivityCreated from way.
     */
    private var message: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments fall back to practice mode and a new application.
        way = arguments?.getInt("KEY_SHOW_SCORE_WAY", 1) ?: 1
        applyId = arguments?.getLong("applyId", -1) ?:-1
        fileAdapter.bindToRecyclerView(requireView().findViewById(R.id.fileRecyclerView))
        // The title input container is shown only in credit mode, and the confirmation message is
        // set at the same time.
        message = if (way != 1) {
            requireView().findViewById<LinearLayout>(R.id.applyTitleContainer).visibility = View.VISIBLE
            "是否确认该学分申报?"
        } else {
            "是否确认该实践积分申报?"
        }
        // Editing path: the category list is not fetched here, so the selector keeps only the
        // nodes that bind copies in.
        if (applyId > 0) {
            Si.getService()
                .applyInfo(
                    applyId
                )
                .enqueue(object : ResultCallback<PracticeScore>() {
                    override fun onResponse(result: Result<PracticeScore>) {
                        // The response can arrive after the view is gone, and requireView would
                        // then throw, so the spinner is dismissed and nothing is bound.
                        if (view == null) {
                            ProgressBarHelper.dismiss(activity)
                            return
                        }
                        bind(result.data!!)
                        ProgressBarHelper.dismiss(activity)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        // A failed load closes the host activity instead of leaving a half-filled
                        // form.
                        activity?.finish()
                    }
                })
        } else {
            loadNodes()
            // A new form starts with one empty UploadFile, which serves as the slot for adding a
            // file.
            fileAdapter.addData(UploadFile())
        }
    }

    private fun loadNodes() {
        ProgressBarHelper.show(activity)
        // Asks the server for category nodes of type 1 (practice) or 2 (credit).
        Si.getService().listPracticeNode(if (way != 1) 2 else 1)
            .enqueue(object : ResultCallback<List<PracticeNode>>() {
                override fun onResponse(result: Result<List<PracticeNode>>) {
                    if (view == null) {
                        ProgressBarHelper.dismiss(activity)
                        return
                    }
                    initTabBar(result.data!!)
                    ProgressBarHelper.dismiss(activity)
                    // The arrow and the toggle click are set up only once the nodes have arrived,
                    // so the selector never opens empty.
                    requireView().findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.typeSpinner)
                        .onClick {
                            // Tapping the type field toggles the selector: it hides the selector
                            // when shown and shows it otherwise.
                            if (requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).isShown) {
                                requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).dismiss()
                            } else {
                                requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).show()
                            }
                        }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    activity?.finish()
                }
            })
    }

    fun submit() {
        // Blocks submission until the selector holds at least one node, which also guarantees that
        // last() below has an element.
        if (requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).selectNodes.isEmpty()) {
            ToastUtils.showShort("请选择申报类别!")
            return
        }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确认") { _, _ ->
                ProgressBarHelper.show(activity)
                // New applications are saved with type and category; existing ones are updated by
                // id, without a category.
                if (applyId == -1L) {
                    Si.getService()
                        .savePracticeScore(
                            if (way == 1) 1 else 2,
                            requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).selectNodes.last().id,
                            requireView().findViewById<EditText>(R.id.applyTitleEdt).text.toString().trim(),
                            fileAdapter.data.filter {
                                // Keeps only entries with an uploaded resource id, so the empty
                                // add slot is dropped; ids 5, 9 and an empty slot give "5,9".
                                it is UploadFile && it.uploadResource?.id != null
                            }.map {
                                (it as? UploadFile)?.uploadResource?.id
                            }.joinToString(","),
                            if (!requireView().findViewById<EditText>(R.id.description).text.toString().isTrimEmpty()) requireView().findViewById<EditText>(R.id.description).text.toString() else null
                        )
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ProgressBarHelper.dismiss(activity)
                                // On success the activity closes; on failure it stays open so the
                                // user can retry.
                                ToastUtils.showShort("提交成功")
                                activity?.finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(activity)
                            }
                        })
                } else {
                    Si.getService()
                        .updatePracticeScoreApplication(
                            applyId,
                            requireView().findViewById<EditText>(R.id.applyTitleEdt).text.toString().trim(),
                            fileAdapter.data.filter {
                                it is UploadFile && it.uploadResource?.id != null
                            }.map {
                                (it as? UploadFile)?.uploadResource?.id
                            }.joinToString(","),
                            if (!requireView().findViewById<EditText>(R.id.description).text.toString().isTrimEmpty()) requireView().findViewById<EditText>(R.id.description).text.toString() else null
                        )
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ProgressBarHelper.dismiss(activity)
                                ToastUtils.showShort("提交成功")
                                activity?.finish()
                                // Only an update posts this event, after the activity has been
                                // asked to finish.
                                EventBus.getDefault()
                                    .post(PracticeScoreApplyUpdateEvent())
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastUtils.showShort(msg)
                                ProgressBarHelper.dismiss(activity)
                            }
                        })
                }
            }
            .show()
    }

    private fun bind(data: PracticeScore) {
        // Restores the saved categories into the selector so that submit's emptiness check passes
        // without any new selection.
        requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).selectNodes.addAll(data.categoryList)
        requireView().findViewById<TextView>(R.id.typeSpinner).text = data.categoryName
        requireView().findViewById<TextView>(R.id.typeTitle).text = data.categoryName
        requireView().findViewById<EditText>(R.id.description).setText(data.description)
        if (!data.title.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.applyTitleEdt).setText(data.title)
        }
        if (requireView().findViewById<EditText>(R.id.description).length() > 0) {
            // The cursor is placed near the end of the restored description.
            requireView().findViewById<EditText>(R.id.description).setSelection(requireView().findViewById<EditText>(R.id.description).length() - 1)
        }
        var number = 1
        var builder = StringBuilder()
        // Numbers only the categories whose comment is not blank: comments "A", "" and "C" give
        // "1.A" and "2.C" on separate lines.
        data.categoryList.forEach {
            if (!it.comment.isTrimEmpty()) {
                builder.append("${number++}." + it.comment + "\n")
            }
            it.name
        }
        // The built text goes through replaceLast with the newline before it is shown as the
        // intro.
        requireView().findViewById<TextView>(R.id.intro).text = builder.toString().replaceLast('\n', "")
        fileAdapter.setNewData(
            data.uploadResourcesList?.filter {
                it != null
            }?.map {
                UploadFile(true).apply {
                    this.isEditAble = true
                    this.uploadResource = it
                    // The file path joins the two path fields of the resource with no separator.
                    this.path = it!!.lisitPath + it.resPath
                }
            }
        )
        // Adds an empty add slot only while fewer than three files are listed.
        if (fileAdapter.data.size < 3) {
            fileAdapter.addData(UploadFile())
        }
    }

    /**
     * Gives the selector the fetched nodes and updates the type labels and intro each time the
     * selection changes.
     */
    fun initTabBar(list: List<PracticeNode>) {
        requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).setData(list)
        requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).setOnNodesSelectedListener {
            var number = 1
            var builder = StringBuilder()
            // joinToString builds the label and the intro in a single pass: names are joined with
            // "-", for example "Sports-Contest", while non-blank comments are numbered into
            // builder.
            val tabName = requireView().findViewById<StudentSelectScoreNodeListView>(R.id.nodeSelector).selectNodes
                .joinToString(
                    separator = "-",
                    transform = {
                        if (!it.comment.isTrimEmpty()) {
                            builder.append("${number++}." + it.comment + "\n")
                        }
                        it.name
                    })
            requireView().findViewById<TextView>(R.id.typeSpinner).text = (tabName)
            requireView().findViewById<TextView>(R.id.typeTitle).text = (tabName)
            requireView().findViewById<TextView>(R.id.intro).text = builder.toString().replaceLast('\n', "")
            // When no selected node has a comment, the intro shows the placeholder text instead of
            // staying empty.
            if (requireView().findViewById<TextView>(R.id.intro).text.toString().isTrimEmpty()) {
                requireView().findViewById<TextView>(R.id.intro).text = ("无")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked-file results are handed to the adapter together with applyId.
        fileAdapter.onActivityResult(requestCode, resultCode, data, applyId)
    }
}
