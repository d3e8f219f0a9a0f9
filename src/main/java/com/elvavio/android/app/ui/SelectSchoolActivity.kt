/*
 * Shows the schools loaded from the server in an alphabetical list, grouped by the first pinyin
 * letter of each name. The user can filter the list by typing or jump to a letter with the side
 * bar, and a picked school is posted over EventBus before the screen closes. The schools list
 * holds every loaded entry, sorted. The filter always starts again from that full list, and the
 * adapter only ever gets copies of it. onInitView must have created the adapter before the
 * onInitData response arrives.
 */
package com.elvavio.android.app.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.lantabex.android.xiyou.PinyinUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.SortAdapter
import com.lantabex.android.xiyou.TitleItemDecorationB
import com.lantabex.android.xiyou.WaveSideBar
import com.lantabex.android.xiyou.teacher.Exit
import com.lantabex.android.xiyou.teacher.School
import com.jalsatix.android.PinyinComparator
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.SelectedSchoolFinish
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity

import java.util.Collections

import kotlinx.android.synthetic.main.activity_select_school.*

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf

class SelectSchoolActivity : BaseActivity() {

    companion object {
        /**
         * Mode defaults to 0. onBackPressed treats 0 as the mode where back only works when
         * XiYouHelper.canGoBack allows it. Any other value gives the normal back behaviour.
         */
        fun start(mode:Int = 0) {
            ActivityUtils.startActivity(bundleOf("KEY_MODE" to mode),SelectSchoolActivity::class.java)
        }
    }


    override fun onGetContentView(): Int {
        return R.layout.activity_select_school
    }

    /**
     * Shared by the side bar, the search box, the item click handler and the network callback.
     */
    lateinit var adapter:SortAdapter
    override fun onInitView() {
        super.onInitView()

        adapter = SortAdapter(mThis)

        sideBar.setOnTouchLetterChangeListener(object : WaveSideBar.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // 该字母首次出现的位置
                if (sideBar.alpha == 0f) {
                    return
                }
                // The section key is the letter's character code, for example 'B' gives 66. A
                // result of -1 means no school is grouped under that letter, and the list stays
                // where it is.
                val position: Int = adapter.getPositionForSection(letter[0].code)
                if (position != -1) {
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }
        })

        filter_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke filters again from the full schools list, so deleting characters
                // brings back rows that were hidden earlier.
                filterData(adapter, comparator, s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        recyclerView.layoutManager = LinearLayoutManager(mThis)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : SortAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // mData holds the list last passed to updateList, so the position refers to the
                // filtered view, not to schools.
                val item = adapter.mData[position] as School
                EventBus.getDefault().post(SelectedSchoolFinish(item))
                finish()
            }
        })
    }

    /**
     * Master list of every loaded school, kept sorted by comparator.
     */
    val schools = ArrayList<School>()
    val comparator = PinyinComparator()
    override fun onInitData() {
        super.onInitData()

        ProgressBarHelper.show(mThis)
        Si.service.listSchool(RetrofitUrlManager.getInstance().setUrlNotChange("https://www.campus-portal.example/api/school/available")).enqueue(object :ResultCallback<List<School>>(){
            override fun onResponse(result: Result<List<School>>) {
                // Only a non-empty list fills the screen. Null or empty data leaves schools empty
                // and shows a toast. The progress bar is dismissed in both cases.
                if (result.data != null && (result.data as List<*>).isNotEmpty()){
                    schools.addAll(filledData(result.data as List<School>))
                    Collections.sort(schools, comparator)
                    adapter.updateList(schools.toList())
                    // Created after updateList inside the success branch, so the decoration
                    // receives the list the adapter now holds.
                    val headersDecor = TitleItemDecorationB(mThis, adapter.mData)
                    recyclerView.addItemDecoration(headersDecor)

                    ProgressBarHelper.dismiss(mThis)
                    ;
                }else{
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort("没有查询到学校")
                }
            }

            // On failure the server message is shown and schools stays empty, so filtering and the
            // side bar find nothing.
            override fun onFailure(code: Int, msg: String) {
                ProgressBarHelper.dismiss(mThis);
                ToastUtils.showShort(msg)
            }
        });
    }

    /**
     * 为RecyclerView 填充数据
     */
    private fun filledData(date: List<School>): List<School> {
        val mSortList: MutableList<School> = ArrayList()
        val size = date.size
        for (i in 0 until size) {
            val school = date[i]
            //汉字转换成拼音
            val pinyin: String = PinyinHelper.convertToPinyinString(
                date[i].name,
                "",
                PinyinFormat.WITHOUT_TONE
            )
            // Only the first pinyin character decides the group. A name whose pinyin starts with
            // "b" gets "B", while one starting with a digit or a symbol falls into "#".
            val sortString = pinyin.substring(0, 1).toUpperCase()
            // 正则表达式，判断首字母是否是英文字母

            if (sortString.matches(Regex("[A-Z]"))) {
                school.letters = sortString.toUpperCase()
            } else {
                school.letters = "#"
            }
            // The same School objects are changed in place and collected in input order. Sorting
            // happens afterwards in onInitData.
            mSortList.add(school)

        }
        return mSortList
    }

    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     * @param filterStr
     */
    private fun filterData(mAdapter: SortAdapter, mComparator: PinyinComparator, filterStr: String) {
        var filterDateList = ArrayList<School>()
        // For an empty query filterDateList becomes schools itself, so the sort below reorders the
        // master list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = schools
        } else {
            for (sortModel in schools) {
                val name = sortModel.name
                // A school matches when its name contains the query characters in order. It also
                // matches when its PinyinUtils first-spell string, taken as is, lower-cased or
                // upper-cased, starts with the query.
                if (contain(name, filterStr) ||
                    PinyinUtils.getFirstSpell(name).startsWith(filterStr) ||
                    PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr) ||
                    PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)
                ) {
                    filterDateList.add(sortModel)
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, mComparator)
        // A copy is passed, so the adapter does not share the list used here.
        mAdapter.updateList(filterDateList.toList())
    }

    /**
     * 是否包含
     * @param name  源字符串
     * @param filterStr 包含的字符串
     */
    private fun contain(name: String?, filterStr: String): Boolean {
        // A null or blank name never matches.
        if (!name.isTrimEmpty()) {
            var sourceStr: String? = name
            var judgeStr = ""
            // Each query character is searched for starting at the first occurrence of the
            // previous character, so order matters. For the name "abc", the query "ac" finds 'a',
            // then searches "abc" and finds 'c', so the result is true. The query "ca" finds 'c',
            // then searches only "c" and fails on 'a'.
            filterStr.forEachIndexed { _, c ->
                // 从上一个字符首次出现的位置开始查找当前字符
                if (judgeStr.isTrimEmpty()) {
                    sourceStr = name
                } else {
                    sourceStr = name!!.substring(name.indexOf(judgeStr))
                }
                judgeStr = c.toString()
                if (!sourceStr!!.contains(c)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun onBackPressed() {
        if (intent.getIntExtra("KEY_MODE",0) == 0){
            // In mode 0, back does nothing unless canGoBack agrees. When it does, Exit is posted
            // and then this screen closes.
            if (XiYouHelper.canGoBack(contentView)){
                EventBus.getDefault().post(Exit())
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }
}
