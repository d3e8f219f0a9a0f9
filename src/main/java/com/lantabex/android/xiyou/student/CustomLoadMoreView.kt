package com.lantabex.android.xiyou.student

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lantabex.android.xiyou.R

/**
 * The app's list footer for load-more: a loading, a failed (tap to retry) and an end row.
 */
class CustomLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.layout_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
