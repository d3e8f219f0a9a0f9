/*
 * Null-or-empty checks over any number of strings; with no arguments the first check gives false
 * and the other two give true.
 */
package com.elvavio.android.app.helper

object CheckHelper {
    fun isTextNullOrEmpty(vararg args: String?): Boolean {
        // For ("a", "") this gives true, while the other two checks both give false.
        return args.any { it == null || it.isEmpty() }
    }

    /**
     * 检查所有都是null或者String.isEmpty()
     */
    fun isAllTextNullOrEmpty(vararg args: String?): Boolean {
        return args.firstOrNull { it != null && it.isNotEmpty() } == null
    }

    fun isTextNotNullOrEmpty(vararg args: String?): Boolean {
        return args.none { it == null || it.isEmpty() }
    }
}
