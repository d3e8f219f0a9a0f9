/*
 * Builds and shows a three-level year/month/day picker for the report's start time, running from
 * 1990 up to an upper bound. That bound is the end time when a real end date is set, otherwise the
 * whole current year. The nested lists feed both the picker and StartTimeOptionsListener, which
 * resolves the selection by the same indices. The picker opens on the current start time,
 * otherwise the end time, otherwise today.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.TimeUtils
import java.util.ArrayList
import java.util.Calendar

class StartTimeClick(val activity: StudentReportJobDetailActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        //选项1
        val options1Items = arrayListOf<String>()

        val options2Items = arrayListOf<ArrayList<String>>()

        val options3Items = ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>()

        // Without a real end time, the upper bound is 31 December of the current year, so later
        // dates in this year remain selectable.
        var maxYear = Calendar.getInstance().get(Calendar.YEAR)
        var maxM = 12
        var maxD = 31

        if (activity.params.endTime != null) {
            // Year 1888, or an end equal to the start, both mean 至今 as stored by
            // EndTimeOptionsListener, so neither limits the range.
            if (activity.params.endTime!!.get(Calendar.YEAR) != 1888) {
                if (activity.params.startTime != activity.params.endTime) {
                    maxYear = activity.params.endTime!!.get(Calendar.YEAR)
                    // Calendar.MONTH is zero-based, so +1 turns it into 1..12.
                    maxM = activity.params.endTime!!.get(Calendar.MONTH) + 1
                    maxD = activity.params.endTime!!.get(Calendar.DATE)
                }
            }
        }

        for (year in (1990..maxYear)) {
            options1Items.add(year.toString())
        }

        // The newest year comes first, so index 0 is maxYear.
        options1Items.reverse()

        options1Items.forEach { year ->
            val options2Item = arrayListOf<String>()
            val options3Item = arrayListOf<ArrayList<String>>()
            // Only the bound year stops at the bound month. For example, an end of 10 Jun 2020
            // gives 2020 months 1..6.
            val mM = if (year == maxYear.toString()) {
                maxM
            } else {
                12
            }
            for (month in 1..mM) {
                options2Item.add(month.toString())
                val options3Month = arrayListOf<String>()
                // Days per month, with February taken from the leap-year check on this year.
                val maxDate = when (month) {
                    1 -> 31
                    2 ->
                        if (TimeUtils.isLeapYear(year.toInt())) {
                            29
                        } else {
                            28
                        }
                    3 -> 31
                    4 -> 30
                    5 -> 31
                    6 -> 30
                    7 -> 31
                    8 -> 31
                    9 -> 30
                    10 -> 31
                    11 -> 30
                    12 -> 31
                    else -> 31
                }


                // Only the bound month of the bound year stops at the bound day, so June 2020 in
                // the example gets days 1..10. Every other month runs to its full length.
                val mD = if (month == maxM && year == maxYear.toString()) {
                    maxD
                } else {
                    maxDate
                }
                for (day in 1..mD) {
                    options3Month.add(day.toString())
                }
                options3Item.add(options3Month)
            }
            options2Items.add(options2Item)
            options3Items.add(options3Item)
        }


        val option = OptionsPickerView.Builder(activity.mThis, StartTimeOptionsListener(this, options1Items, options2Items, options3Items))
                .setTitleText("开始时间")
                .build()

        //三级联动效果
        option.setPicker(options1Items, options2Items, options3Items)

        if (activity.params.startTime != null) {
            val year = options1Items.indexOf(activity.params.startTime!!.get(Calendar.YEAR).toString())
            val month = options2Items[year].indexOf((activity.params.startTime!!.get(Calendar.MONTH) + 1).toString())
            val day = options3Items[year][month].indexOf(activity.params.startTime!!.get(Calendar.DAY_OF_MONTH).toString())
            option.setSelectOptions(year, month, day)
        } else if (activity.params.endTime!=null&&activity.params.endTime!!.get(Calendar.YEAR) != 1888) {
            val year = options1Items.indexOf(activity.params.endTime!!.get(Calendar.YEAR).toString())
            val month = options2Items[year].indexOf((activity.params.endTime!!.get(Calendar.MONTH) + 1).toString())
            val day = options3Items[year][month].indexOf(activity.params.endTime!!.get(Calendar.DAY_OF_MONTH).toString())
            option.setSelectOptions(year, month, day)
        } else {
            // With neither usable time set, maxYear is the current year with no month or day cut,
            // so today is always in the lists.
            val calendar = Calendar.getInstance()
            val year = options1Items.indexOf(calendar.get(Calendar.YEAR).toString())
            val month = options2Items[year].indexOf((calendar.get(Calendar.MONTH) + 1).toString())
            val day = options3Items[year][month].indexOf(calendar.get(Calendar.DAY_OF_MONTH).toString())
            option.setSelectOptions(year, month, day)
        }
        option.show()

    }
}
