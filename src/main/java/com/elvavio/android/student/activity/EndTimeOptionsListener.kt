/*
 * Turns the chosen indices into the end time on the activity's params and updates the endTimeTxt
 * label. Choosing 至今 stores a marker instead of a picked date: the same Calendar as startTime when
 * a start exists, otherwise the current moment with its year set to 1888. EndTimeClick and
 * StartTimeClick both test for these two forms.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.TimeUtils
import com.lantabex.android.xiyou.R
import java.util.ArrayList
import java.util.Calendar

class EndTimeOptionsListener(private val owner: EndTimeClick,
                             private val options1Items: ArrayList<String>,
                             private val options2Items: ArrayList<ArrayList<String>>,
                             private val options3Items: ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>) : OptionsPickerView.OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int,v: View?) {
        if (options1Items[options1] == "至今") {
            if (owner.activity.params.startTime!=null){
                owner.activity.params.endTime = owner.activity.params.startTime
            }else{
                owner.activity.params.endTime = Calendar.getInstance()
                owner.activity.params.endTime?.set(Calendar.YEAR,1888)
            }
            owner.activity.findViewById<TextView>(R.id.endTimeTxt).text = "至今"
        } else {
            // Starting from the current moment keeps today's time of day. Only year, month and day
            // come from the picked strings, with the month shifted back to Calendar's zero-based
            // form.
            owner.activity.params.endTime = Calendar.getInstance()
            owner.activity.params.endTime?.set(Calendar.YEAR, options1Items[options1].toInt())
            owner.activity.params.endTime?.set(Calendar.MONTH, options2Items[options1][option2].toInt() - 1)
            owner.activity.params.endTime?.set(Calendar.DAY_OF_MONTH, options3Items[options1][option2][options3].toInt())
            owner.activity.params.endTime?.let {
                owner.activity.findViewById<TextView>(R.id.endTimeTxt).text = TimeUtils.millis2String(it.timeInMillis, simpleDateFormat)
            }
        }
    }
}
