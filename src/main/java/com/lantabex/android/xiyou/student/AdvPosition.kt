/*
 * Groups a list of Adv items under an id and type.
 */
package com.lantabex.android.xiyou.student

class AdvPosition(val id: Long, val type: String, val advContents: List<Adv>)
