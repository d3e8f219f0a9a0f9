/*
 * Stores the picked Counterparts value in the activity's params and shows its counterpartsTxt in
 * the counterpartsTxt view.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.lantabex.android.xiyou.R
import com.elvavio.android.student.model.JobReportInfo
import java.util.ArrayList

class CounterpartsOptionsListener(private val owner: CounterpartsClick,
                                  private val selections: ArrayList<JobReportInfo.Counterparts>) : OptionsPickerView.OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
        // options1 indexes the same list that the click handler passed to setPicker, so the two
        // lists must keep the same order.
        owner.activity.params.counterparts = selections[options1]
        owner.activity.findViewById<TextView>(R.id.counterpartsTxt).text = owner.activity.params.counterparts?.counterpartsTxt
    }
}
