/*
 * Copies the given students into its own list, detached from the caller's list.
 */
package com.lantabex.android.xiyou.teacher

class OnSelectStudentForSelectStudent(selects: ArrayList<Student>) {

    val selectedStudents: ArrayList<Student> = arrayListOf()

    init {
        selectedStudents.addAll(selects)
    }
}
