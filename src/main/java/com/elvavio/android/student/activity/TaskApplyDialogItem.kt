/*
 * Holds a dialog entry's name, plus selected and enabled flags that start as false and true.
 */
package com.elvavio.android.student.activity

class TaskApplyDialogItem(
        val name:String,
        var isSelected:Boolean = false,
        var isEnabled:Boolean = true,
)
