package com.elvavio.android.student.model

/**
 * An entry of the student's own manual list, as the list adapter shows it.
 */
typealias ManualData = MyPracticeManual
