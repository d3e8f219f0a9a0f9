/*
 * Click handler that opens a one-column picker of the two Counterparts values. The row for the
 * value already in the activity's params is preselected, and CounterpartsOptionsListener writes
 * the user's choice back.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.elvavio.android.student.model.JobReportInfo

class CounterpartsClick(val activity: StudentReportJobDetailActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        val options2Items = arrayListOf(JobReportInfo.Counterparts.YES, JobReportInfo.Counterparts.NO)
        val option = OptionsPickerView.Builder(activity.mThis, CounterpartsOptionsListener(this, options2Items))
                .setTitleText("是否对口")
                .setSelectOptions(options2Items.indexOf(activity.params.counterparts))
                .build()
        option.setPicker(options2Items)
        option.show()
    }
}
