/*
 * Pairs a chosen job with its company and its zero-based preference position.
 */
package com.elvavio.android.student.activity

import com.elvavio.android.student.model.CompanyVO
import com.elvavio.android.student.model.JobVO

class SelectedApply(val jobVO: JobVO, val companyVO: CompanyVO, val index: Int)
