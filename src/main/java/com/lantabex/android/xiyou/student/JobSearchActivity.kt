/*
 * Hosts a job search screen: a keyword field above a container that shows SearchHistoryFragment
 * until a search runs, then a PositionFragment filtered by the City passed to start. Every search
 * goes through search.performClick, whether it comes from the button, the keyboard's search
 * action, an onSearch event or the private search helper. Each accepted keyword is recorded
 * through SearchHistory.instance.addKeyword. The back button first swaps results back to history
 * and clears the field, and only leaves the screen when history is already showing.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_job_search.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class JobSearchActivity : BaseActivity() {


    companion object {

        /**
         * 启动界面
         */
        fun start(city: City?) {
            // The City travels as a Serializable extra under KEY_DATA, and onCreate reads it back
            // with a safe cast, so a missing or null city gives the result fragment a null city
            // filter.
            ActivityUtils.startActivity(bundleOf("KEY_DATA" to city), JobSearchActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_search)

        val city = intent.getSerializableExtra("KEY_DATA") as? City
        val fragment = SearchHistoryFragment()
        supportFragmentManager.beginTransaction().add(R.id.search_container,
                fragment).commitAllowingStateLoss()

        back_view.onClick {
            // fragments.last() throws on an empty list; the history fragment added above keeps at
            // least one fragment in the manager.
            if (supportFragmentManager.fragments.last() !is SearchHistoryFragment) {
                supportFragmentManager.beginTransaction().replace(R.id.search_container,
                        SearchHistoryFragment()).commitAllowingStateLoss()
                keyword.setText("")
                KeyboardUtils.hideSoftInput(mThis)
            } else {
                onBackPressed()
            }

        }

        keyword.setOnEditorActionListener { view, i, keyEvent ->

            if (i == EditorInfo.IME_ACTION_SEARCH) {
                search.performClick()
                true
            } else {
                false
            }
        }

        search.onClick {
            // Whitespace-only input trims to empty and is rejected with a toast, so nothing is
            // replaced or recorded in history.
            val keyword = keyword.text.toString().trim()
            if (keyword.isEmpty()) {
                ToastUtils.showShort("请输入关键字")
                return@onClick
            }
            KeyboardUtils.hideSoftInput(mThis)
            val fragment = PositionFragment()
            fragment.filter.city = city
            fragment.arguments = bundleOf("keyword" to keyword)
            supportFragmentManager.beginTransaction().replace(R.id.search_container,
                    fragment).commitAllowingStateLoss()
            SearchHistoryFragment.SearchHistory.instance.addKeyword(keyword)
        }

        clearKeyword.onClick { keyword.setText("") }

        keyword.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isTrimEmpty()) {
                    clearKeyword.visibility = View.GONE
                } else {
                    clearKeyword.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun search() {
        if (!keyword.text.toString().isTrimEmpty()) {
            search.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        // Setting the text runs the TextWatcher and shows the clear button, then the click takes
        // the same path as tapping search, including the empty check.
        keyword.setText(event.item)
        search.performClick()
    }
}
