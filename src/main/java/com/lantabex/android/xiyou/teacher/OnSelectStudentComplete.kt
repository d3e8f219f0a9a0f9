/*
 * Holds the same data as OnSelectStudent; only the type tells them apart.
 */
package com.lantabex.android.xiyou.teacher

internal class OnSelectStudentComplete(var selects: ArrayList<Student>?)
