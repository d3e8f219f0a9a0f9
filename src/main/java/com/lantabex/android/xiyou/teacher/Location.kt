package com.lantabex.android.xiyou.teacher

import java.io.Serializable

/**
 * A place to show on the map: coordinates, the place's name and its address text.
 */
class Location(val lat: Double?, val lng: Double?, val name: String?, val location: String?) : Serializable
