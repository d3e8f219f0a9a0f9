package com.elvavio.android.student.activity

import com.lantabex.android.xiyou.student.CustomLoadMoreView

/**
 * The same load-more footer as the older screens use.
 */
typealias LoadMoreViewImpl = CustomLoadMoreView
