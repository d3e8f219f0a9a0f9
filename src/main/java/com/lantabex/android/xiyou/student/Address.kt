/*
 * Plain data: signName, the province, city, district and street parts, taskName and status, all
 * nullable.
 */
package com.lantabex.android.xiyou.student

class Address(val signName: String?,
              val province: String?,
              val city: String?,
              val district: String?,
              val street: String?,
              val taskName: String?,
              val status: Int?)
