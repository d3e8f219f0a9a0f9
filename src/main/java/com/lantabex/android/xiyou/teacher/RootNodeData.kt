/*
 * Extends Node with a child list whose getter resets each child's level to 0 on every read,
 * returning null when unset.
 */
package com.lantabex.android.xiyou.teacher

import java.util.ArrayList

class RootNodeData : Node() {
    var nodetreeVOs: ArrayList<Node>? = null
        get() {
            field?.let {
                for (node in it) {
                    node.level = 0
                }
                return field
            }
            return null
        }
}
