/*
 * Tree node with nullable children and a mutable selection flag, initially false.
 */
package com.lantabex.android.xiyou.teacher

class PracticeNode(
    val id: Long,
    val name: String,
    val comment: String,
    val childCategory: List<PracticeNode>?,
    var isSelected: Boolean = false
)
