/*
 * Event object carrying a single SchoolUser as its user property.
 */
package com.lantabex.android.xiyou.teacher

class SelectElementUserFinishedEvent(val user: SchoolUser)
