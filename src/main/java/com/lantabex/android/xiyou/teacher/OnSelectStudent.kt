/*
 * Wraps a mutable, nullable list of selected students in one object.
 */
package com.lantabex.android.xiyou.teacher

internal class OnSelectStudent(var selects: ArrayList<Student>?)
