/*
 * Share button action: it shows the progress bar and requests a share link for the essay's id and
 * pluginKey. ShareCallback dismisses the bar in both of its outcomes.
 */
package com.elvavio.android.teacher.activity

import android.view.View
import com.lantabex.android.xiyou.teacher.Essay
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper

internal class ShareClick(val activity: TeacherEssayDetailActivity, val item: Essay) : (View) -> Unit {
    override fun invoke(p1: View) {
        ProgressBarHelper.show(activity::mThis.get())
        Si.service.share(item.id.toString(), item.pluginKey).enqueue(ShareCallback(this))
    }
}
