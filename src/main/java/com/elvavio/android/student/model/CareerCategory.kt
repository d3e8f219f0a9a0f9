/*
 * Adapts a path and label to IReportJobModel, with an empty second label.
 */
package com.elvavio.android.student.model

class CareerCategory(val path:String,val label:String):IReportJobModel{

    override fun getLabel1() = label

    override fun getLabel2() = ""
}
