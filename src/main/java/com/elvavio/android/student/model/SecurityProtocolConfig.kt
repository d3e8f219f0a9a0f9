/*
 * Holds whether the safety agreement is enabled, as a string flag.
 */
package com.elvavio.android.student.model

class SecurityProtocolConfig(
    val isSecurityProtocolEnable: String,
)
