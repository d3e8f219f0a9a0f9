package com.elvavio.android.student.model

/**
 * Example: total 45 spans three pages, so pageNo 1 and 2 give nextPage true and pageNo 3 gives
 * false; a total of 0 always gives false.
 */
class PagedData<T>(total: Int, val pageNo: Int, val data: ArrayList<T>) {
    // 按每页 20 条计算
    var nextPage: Boolean = pageNo * 20 < total
}
