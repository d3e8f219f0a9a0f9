/*
 * Maps name and code to the two IReportJobModel labels; either label may be null.
 */
package com.elvavio.android.student.model

class Company(val name: String?, val code: String?):IReportJobModel{
    override fun getLabel1() = name

    override fun getLabel2() = code

}
