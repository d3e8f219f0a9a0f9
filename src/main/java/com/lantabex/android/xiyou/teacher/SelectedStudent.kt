/*
 * Holds the given students in a new list created inside this object.
 */
package com.lantabex.android.xiyou.teacher

class SelectedStudent(selectedStudents: ArrayList<Student>) {
    val selectedStudents: ArrayList<Student>

    init {
        this.selectedStudents = ArrayList()
        this.selectedStudents.addAll(selectedStudents)
    }
}
