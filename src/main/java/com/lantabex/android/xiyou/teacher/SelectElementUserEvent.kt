/*
 * Event carrying the SchoolUser chosen in SelectElementAdapter's user list.
 */
package com.lantabex.android.xiyou.teacher

class SelectElementUserEvent(val user: SchoolUser)
