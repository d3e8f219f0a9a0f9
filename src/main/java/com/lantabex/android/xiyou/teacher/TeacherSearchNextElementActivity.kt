/*
 * Lets a teacher search staff by keyword and pick the next-level person, then broadcasts that
 * choice. The launching screen passes a SchoolUser, which may be null, under "key_user". onCreate
 * feeds it through the same handler that a SelectElementUserEvent triggers, so the shown name, the
 * shown number and selectedUser change together. Searches go to Si.service.searchTeacher and
 * refill a SelectElementAdapter. Confirming posts SelectElementUserFinishedEvent, and the
 * subscribers in this activity and in TeacherSelectNextActivity both finish when they receive it.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import kotlinx.android.synthetic.main.activity_teacher_search_next_element.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class TeacherSearchNextElementActivity : BaseActivity() {
    /**
     * Stays null until a user is preloaded or picked; the confirm button refuses to proceed while
     * it is null.
     */
    private var selectedUser: SchoolUser? = null

    companion object {
        /**
         * The user travels as a Serializable extra. Passing null leaves the screen with no
         * preselected person.
         */
        fun start(selectedUser: SchoolUser?) {
            ActivityUtils.startActivity(
                bundleOf("key_user" to selectedUser),
                TeacherSearchNextElementActivity::class.java
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TeacherActionBarUtil.init(mThis, R.string.sr)
        // The safe cast gives null when the extra is missing or is not a SchoolUser, so the
        // prefill is skipped instead of crashing.
        val user = intent.getSerializableExtra("key_user") as? SchoolUser
        user?.apply {
            // Calling the handler directly, rather than posting the event, fills only this screen;
            // other EventBus subscribers are not notified of the preloaded user.
            onSelectElementUserEvent(SelectElementUserEvent(user))
        }
        val dataSet: MutableList<MultiItemEntity> = ArrayList()
        // The adapter starts empty and is filled only by search results.
        val adapter = SelectElementAdapter(dataSet, "")
        adapter.bindToRecyclerView(recyclerView)

        //确定
        confirmBtn.onClick {
            if (selectedUser == null) {
                ToastUtils.showLong("请选择下一级人员!")
                return@onClick
            }
            // The null check above returns first, so selectedUser is non-null when this line runs.
            EventBus.getDefault().post(
                SelectElementUserFinishedEvent(selectedUser!!)
            )
        }

        nameTxt.text
        noTxt.text
        searchBtn.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = searchBtn.text.toString()
                // Only an empty keyword is rejected; a keyword made only of spaces is sent as
                // typed.
                if (keyword.isEmpty()) {
                    ToastUtils.showShort("关键字不能为空!")
                    return@setOnEditorActionListener false
                }
                KeyboardUtils.hideSoftInput(mThis)
                // The spinner is shown before the request, and both callbacks dismiss it.
                ProgressBarHelper.show(mThis)
                Si.service.searchTeacher(keyword)
                    .enqueue(object : ResultCallback<List<SchoolUser>>() {
                        override fun onResponse(result: Result<List<SchoolUser>>) {
                            ProgressBarHelper.dismiss(mThis)
                            // The results replace the whole list, so rows from an earlier search
                            // are dropped.
                            adapter.setNewData(result.data)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ToastUtils.showLong(msg)
                            ProgressBarHelper.dismiss(mThis)
                        }
                    })
            }
            false
        }

    }

    override fun onGetContentView(): Int {
        return R.layout.activity_teacher_search_next_element
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementUserEvent(event: SelectElementUserEvent) {
        nameTxt.text = event.user.name
        noTxt.text = event.user.no
        selectedUser = event.user
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectElementFinishedUserEvent(event: SelectElementUserFinishedEvent) {
        // Each subscriber finishes its own screen, so one confirm closes this screen and the
        // selection screen beneath it.
        finish()
    }

}
