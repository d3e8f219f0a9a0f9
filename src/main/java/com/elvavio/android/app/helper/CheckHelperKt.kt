@file:JvmName("CheckHelperKt")

package com.elvavio.android.app.helper

/**
 * 如果传入了 null，返回true
 * 如果传入了 empty，返回true
 * @return: 返回是否存在null或Empty
 */
fun  <E> List<E>?.isNullOrEmpty() : Boolean {
    // Returns true for a null list as well as an empty one.
    return this == null || this.isEmpty()
}
