/*
 * Holds a task's status text and its status and header background drawable ids.
 */
package com.elvavio.android.student.model

class TaskStyle(val statusStr: String,val stautsBackground:Int,val headerBackground:Int) {
}
