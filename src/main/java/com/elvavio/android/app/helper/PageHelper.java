package com.elvavio.android.app.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elvavio.android.app.model.ResultCallback;

import java.util.List;

/**
 * Page-by-page loading of a list (see PageLoadHelper), started by itself once the list is laid
 * out; onLoad reads getPageNo() for the page to request, with the caller's page size.
 */
public class PageHelper<T> {
    private final PageLoadHelper<T> helper;

    public PageHelper(OnLoadListener<T> onLoadListener, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, BaseQuickAdapter<T, ?> adapter) {
        this(onLoadListener, refreshLayout, recyclerView, adapter, null);
    }

    @SuppressWarnings("unchecked")
    public PageHelper(final OnLoadListener<T> onLoadListener, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, BaseQuickAdapter<T, ?> adapter, final OnDataLoadedListener<T> onDataLoadedListener) {
        helper = new PageLoadHelper<>(
                (page, refresh, callback) -> onLoadListener.onLoad(refresh, callback),
                refreshLayout,
                recyclerView,
                adapter,
                onDataLoadedListener == null ? null : data -> onDataLoadedListener.onDataLoaded((List<T>) data));
        helper.load();
    }

    /**
     * The page being requested: 1 on a refresh, then one more for each load-more.
     */
    public int getPageNo() {
        return helper.getPage();
    }

    /**
     * Reloads from page 1 through the pull-down header.
     */
    public void refresh() {
        helper.refresh();
    }

    public interface OnLoadListener<T> {
        void onLoad(boolean refresh, ResultCallback<List<T>> resultCallback);
    }

    public interface OnDataLoadedListener<T> {
        void onDataLoaded(List<T> data);
    }
}
