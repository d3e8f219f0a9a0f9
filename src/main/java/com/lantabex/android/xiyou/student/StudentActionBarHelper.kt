/*
 * Builds and drives a shared title bar for student screens. init inflates the bar layout into the
 * activity's actionBarContainer, wires the back button to onBackPressed, sets the title and can
 * reveal a text button. The other methods look up the same view ids in the activity to change
 * visibility, enabled state, the image button or the title. They depend on init or initTest having
 * inflated the bar first. Their null-safe calls skip any view that isn't found.
 */
package com.lantabex.android.xiyou.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.StatusBarUtil
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

object StudentActionBarHelper {

    /**
     * Inflates the bar and fits it under the status bar. The text button is set up only when a
     * listener is passed, and the divider is hidden only when needDivider is false.
     */
    fun init(
        activity: BaseActivity,
        titleText: String,
        btnTxt: String? = null,
        listener: View.OnClickListener? = null,
        enableBtnTxt: Boolean = true,
        needDivider: Boolean = true
    ) {
        val actionBarContainer = activity.findViewById<ViewGroup>(R.id.actionBarContainer)
        LayoutInflater.from(activity)
            .inflate(R.layout.layout_student_action_bar, actionBarContainer)
        val actionBar = activity.findViewById<View>(R.id.action_bar)
        // The height grows by the same amount the top padding grows below, so the content area
        // keeps its size while the background spans the status bar. For example, a 48px bar with a
        // 24px status bar becomes 72px tall with 24px more top padding.
        actionBar.layoutParams.height += StatusBarUtil.getStatusBarHeight(activity)
        actionBar.setPadding(
            actionBar.paddingLeft,
            actionBar.paddingTop + StatusBarUtil.getStatusBarHeight(activity),
            actionBar.paddingRight,
            actionBar.paddingBottom
        )
        val backBtn = activity.findViewById<View>(R.id.actionbar_back)
        backBtn.onClick {
            activity.onBackPressed()
        }
        backBtn.visibility = View.VISIBLE
        val mTitle = activity.findViewById<TextView>(R.id.tv_actionbar_title)
        mTitle.text = titleText
        //判断文字按钮
        listener?.apply {
            // Inside apply, this is the listener, so the button gets btnTxt, its enabled state and
            // this click handler. Without a listener, btnTxt and enableBtnTxt have no effect.
            val textBtn = activity.findViewById<TextView>(R.id.action_bar_text_btn)
            textBtn.visibility = View.VISIBLE
            textBtn.text = btnTxt
            textBtn.isEnabled = enableBtnTxt
            textBtn.onClick(listener = this)
        }
        //是否隐藏底部分割线
        if (!needDivider) {
            // The safe call skips hiding when the inflated layout has no divider view.
            activity.findViewById<View>(R.id.divider)?.visibility = View.GONE
        }
    }

    /**
     * Same setup as init, except that it neither adds the status bar height nor adds the extra top
     * padding, and it has no divider option.
     */
    fun initTest(
        activity: BaseActivity,
        titleText: String,
        btnTxt: String? = null,
        listener: View.OnClickListener? = null,
        enableBtnTxt: Boolean = true
    ) {
        val actionBarContainer = activity.findViewById<ViewGroup>(R.id.actionBarContainer)

        LayoutInflater.from(activity)
            .inflate(R.layout.layout_student_action_bar, actionBarContainer)

        val backBtn = activity.findViewById<View>(R.id.actionbar_back)
        backBtn.onClick {
            activity.onBackPressed()
        }
        backBtn.visibility = View.VISIBLE
        val mTitle = activity.findViewById<TextView>(R.id.tv_actionbar_title)
        mTitle.text = titleText
        //判断文字按钮
        listener?.apply {
            val textBtn = activity.findViewById<TextView>(R.id.action_bar_text_btn)
            textBtn.visibility = View.VISIBLE
            textBtn.text = btnTxt
            textBtn.isEnabled = enableBtnTxt
            textBtn.onClick(listener = this)
        }

    }

    /**
     * Shows the image button, sets its drawable from btnResId and attaches the given click
     * listener.
     */
    fun enableRightBtn(
        activity: BaseActivity,
        btnResId: Int,
        onClickListener: View.OnClickListener
    ) {
        val mImageView = activity.findViewById<ImageView>(R.id.action_bar_btn2)
        mImageView?.visibility = View.VISIBLE
        mImageView?.setImageResource(btnResId)
        mImageView?.onClick(listener = onClickListener)
    }

    /**
     * 隐藏标题栏
     */
    fun dismiss(activity: BaseActivity) {
        // GONE frees the bar's layout space, and show brings it back with VISIBLE.
        val mView = activity.findViewById<View>(R.id.action_bar)
        mView?.visibility = View.GONE
    }

    /**
     * 显示标题栏
     */
    fun show(activity: BaseActivity) {
        val mView = activity.findViewById<View>(R.id.action_bar)
        mView?.visibility = View.VISIBLE
    }

    /**
     * Only the enabled state changes here, and visibility is left as it is. disableTxtBtn is the
     * reverse.
     */
    fun enableTxtBtn(activity: BaseActivity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn)?.apply {
            this.isEnabled = true
        }
    }

    /**
     * INVISIBLE keeps the button's space in the bar, unlike dismiss, which uses GONE.
     */
    fun hideTxtBtn(activity: BaseActivity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn)?.apply {
            this.visibility = View.INVISIBLE
        }
    }

    fun showTxtBtn(activity: BaseActivity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn)?.apply {
            this.visibility = View.VISIBLE
        }
    }

    fun disableTxtBtn(activity: BaseActivity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn)?.apply {
            this.isEnabled = false
        }
    }

    /**
     * A null title is passed straight to the TextView.
     */
    fun setTitle(activity: BaseActivity, title: String?) {
        activity.findViewById<TextView>(R.id.tv_actionbar_title)?.apply {
            this.text = title
        }
    }
}
