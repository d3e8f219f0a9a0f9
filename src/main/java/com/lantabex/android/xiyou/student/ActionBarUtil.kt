/*
 * Configures the shared action bar that activities include, found through the `action_bar`,
 * `actionbar_back`, `actionbar_title` and `action_bar_text_btn` ids. `init` makes the status bar
 * transparent and wires the back arrow and title. It then increases the bar's height and top
 * padding by the status bar height, so the bar's contents sit below the system status bar.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.StatusBarUtil

object ActionBarUtil {
    /**
     * Does nothing when the activity is null or the layout has no `action_bar`; `show` behaves the
     * same way.
     */
    fun dismiss(activity: Activity?) {
        (activity?.findViewById(R.id.action_bar) as View?)?.visibility = View.GONE
    }

    fun show(activity: Activity?) {
        (activity?.findViewById(R.id.action_bar) as View?)?.visibility = View.VISIBLE
    }

    fun init(activity: Activity?, titleText: String, btnTxt: String? = null, listener: View.OnClickListener? = null, enableBtnTxt: Boolean = true) {
        if (activity == null) {
            return
        }
        BarUtils.transparentStatusBar(activity)
        activity.apply {
            findViewById<View>(R.id.actionbar_back).apply {
                setOnClickListener {
                    onBackPressed()
                }
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.actionbar_title).apply {
                text = titleText
            }
            findViewById<View>(R.id.action_bar).apply {
                // Both the height and the padding are added to their current values rather than
                // set. Adding to both keeps the content area the same size while the bar grows
                // upward under the status bar.
                layoutParams.apply {
                    height += StatusBarUtil.getStatusBarHeight(activity)
                }
                setPadding(paddingLeft, paddingTop + StatusBarUtil.getStatusBarHeight(activity), paddingRight, paddingBottom)
            }
            // The text button is shown only when a listener is given; otherwise it keeps its
            // layout visibility. `btnTxt` may be null.
            listener?.let {
                findViewById<TextView>(R.id.action_bar_text_btn).apply {
                    visibility = View.VISIBLE
                    text = btnTxt
                    isEnabled = enableBtnTxt
                    setOnClickListener(listener)
                }
            }

        }
    }

    /**
     * These three helpers change the text button after `init`. They need a non-null activity whose
     * layout contains `action_bar_text_btn`.
     */
    fun enableTxtBtn(activity: Activity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn).apply {
            isEnabled = true
        }
    }

    fun invisibleTxtBtn(activity: Activity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn).apply {
            visibility = View.INVISIBLE
        }
    }

    fun disableTxtBtn(activity: Activity) {
        activity.findViewById<TextView>(R.id.action_bar_text_btn).apply {
            isEnabled = false
        }
    }
}
