/*
 * Links the six buttons of the message tab to their screens. Each button starts one activity
 * through ActivityUtils and passes no extras.
 */
package com.lantabex.android.xiyou.student

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.activity.StudentNotifyActivity
import com.elvavio.android.student.util.onClick

/**
 * Message tab of the student main screen: entries to school notices, task notices, approval
 * notices, questionnaires, comments and likes, and contacts.
 */
class StudentMessageFragment : BaseFragment() {

    /**
     * This layout must contain every button id that onInitView looks up.
     */
    override fun onGetContentView(): Int = R.layout.fragment_student_message

    override fun onInitView() {
        // requireView throws when the fragment has no view yet, so this method needs the layout to
        // be inflated already.
        val view = requireView()
        view.findViewById<View>(R.id.notifyBtn).onClick {
            ActivityUtils.startActivity(StudentNotifyActivity::class.java)
        }
        view.findViewById<View>(R.id.taskMessageBtn).onClick {
            ActivityUtils.startActivity(StudentTaskMessageActivity::class.java)
        }
        view.findViewById<View>(R.id.approveMessageBtn).onClick {
            ActivityUtils.startActivity(StudentApproveMessageActivity::class.java)
        }
        view.findViewById<View>(R.id.questionBtn).onClick {
            ActivityUtils.startActivity(QuestionListActivity::class.java)
        }
        view.findViewById<View>(R.id.commentAndLikeBtn).onClick {
            ActivityUtils.startActivity(CommentAndLikeActivity::class.java)
        }
        view.findViewById<View>(R.id.contactsBtn).onClick {
            ActivityUtils.startActivity(StudentContactsActivity::class.java)
        }
    }
}
