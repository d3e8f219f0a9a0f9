/*
 * Event without fields, posted by task-related pushes right after the task tab switch.
 */
package com.lantabex.android.xiyou

class StudentTaskFragmentRefreshEvent
