/*
 * Forwards the chosen start date to the activity's setStartTime along with the index lists
 * StartTimeClick built. When the end time currently holds a 至今 marker, endTime is then pointed at
 * params.startTime, so the end picker keeps reading it as 至今.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import java.util.ArrayList
import java.util.Calendar

class StartTimeOptionsListener(private val owner: StartTimeClick,
                               private val options1Items: ArrayList<String>,
                               private val options2Items: ArrayList<ArrayList<String>>,
                               private val options3Items: ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>) : OptionsPickerView.OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int,v: View?) {
        // The first branch runs when there is no end time or it is a real date. Otherwise the end
        // is 至今, stored either as the start's Calendar or with year 1888.
        if (owner.activity.params.endTime==null||owner.activity.params.endTime!=owner.activity.params.startTime&&
                (owner.activity.params.endTime==null||
                        (owner.activity.params.endTime?.get(Calendar.YEAR)!=1888))
                ) {
            owner.activity.setStartTime(options1Items,options1, options2Items,option2, options3Items,options3)
        } else {
            owner.activity.setStartTime(options1Items,options1, options2Items,option2, options3Items,options3)
            // Reading params.startTime after setStartTime has run makes endTime follow whatever
            // start that call left in params.
            owner.activity.params.endTime = owner.activity.params.startTime
        }
    }
}
