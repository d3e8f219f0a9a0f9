/*
 * Generic response envelope with paging fields, status code and message, a typed payload, and user
 * and teacher data.
 */
package com.elvavio.android.app.model

import com.lantabex.android.xiyou.teacher.Teacher

open class Result<T> {
    var start: Int = 0
    var pageSize: Int = 0
    var totalRows: Int = 0

    var code: Int = 0
    var msg: String? = null
    /**
     * ResultCallback sets this to 1 when it builds a Result for an HTTP 404.
     */
    var result: Int = 0
    var token: String = ""

    var data: T? = null
    val list: List<T>? = null

    var user: com.lantabex.android.xiyou.teacher.User? = null
    var userEntities = ArrayList<Teacher>()


}
