/*
 * Holds a company name and its credit_no, both required non-null strings.
 */
package com.elvavio.android.student.model

class SiCompany(
    val name: String,
    val credit_no: String,
)
