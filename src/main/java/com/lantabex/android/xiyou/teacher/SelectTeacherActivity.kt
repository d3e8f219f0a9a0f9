/*
 * Lets the user choose a tutor for a TaskGroupInfo passed in the intent by typing into an
 * autocomplete field, whose teacher list is loaded asynchronously after the screen opens. When the
 * action bar button is pressed, the typed text is matched exactly against realName, preferring the
 * teacher last clicked in the dropdown. The match's id and name are written into the info, which
 * is posted on EventBus before the activity finishes. The nested adapter keeps a full list and a
 * filtered list; its filter rebuilds the filtered list, and that is what getCount, getItem and the
 * button's scan read.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import org.greenrobot.eventbus.EventBus

class SelectTeacherActivity : BaseActivity() {
    var adapter: TeacherAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_teacher)
        val info: TaskGroupInfo
        try {
            // A missing extra makes this cast of null to a non-null type throw, so the catch
            // closes the screen instead of continuing without info.
            info = intent.getSerializableExtra("TaskGroupInfo") as TaskGroupInfo
        } catch (e: Exception) {
            finish()
            return
        }
        val teacher = findViewById<AppCompatAutoCompleteTextView>(R.id.teacher)
        if (!StringUtils.isTrimEmpty(info.tutorName)) {
            teacher.setText(info.tutorName)
            // Reached only when the name is non-blank, and places the cursor after the prefilled
            // name.
            teacher.setSelection(info.tutorName!!.length)
        }
        var picked: Teacher? = null
        // Set only by a dropdown click and kept while the user edits, so it can go stale and must
        // be rechecked against the text before use.
        teacher.setOnItemClickListener { parent, _, position, _ -> picked = parent.getItemAtPosition(position) as? Teacher }
        teacher.setOnClickListener { if (!teacher.isPopupShowing) teacher.showDropDown() }
        TeacherActionBarUtil.init(this, R.string.select_practice_teacher, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                val s = teacher.text.toString()
                if (StringUtils.isTrimEmpty(s)) {
                    ToastUtils.showShort("请设置指导老师!")
                    return
                }
                // The clicked teacher counts only if the text still equals its realName: after
                // clicking "Ann" and then typing "Anna", picked is dropped and the scan below
                // decides.
                var selected: Teacher? = if (picked?.realName == s) picked else null
                //判断在adapter里面是否存在选择的这个老师
                for (i in 0 until (adapter?.count ?: 0)) {
                    val item = adapter?.getItem(i)
                    if (selected == null && item?.realName == s) {
                        selected = item
                    }
                }
                if (selected == null) {
                    ToastUtils.showShort("没有找到输入的指导老师!")
                    return
                }
                info.tutorId = selected.id
                info.tutorName = selected.realName
                // Posts the same info object that arrived in the intent, now carrying the chosen
                // tutor.
                EventBus.getDefault().post(info)
                finish()
            }
        })
        // Dismissed in both onResponse and onFailure.
        ProgressBarHelper.show(mThis)
        Si.getService().listTeacher(RequestTeacher()).enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ProgressBarHelper.dismiss(mThis)
                // An empty result never creates an adapter, so every confirm ends in the not-found
                // toast.
                if (!result.userEntities.isEmpty()) {
                    adapter = TeacherAdapter(this@SelectTeacherActivity, R.layout.layout_teacher_item, result.userEntities)
                    teacher.setAdapter(adapter)
                    if (StringUtils.isTrimEmpty(teacher.text.toString())) {
                        teacher.setText("")
                    } else {
                        // Setting the existing text again lets the new adapter filter against
                        // whatever was typed before the list arrived, then moves the cursor back
                        // to the end.
                        teacher.setText(teacher.text.toString())
                        teacher.setSelection(teacher.text.toString().length)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(mThis)
                // A failed load closes the screen after the message is shown.
                finish()
            }
        })
    }

    /**
     * Keeps its own lists apart from ArrayAdapter's storage: mTeachers is what is shown and
     * counted, and mTeachersAll never changes and is the source for every filter pass.
     */
    inner class TeacherAdapter(private val mContext: Context, private val mLayoutResourceId: Int, objects: List<Teacher>) : ArrayAdapter<Teacher>(mContext, mLayoutResourceId, objects) {
        internal val mTeachers: MutableList<Teacher> = ArrayList(objects)
        internal val mTeachersAll: MutableList<Teacher> = ArrayList(objects)
        override fun getCount(): Int {
            return mTeachers.size
        }

        override fun getItem(position: Int): Teacher? {
            return mTeachers[position]
        }

        /**
         * Ids follow the position in the filtered list, so they shift whenever the filter runs.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            try {
                if (row == null) {
                    val layoutInflater = (mContext as Activity).layoutInflater
                    row = layoutInflater.inflate(mLayoutResourceId, parent, false)
                }
                val teacher = getItem(position)
                val name = row!!.findViewById<TextView>(R.id.name)
                assert(teacher != null)
                if (!StringUtils.isTrimEmpty(teacher!!.userName)) {
                    // For example, realName "Ann" and userName "a01" show as "Ann(a01)", and a
                    // blank userName shows "Ann" alone.
                    name.text = teacher.realName + "(" + teacher.userName + ")"
                } else {
                    name.text = teacher.realName
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return row!!
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun convertResultToString(resultValue: Any): String {
                    // This string becomes the field's text after a dropdown click, which is why
                    // the button compares the text to realName.
                    return (resultValue as Teacher).realName ?: ""
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // Cleared first, so a non-null constraint with no matches leaves the list
                    // empty without a notify call.
                    mTeachers.clear()
                    if (results != null && results.count > 0) {
                        // we have filtered results
                        for (`object` in results.values as List<*>) {
                            if (`object` is Teacher) {
                                mTeachers.add(`object`)
                            }
                        }
                        notifyDataSetChanged()
                    } else if (constraint == null) {
                        // no filter, add entire original list back in
                        mTeachers.addAll(mTeachersAll)
                        notifyDataSetInvalidated()
                    }
                }

                /**
                 * Matches are case-insensitive substrings of realName: "an" keeps "Ann" and "Dan".
                 * A null constraint returns zero results and no values, which publishResults
                 * treats as a request to restore the full list.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // do not create any ui
                    val filterResults = FilterResults()
                    val suggest: MutableList<Teacher> = ArrayList()
                    if (constraint != null) {
                        for (teacher in mTeachersAll) {
                            if (teacher.realName?.toLowerCase()?.contains(constraint.toString().toLowerCase()) == true) suggest.add(teacher)
                        }

                        //在这里自定义filter的规则
                        filterResults.values = suggest
                        filterResults.count = suggest.size
                    }
                    return filterResults
                }
            }
        }
    }
}
