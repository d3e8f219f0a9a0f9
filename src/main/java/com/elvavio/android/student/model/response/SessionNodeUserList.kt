package com.elvavio.android.student.model.response

import com.lantabex.android.xiyou.teacher.SchoolNode

/**
 * Same shape as NodeTreeListResponse, but each child node here is expected to carry userListVOs
 * with joinNumber per user.
 */
class SessionNodeUserList(
        /*
            "nodetreeVOs": [
		{
			"name": "string",
			"children": [
				{
					"name": "string",
					"id": 0,
					"userListVOs": [
						{
							"joinNumber": 0,
							"userId": 0,
							"userName": "string"
						}
					]
				}
			],
			"id": 0
		}
	]
}
         */
        val nodetreeVOs: List<SchoolNode>
)
