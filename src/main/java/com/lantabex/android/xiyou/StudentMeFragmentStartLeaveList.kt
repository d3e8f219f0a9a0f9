/*
 * Event without fields, posted after a leave push selects the mine tab.
 */
package com.lantabex.android.xiyou

class StudentMeFragmentStartLeaveList
