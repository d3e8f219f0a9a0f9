package com.elvavio.android.student.model

/**
 * Example: total 45, pageNo 3 gives 45/20+1 = 3, so nextPage is true; a total of 0 always gives
 * false.
 */
class PagedData<T>(total: Int, val pageNo: Int, val data: ArrayList<T>) {
    // 按每页 20 条计算
    var nextPage: Boolean = total != 0 && total / 20 + 1 == pageNo
}
