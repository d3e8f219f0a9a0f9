/*
 * Names an agreement and holds its enable flag as a string, not a Boolean.
 */
package com.elvavio.android.student.model

class ProtocolConfig(
    val name: String,
    val isProtocolEnable: String,
)
