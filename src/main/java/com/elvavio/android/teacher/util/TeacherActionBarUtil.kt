/*
 * Builds the shared teacher action bar by inflating its layout into an activity's
 * actionBarContainer, then wiring up the back arrow, the title, a right-hand image or text button
 * and the divider. The dismiss, show, getTextBtn and getTitle methods look views up by id, so they
 * only find them after init has inflated the layout. Clicks on both the image button and the text
 * button go to the same listener.
 */
package com.elvavio.android.teacher.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity

object TeacherActionBarUtil {

    /**
     * JvmOverloads gives Java callers overloads for the defaulted trailing parameters; a btnResId
     * of -1 means no button image.
     */
    @JvmOverloads
    fun init(
        activity: BaseActivity,
        @StringRes titleResId: Int,
        btnResId: Int = -1,
        listener: TeacherActionBarUtil.OnBtnClickListener ?= null,
        needBack: Boolean = true,
        needDivider: Boolean = true,
        dismiss: Boolean = false
    ) {


        // The container is passed as root, so the inflated bar is attached at once and the lookups
        // below find its views.
        LayoutInflater.from(activity).inflate(R.layout.layout_teacher_action_bar, activity.findViewById<ViewGroup>(R.id.actionBarContainer))
        if (dismiss){
            dismiss(activity)
        }

        val back = activity.findViewById<View>(R.id.actionbar_back)
        // When needBack is false the back view is left untouched, so the layout's own visibility
        // applies.
        if (needBack){
            back.setOnClickListener { activity.onBackPressed() }
            back.visibility = View.VISIBLE
        }
        val title = activity.findViewById<TextView>(R.id.actionbar_title)
        title.setText(titleResId)

        val btn = activity.findViewById<ImageView>(R.id.img_btn)
        val txtBtn = activity.findViewById<TextView>(R.id.action_bar_text_btn)

        // A btnResId of -1 or -2 is not a valid drawable; -2 shows the text button instead.
        try {
            // The -2 check appears in both branches, so the text button appears whether or not
            // setImageResource throws.
            btn.setImageResource(btnResId)
            if (btnResId == -2){
                txtBtn.visibility = View.VISIBLE
            }
        }catch (ignored : Exception){
            if (btnResId == -2){//肯定有个文字
                txtBtn.visibility = View.VISIBLE
            }
        }
        btn.setOnClickListener {
            listener?.onClick(it)
        }
        txtBtn.setOnClickListener {
            listener?.onClick(it)
        }
        btn.visibility = View.VISIBLE

        if (!needDivider){
            //隐藏下划线
            val divider = activity.findViewById<View>(R.id.divider)
            divider.visibility = View.INVISIBLE
        }

    }
    /**
     * Passing -2 gives a text-button bar that keeps its back arrow and divider.
     */
    fun init(activity: BaseActivity, @StringRes titleResId: Int,  listener : TeacherActionBarUtil.OnBtnClickListener){
        init(activity,titleResId,-2,listener)
    }


    /**
     * A null activity or a missing action_bar view makes this do nothing.
     */
    fun dismiss(activity: BaseActivity?) {
        val actionBar = activity?.findViewById<View>(R.id.action_bar)
        actionBar?.visibility = View.GONE
    }
    /**
     * Unlike dismiss, this needs a non-null activity whose action_bar has already been inflated.
     */
    fun show(activity: BaseActivity) {
        val actionBar = activity.findViewById<View>(R.id.action_bar)
        actionBar.visibility = View.VISIBLE
    }

    fun getTextBtn(activity: BaseActivity): TextView {
        val actionBarContainer = activity.findViewById<TextView>(R.id.action_bar_text_btn)
        return actionBarContainer
    }
    fun getTitle(activity: BaseActivity): TextView {
        val title = activity.findViewById<TextView>(R.id.actionbar_title)
        return title
    }

    /**
     * 初始化通用头部
     *
     * @param fragment         所在的fragment，其activity须为BaseActivity
     * @param titleResId       标题资源id
     * @param btnResId         右侧按钮，文字或者图片 资源id，若不需要资源id则传入-1
     * @param listener         点击监听，为null则不监听
     * @param needBack         是否需要返回按钮
     */
    fun init(fragment: Fragment, @StringRes titleResId: Int, btnResId: Int, listener : OnBtnClickListener?, needBack: Boolean) {
        // The cast fails if the fragment has no activity or its activity is not a BaseActivity.
        init(fragment.activity as BaseActivity,titleResId,btnResId,listener,needBack)
    }
    fun interface OnBtnClickListener {
        fun onClick(btn: View)
    }
}
