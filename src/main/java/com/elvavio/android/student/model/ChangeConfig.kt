package com.elvavio.android.student.model

/**
 * 是否可切换
 */

class ChangeConfig(val isChangeEnable:String){
}
