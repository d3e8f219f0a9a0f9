/*
 * Base for BaseQuickAdapter lists that splits each convert call into an optional reset and a
 * required bind.
 */
package com.elvavio.android.base

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 申明抽象方法bind，相当于封装了一个bindView
 */
abstract class BaseAdapter<T>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    /**
     * reset runs before bind, so a subclass can clear values left in a reused holder.
     */
    override fun convert(helper: BaseViewHolder, item: T) {
        reset(helper, item)
        bind(helper, item)
    }


    abstract fun bind(helper: BaseViewHolder, item: T)
    open fun reset(helper: BaseViewHolder, item: T) {

    }

}
