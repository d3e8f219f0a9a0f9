// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): an adapter for items of several kinds; each
// item names its kind (MultiItemEntity.getItemType()) and the subclass registers one layout per kind.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layoutByKind = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layoutByKind.put(type, layoutResId);
    }

    @Override
    int kindOf(T item) {
        return item.getItemType();
    }

    @Override
    int layoutOfKind(int kind) {
        return layoutByKind.get(kind);
    }
}
