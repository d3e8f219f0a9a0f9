/*
 * Wraps a list of SchoolNode trees in the single property nodetreeVOs.
 */
package com.elvavio.android.student.model.response

import com.lantabex.android.xiyou.teacher.SchoolNode

class NodeTreeListResponse(val nodetreeVOs: List<SchoolNode>)
