/*
 * Serializable province entry with an id, name and mutable selected flag.
 */
package com.lantabex.android.xiyou.student

import java.io.Serializable

class Province(val id:Int, val name:String, var selected:Boolean): Serializable
