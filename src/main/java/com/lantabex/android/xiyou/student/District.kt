package com.lantabex.android.xiyou.student

import java.io.Serializable

/**
 * A district of a city.
 */
class District(val id: Int, val name: String) : Serializable
