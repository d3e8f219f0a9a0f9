/*
 * Shows a searchable, letter-indexed list of majors and returns the one the user taps. onInitView
 * wires the side bar, the filter box and the item click to a shared SortAdapter. onInitData
 * fetches the list, converts each name to a pinyin initial, and sorts it into schools, which every
 * later filter reads from. Typing rebuilds the adapter list from schools. A tap posts the chosen
 * Major on EventBus and closes the screen.
 */
package com.elvavio.android.app.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.lantabex.android.xiyou.PinyinUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.SortAdapter
import com.lantabex.android.xiyou.TitleItemDecoration
import com.lantabex.android.xiyou.WaveSideBar
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.PinyinComparator
import com.jalsatix.android.Si
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.SelectedMajorFinish
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Major
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import java.util.ArrayList
import java.util.Collections
import kotlinx.android.synthetic.main.activity_select_major.*
import org.greenrobot.eventbus.EventBus

class SelectMajorActivity: BaseActivity() {
  override fun onInitView() {
    super.onInitView()
    StudentActionBarHelper.init(mThis, "选择专业")
    adapter = SortAdapter(mThis)
    sideBar.setOnTouchLetterChangeListener(object : WaveSideBar.OnTouchLetterChangeListener {
      override fun onLetterChange(letter: String) {
        // A fully transparent side bar still gets touch events, so letters are ignored while it is
        // invisible.
        if (sideBar.alpha == 0F) {
          //sidebar hidden
          return
        }
        //该字母首次出现的位置
        val position: Int = adapter.getPositionForSection(letter[0].code)
        // -1 means no row starts with that letter, so the list is left where it is; otherwise that
        // row is scrolled to the top.
        if (position != -1) {
          (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
      }
    })
    filter_edit.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Filtering runs on every edit, and an empty box brings back the full list.
        filterData(adapter, comparator, s.toString())
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun afterTextChanged(s: Editable) {
      }
    })
    recyclerView.layoutManager = LinearLayoutManager(mThis)
    recyclerView.adapter = adapter
    adapter.setOnItemClickListener(object : SortAdapter.OnItemClickListener {
      override fun onItemClick(view: View, position: Int) {
        // The index is looked up in adapter.mData, the list currently shown, so it stays correct
        // after filtering.
        EventBus.getDefault().post(SelectedMajorFinish((adapter.mData[position] as Major)))
        finish()
      }
    })
  }

  override fun onInitData() {
    super.onInitData()
    ProgressBarHelper.show(mThis)
    Si.service.getMajorList().enqueue(object : ResultCallback<List<Major>>() {
      override fun onResponse(result: Result<List<Major>>) {
        // A null or empty result closes the screen, just as a request failure does.
        if(result.data == null || result.data!!.isEmpty()) {
          ProgressBarHelper.dismiss(mThis)
          ToastUtils.showShort("没有查询到学校")
          finish()
        } else {
          // Only the converted copies from filledData are stored, so schools carries just a name
          // and letters for each major.
          schools.addAll(filledData(result.data!! as List<Major>))
          Collections.sort(schools, comparator)
          adapter.updateList(schools.toList())
          val itemDecoration: RecyclerView.ItemDecoration =
            TitleItemDecoration(mThis, adapter.mData)
          recyclerView
              .addItemDecoration(itemDecoration)
          ProgressBarHelper.dismiss(mThis)
        }
      }

      override fun onFailure(code: Int, msg: String) {
        ProgressBarHelper.dismiss(mThis)
        ToastUtils.showShort(msg)
        finish()
      }
    })
  }

  /**
   * Builds fresh Major objects that keep only name and a one-character letters key.
   */
  private fun filledData(date: List<Major>): List<Major> {
    val mSortList: MutableList<Major> = ArrayList<Major>()
    var i = 0
    val length = date.size
    while (i < length) {
      val sortModel = Major()
      sortModel.name = date[i].name
      //汉字转换成拼音
      val pinyin = PinyinHelper.convertToPinyinString(date[i].name, "", PinyinFormat.WITHOUT_TONE)
      // The first letter of the tone-less pinyin is the key; a name that starts with a digit or
      // symbol fails the A-Z test and is filed under "#".
      val sortString = pinyin.substring(0, 1).toUpperCase()
      if (sortString.matches("[A-Z]".toRegex())) {
        sortModel.letters = sortString.toUpperCase()
      } else {
        sortModel.letters = "#"
      }
      mSortList.add(sortModel)
      i++
    }
    return mSortList
  }

  private fun filterData(
    mAdapter: SortAdapter,
    mComparator: PinyinComparator,
    filterStr: String
  ) {
    val filterDateList: MutableList<Major> = ArrayList()
    if (TextUtils.isEmpty(filterStr)) {
      filterDateList.addAll(schools)
    } else {
      for (sortModel in schools) {
        val name = sortModel.name
        // A major matches if contain succeeds or its first-letter spelling starts with the query
        // as typed, in lower case or in upper case.
        val sn = if (contain(name, filterStr)) {
          sortModel
        } else if (PinyinUtils.getFirstSpell(name).startsWith(filterStr)) {
          sortModel
        } else if (PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)) {
          sortModel
        } else if (PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
          sortModel
        } else {
          continue
        }
        filterDateList.add(sn)
      }
    }
    // Matches are sorted again with the same comparator, so section order stays the same after
    // filtering.
    Collections.sort(filterDateList, mComparator)
    mAdapter.updateList(filterDateList.toList())
  }

  // Every character of filterStr must occur in the name, searching from where the previous character first appears
  private fun contain(name: String?, filterStr: String): Boolean {
    if(name.isTrimEmpty()) return false;
    var prev = ""
    filterStr.forEachIndexed { i, c ->
      val rest = if(!prev.isTrimEmpty()) name!!.substring(name.indexOf(prev)) else name
      prev = c.toString()
      if (!rest!!.contains(c)) {
        return false
      }
    }
    return true
  }

  /**
   * Full sorted list, loaded once and never changed by filtering.
   */
  val schools: ArrayList<Major> = ArrayList()
  val comparator: PinyinComparator = PinyinComparator()
  lateinit var adapter: SortAdapter

  override fun onGetContentView(): Int = R.layout.activity_select_major

}
