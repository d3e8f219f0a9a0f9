/*
 * Holds an optional list of Approve items, null until assigned.
 */
package com.lantabex.android.xiyou.teacher

class AppSignInList {
    var dataList : List<Approve>? = null
}
