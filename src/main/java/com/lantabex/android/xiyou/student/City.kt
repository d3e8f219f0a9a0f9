/*
 * Serializable city record holding an id, a name, an optional path and a settable province link.
 */
package com.lantabex.android.xiyou.student

import java.io.Serializable

class City(
        val id: Int,
        val name: String,
        children: List<District>?,
        val distPath: String? = null
) : Serializable {
    var province: Province? = null
}
