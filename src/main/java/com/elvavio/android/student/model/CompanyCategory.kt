/*
 * Adapts a single label to IReportJobModel; the second label is always empty.
 */
package com.elvavio.android.student.model

class CompanyCategory(val label:String):IReportJobModel{

    override fun getLabel1() = label

    override fun getLabel2() = ""
}
