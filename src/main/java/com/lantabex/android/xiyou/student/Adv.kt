/*
 * Plain data holding an id, imgUrl, jumpType and nullable jump headers, params, link.
 */
package com.lantabex.android.xiyou.student

class Adv(val id: Long, val imgUrl: String, val jumpType: String, val jumpHeaders: String?, val jumpParams: String?, val jumpLink: String?)
