/*
 * Builds and shows a three-level year/month/day picker for the report's end time. The earliest
 * choice is the start time if one is set, otherwise 1 Jan 1990, and the latest year is the current
 * one. A 至今 entry heads the year column. The three nested lists go to both the picker and
 * EndTimeOptionsListener, which reads the chosen strings back by the same indices. The
 * preselection follows the two ways that listener records 至今.
 */
package com.elvavio.android.student.activity

import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.TimeUtils
import java.util.ArrayList
import java.util.Calendar

class EndTimeClick(val activity: StudentReportJobDetailActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        //选项1
        val options1Items = arrayListOf<String>()

        val options2Items = arrayListOf<ArrayList<String>>()

        val options3Items = ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>()

        // With no start time the lower bound is 1 January 1990.
        var minYear = 1990
        var minMonth = 1
        var minDate = 1

        if (activity.params.startTime != null) {
            minYear = activity.params.startTime!!.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so +1 makes minMonth run from 1 to 12.
            minMonth = activity.params.startTime!!.get(Calendar.MONTH) + 1
            minDate = activity.params.startTime!!.get(Calendar.DATE)
        }
        for (year in (minYear..Calendar.getInstance().get(Calendar.YEAR))) {
            options1Items.add(year.toString())
        }

        // The newest year comes first. For example, a start in 2019 with a current year of 2021
        // gives 2021, 2020, 2019, and then 至今 is inserted at index 0.
        options1Items.reverse()
        options1Items.add(0, "至今")

        options1Items.forEach { year ->
            val options2Item = arrayListOf<String>()
            val options3Item = arrayListOf<ArrayList<String>>()
            if (year != "至今") {
                // Only the start year is cut at the start month, and every other year offers all
                // twelve months.
                val mM = if (year == minYear.toString()) {
                    minMonth
                } else {
                    1
                }
                for (month in mM..12) {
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
                    // Only the start month of the start year begins at the start day. For example,
                    // a start of 15 Mar 2019 gives 2019 months 3..12, and March days 15..31.
                    val mD = if (month == minMonth && year == minYear.toString()) {
                        minDate
                    } else {
                        1
                    }
                    for (day in mD..maxDate) {
                        options3Month.add(day.toString())
                    }
                    options3Item.add(options3Month)
                }
            } else {
                // The 至今 row still gets one empty month and one empty day, so indices line up
                // across the three lists.
                options2Item.add("")
                options3Item.add(arrayListOf(""))
            }
            options2Items.add(options2Item)
            options3Items.add(options3Item)
        }


        val option = OptionsPickerView.Builder(activity.mThis, EndTimeOptionsListener(this, options1Items, options2Items, options3Items))
                .setTitleText("结束时间")
                .build()

        //三级联动效果
        option.setPicker(options1Items, options2Items, options3Items)

        // Year 1888 is what EndTimeOptionsListener stores for 至今 when there is no start time, so
        // row 0 is preselected.
        if (activity.params.endTime != null && activity.params.endTime!!.get(Calendar.YEAR) == 1888) {
            option.setSelectOptions(0)
        } else if (activity.params.endTime != null) {
            val year = options1Items.indexOf(activity.params.endTime!!.get(Calendar.YEAR).toString())
            val month = options2Items[year].indexOf((activity.params.endTime!!.get(Calendar.MONTH) + 1).toString())
            val day = options3Items[year][month].indexOf(activity.params.endTime!!.get(Calendar.DAY_OF_MONTH).toString())
            // The listener also records 至今 by setting endTime to startTime, so an end equal to the
            // start preselects row 0 as well.
            if (activity.params.startTime == activity.params.endTime) {
                option.setSelectOptions(0)
            } else {
                option.setSelectOptions(year, month, day)
            }
        } else if (activity.params.startTime != null) {
            // With no end time, the picker opens on the start date, which is the first day listed
            // for its year and month.
            val year = options1Items.indexOf(activity.params.startTime!!.get(Calendar.YEAR).toString())
            val month = options2Items[year].indexOf((activity.params.startTime!!.get(Calendar.MONTH) + 1).toString())
            val day = options3Items[year][month].indexOf(activity.params.startTime!!.get(Calendar.DAY_OF_MONTH).toString())
            option.setSelectOptions(year, month, day)
        }
        option.show()
    }
}
