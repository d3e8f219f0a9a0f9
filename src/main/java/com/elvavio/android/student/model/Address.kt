package com.elvavio.android.student.model

import java.io.Serializable

/**
 * 地址
 */

class Address(val name:String,val address:String):Serializable
