/*
 * Shows a school picker. It loads schools from the server, copies each one with an uppercase
 * pinyin initial, sorts the copies with PinyinComparator and shows them in SortAdapter with letter
 * headers from TitleItemDecoration. The side bar scrolls to the first school under a touched
 * letter. Each edit of the filter box rebuilds the visible list from the stored full list. Tapping
 * a school posts a SelectSchoolEvent through EventBus and closes the screen, so the caller gets
 * the choice from its subscriber rather than from an activity result.
 */
package com.lantabex.android.xiyou

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.lantabex.android.xiyou.student.ActionBarUtil
import com.lantabex.android.xiyou.student.StudentBaseActivity
import com.lantabex.android.xiyou.teacher.ProgressBarUtil
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.PinyinComparator
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty

import kotlinx.android.synthetic.main.activity_select_school.*

import org.greenrobot.eventbus.EventBus

import java.util.Collections

class SelectSchoolActivity : StudentBaseActivity() {
    /**
     * Holds the full sorted list after loading. Filtering reads it and adds nothing to it, so an
     * empty filter shows every school again.
     */
    val schools: ArrayList<School> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_school)
        ActionBarUtil.init(mThis,"选择学校")
        ProgressBarUtil.show(mThis)

        recyclerView.layoutManager = LinearLayoutManager(mThis)

        val mComparator = PinyinComparator()

        val mAdapter = SortAdapter(mThis)

        // 触摸事件
        sideBar.setOnTouchLetterChangeListener(object : WaveSideBar.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // Letter touches are ignored while the side bar is fully transparent.
                if (sideBar.alpha == 0f) return

                // The section key is the character code of the letter, e.g. "B" gives 66. A result
                // of -1 means no match, and then nothing scrolls.
                val position = mAdapter.getPositionForSection(letter[0].code)
                if (position != -1) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // An offset of 0 puts the first school of that letter at the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
        recyclerView.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : SortAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                var school :School = mAdapter.mData.get(position) as School
                EventBus.getDefault().post(SelectSchoolEvent(school))
                finish()
            }
        })


        filter_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This runs on every change, including deleting back to empty, so the list is
                // re-filtered and re-sorted on each keystroke.
                filterData(mAdapter, mComparator,s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        Si.getInstance().service.listSchool().enqueue(object : ResultCallback<List<School>>() {
            override fun onResponse(result: Result<List<School>>) {
                // A null or empty list closes the screen with a toast instead of showing an empty
                // picker.
                var list :List<School>? = result.data as List<School>?
                if (list == null || list.isEmpty()){
                    ToastUtils.showShort("没有查询到学校")
                    finish()
                    return
                }
                // The list is stored first and then sorted in place, so filterData later starts
                // from an already sorted list.
                schools.addAll(filledData(list))

                Collections.sort(schools, mComparator)

                mAdapter.updateList(schools.toList())
                val decoration = TitleItemDecoration(mThis, mAdapter.mData)
                recyclerView.addItemDecoration(decoration)

                ProgressBarUtil.dismiss(mThis)
            }

            override fun onFailure(code: Int, msg: String) {
                ProgressBarUtil.dismiss(mThis)
                ToastUtils.showShort(msg)
                finish()
            }
        })
    }

    /**
     * Builds new School objects carrying id, optionalFuncMap, name and letters, and leaves the
     * input list unchanged. The letter is the first character of the toneless pinyin, uppercased.
     */
    private fun filledData(date: List<School>): List<School> {
        val mSortList = mutableListOf<School>()

        for (i in 0 until date.size) {
            val s = School(date[i].id, date[i].optionalFuncMap)
            s.name = date[i].name
            val pinyin = PinyinHelper.convertToPinyinString(date[i].name, "", PinyinFormat.WITHOUT_TONE)
            val sortString =pinyin.substring(0, 1).toUpperCase()

            // Only A–Z keeps its own section. A name whose pinyin starts with a digit or symbol
            // goes under "#".
            if (sortString.matches("[A-Z]".toRegex())) {
                s.letters = sortString.toUpperCase()
            } else {
                s.letters = "#"
            }

            mSortList.add(s)
        }
        return mSortList

    }


    /**
     * A school matches when contain() accepts its name for the filter, or when its first-spell
     * string begins with the filter. That string is checked as returned, lowercased and
     * uppercased, so an all-lower or all-upper filter finds it either way.
     */
    private fun filterData(mAdapter :SortAdapter, mComparator :PinyinComparator,filterStr: String) {
        var filterDateList = mutableListOf<School>()

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the full list itself rather than a copy.
            filterDateList = schools
        } else {
            for (sortModel in schools) {
                val name = sortModel.name
                if (name.contain(filterStr) || PinyinUtils.getFirstSpell(name).startsWith(filterStr) ||
                    PinyinUtils.getFirstSpell(name).toLowerCase()
                        .startsWith(filterStr) || PinyinUtils.getFirstSpell(name).toUpperCase()
                        .startsWith(filterStr)
                ) {
                    filterDateList.add(sortModel)
                }
            }
        }

        Collections.sort(filterDateList, mComparator)
        mAdapter.updateList(filterDateList.toList())
    }

    /**
     * Returns false for a null or blank receiver and true for an empty str. For each character,
     * the search starts at the first occurrence of the previous character in the whole name, so
     * order matters. For example, "abc".contain("ac") is true, while "abc".contain("ca") searches
     * only "c" for 'a' and gives false. After a whitespace character, the search starts again from
     * the whole name.
     */
    private fun String?.contain (str :String) :Boolean{
        if (this.isTrimEmpty()){
            return false
        }
        var temp :String = ""
        for (c in str) {
            var st :String? = if (temp.isTrimEmpty() ) {
                this
            }else{
                this!!.substring(this.indexOf(temp))
            }
            temp = c.toString()
            if (!st!!.contains(c)){
                return false
            }
        }
        return true
    }

}
