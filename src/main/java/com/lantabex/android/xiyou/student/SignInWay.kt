/*
 * Holds one sign-in record: type and status codes, time, coordinates, address parts, and a picture
 * URL string.
 */
package com.lantabex.android.xiyou.student

class SignInWay(
        val type: Int?,
        val status: Int?,
        val auditStatus: Int?,
        val signTime: Long?,
        val lng: Double?,
        val lat: Double?,
        val province: String?,
        val city: String?,
        val district: String?,
        val street: String?,
        val picUrls: String?
) {
    private var addressValue: String? = null
    /**
     * Joins the parts without separators; the string template writes any null part as the text
     * null.
     */
    val address: String?
    get() = addressValue ?: "$province$city$district$street"

}
