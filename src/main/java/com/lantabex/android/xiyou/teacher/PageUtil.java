/*
 * Drives pull-to-refresh and paged load-more for a RecyclerView adapter, and keeps a page counter
 * that the loader advances with getPageNo and that a failed load rolls back. Each constructor
 * binds the adapter, installs the refresh and load-more listeners, sets the custom load-more
 * footer and posts the first load. A refresh calls reset and then calls the supplied loader with
 * isFirst true; reaching the footer calls it with false. The loader enqueues its request with the
 * callback it is given. That callback replaces or appends rows, sets the footer state against
 * totalRows and passes the page to the optional data listener.
 */
package com.lantabex.android.xiyou.teacher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lantabex.android.xiyou.R;

import java.util.List;

public class PageUtil<T> {
    /**
     * Page size for callers to send with their requests; PageUtil itself never reads it, because
     * the end of data is judged by totalRows.
     */
    public static final int pageSize = 20;
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter<T, BaseViewHolder> adapter;
    private OnDataLoadedListener<T> onDataLoadedListener;
    /**
     * oldPageNo holds the page number from before the last getPageNo call, so loadFailure can roll
     * newPageNo back to it.
     */
    private int oldPageNo = 0;
    private int newPageNo = 0;

    /**
     * Variant for results whose rows come from Result.getList(); it wires the list callbacks, and
     * onDataLoadedListener stays null because only the five-argument constructor sets it.
     */
    public PageUtil(final OnLoadListener2<T> onLoadListener, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, final BaseQuickAdapter adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        // Any exception thrown while binding is swallowed so the rest of the setup still runs.
        try {
            adapter.bindToRecyclerView(recyclerView);
        } catch (Exception e) {
        }
        // The refresh layout's own load-more is switched off because paging is driven by the
        // adapter's footer instead.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The empty view is switched from the loading layout to the empty layout first, so
                // a refresh that returns no rows shows the empty state.
                showEmptyView();
                // Resetting both counters makes the loader's next getPageNo call return 1.
                reset();
                onLoadListener.onLoad(true, refreshListResultCallback);
            }
        }).setEnableLoadmore(false).setDisableContentWhenRefresh(false);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadListener.onLoad(false, loadMoreListResultCallback);
            }
        }, recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        // Keeps header views visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        adapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        });
        // Posting defers the first load until queued UI work runs, so headers added right after
        // construction count when the wrapped or plain loading layout is chosen. It also means the
        // caller's field holding this PageUtil is assigned before onLoad calls getPageNo on it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getHeaderLayoutCount() > 0) {
                    adapter.setEmptyView(R.layout.layout_laoding_wrap);
                } else {
                    adapter.setEmptyView(R.layout.layout_laoding);
                }
                onLoadListener.onLoad(true, refreshListResultCallback);
            }
        });
    }

    /**
     * Variant for results that carry the page as a List<T> in Result.getData(); the steps match
     * the other constructor but use the List callbacks.
     */
    public PageUtil(final OnLoadListener<T> onLoadListener, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, final BaseQuickAdapter<T, BaseViewHolder> adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        try {
            adapter.bindToRecyclerView(recyclerView);
        } catch (Exception e) {
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                showEmptyView();
                reset();
                onLoadListener.onLoad(true, refreshResultCallback);
            }
        }).setEnableLoadmore(false).setDisableContentWhenRefresh(false);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadListener.onLoad(false, loadMoreResultCallback);
            }
        }, recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setHeaderAndEmpty(true);
        adapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getHeaderLayoutCount() > 0) {
                    adapter.setEmptyView(R.layout.layout_laoding_wrap);
                } else {
                    adapter.setEmptyView(R.layout.layout_laoding);
                }
                onLoadListener.onLoad(true, refreshResultCallback);
            }
        });
    }

    /**
     * Runs the previous constructor, then stores a listener that receives each delivered page.
     */
    public PageUtil(OnLoadListener<T> onLoadListener, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, BaseQuickAdapter<T, BaseViewHolder> adapter, OnDataLoadedListener<T> onDataLoadedListener) {
        this(onLoadListener, refreshLayout, recyclerView, adapter);
        this.onDataLoadedListener = onDataLoadedListener;
    }

    /**
     * Advances the page and returns the new number; the loader must call it once per request.
     * Example: page 1 leaves old=0 and new=1; a load-more makes old=1 and new=2 and returns 2; if
     * it fails, loadFailure sets new back to 1, so the retry asks for page 2 again.
     */
    public int getPageNo() {
        oldPageNo = newPageNo;
        newPageNo += 1;
        return newPageNo;
    }

    /**
     * Called on every pull-to-refresh so the next request starts again at page 1.
     */
    public void reset() {
        oldPageNo = 0;
        newPageNo = 0;
    }

    /**
     * Rolls back only one step, which is enough because oldPageNo trails newPageNo by one after
     * each getPageNo call.
     */
    public void loadFailure() {
        newPageNo = oldPageNo;
    }

    /**
     * autoRefresh plays the refresh animation and fires the OnRefreshListener, which runs the
     * reset-and-reload path.
     */
    public void refresh() {
        refreshLayout.autoRefresh();
    }

    /**
     * Uses the wrapped layout when the adapter has headers and the plain one otherwise, matching
     * the choice of loading layout made at startup.
     */
    private void showEmptyView() {
        if (adapter.getHeaderLayoutCount() > 0) {
            adapter.setEmptyView(R.layout.layout_empty_wrap);
        } else {
            adapter.setEmptyView(R.layout.layout_empty);
        }
    }

    /**
     * Loader for results shaped Result<List<T>>; isFirst is true for the initial load and for
     * refreshes, and false for load-more.
     */
    public interface OnLoadListener<T> {
        void onLoad(boolean isFirst, ResultCallback<List<T>> c);
    }

    /**
     * Loader for results of type Result<T> whose rows are read through getList().
     */
    public interface OnLoadListener2<T> {
        void onLoad(boolean isFirst, ResultCallback<T> c);
    }

    /**
     * Receives only the rows of the page just delivered, not the adapter's whole list.
     */
    public interface OnDataLoadedListener<T> {
        void onDataLoaded(List<T> data);
    }

    /**
     * Handles the first page: it replaces the adapter's data and ends the refresh animation.
     */
    private ResultCallback<List<T>> refreshResultCallback = new ResultCallback<List<T>>() {
        @Override
        public void onResponse(Result<List<T>> result) throws Exception {
            load(result);
        }

        private void load(Result<List<T>> result) {
            if (result.getData() == null || result.getData().size() == 0) {
                showEmptyView();
            }
            adapter.setNewData(result.getData());
            refreshLayout.finishRefresh();
            refreshLayout.setLoadmoreFinished(false);
            // With totalRows 15 and 15 rows in the adapter, the footer shows its end view; with
            // totalRows 40 and 20 rows, load-more stays active. An empty page with totalRows 0
            // also ends.
            if (result.getTotalRows() <= adapter.getData().size()) {
                adapter.loadMoreEnd();
            }
            if (onDataLoadedListener != null) {
                onDataLoadedListener.onDataLoaded(result.getData());
            }
        }

        @Override
        public void onFailure(int code, @NonNull String msg) throws Exception {
            ToastUtils.showShort(msg);
            showEmptyView();
            // finishRefresh(false) ends the animation as a failed refresh; loadFailure then rolls
            // the counter back to 0 after the reset, so the next request asks for page 1 again.
            refreshLayout.finishRefresh(false);
            loadFailure();
        }
    };

    /**
     * Handles later pages by appending rows instead of replacing them.
     */
    private ResultCallback<List<T>> loadMoreResultCallback = new ResultCallback<List<T>>() {
        @Override
        public void onResponse(Result<List<T>> result) throws Exception {
            load(result);
        }

        private void load(Result<List<T>> result) {
            // A null page is handled as a failed load, so the load-more footer shows its fail
            // state.
            if (result.getData() == null) {
                adapter.loadMoreFail();
                loadFailure();
                return;
            }
            adapter.addData(result.getData());
            // The total is compared with every row held so far. With totalRows 45, a third page
            // that adds the last 5 rows brings the count to 45 and ends loading; at 40 of 45,
            // loadMoreComplete allows another request.
            if (result.getTotalRows() <= adapter.getData().size()) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
            if (onDataLoadedListener != null) {
                onDataLoadedListener.onDataLoaded(result.getData());
            }
        }

        @Override
        public void onFailure(int code, @NonNull String msg) throws Exception {
            // Shows the footer's fail view and undoes the page increment, so a retry requests the
            // same page again.
            adapter.loadMoreFail();
            loadFailure();
        }
    };

    /**
     * Same refresh handling as refreshResultCallback, but rows are read from getList().
     */
    private ResultCallback<T> refreshListResultCallback = new ResultCallback<T>() {
        @Override
        public void onResponse(Result<T> result) throws Exception {
            load(result);
        }

        private void load(Result<T> result) {
            if (result.getList() == null || result.getList().size() == 0) {
                showEmptyView();
            }
            adapter.setNewData(result.getList());
            refreshLayout.finishRefresh();
            refreshLayout.setLoadmoreFinished(false);
            if (result.getTotalRows() <= adapter.getData().size()) {
                adapter.loadMoreEnd();
            }
            if (onDataLoadedListener != null) {
                onDataLoadedListener.onDataLoaded(result.getList());
            }
        }

        @Override
        public void onFailure(int code, @NonNull String msg) throws Exception {
            ToastUtils.showShort(msg);
            showEmptyView();
            refreshLayout.finishRefresh(false);
            loadFailure();
        }
    };

    /**
     * Same load-more handling as loadMoreResultCallback, but rows are read from getList().
     */
    private ResultCallback<T> loadMoreListResultCallback = new ResultCallback<T>() {
        @Override
        public void onResponse(Result<T> result) throws Exception {
            load(result);
        }

        private void load(Result<T> result) {
            if (result.getList() == null) {
                adapter.loadMoreFail();
                loadFailure();
                return;
            }
            adapter.addData(result.getList());
            if (result.getTotalRows() <= adapter.getData().size()) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
            if (onDataLoadedListener != null) {
                onDataLoadedListener.onDataLoaded(result.getList());
            }
        }

        @Override
        public void onFailure(int code, @NonNull String msg) throws Exception {
            adapter.loadMoreFail();
            loadFailure();
        }
    };
}
