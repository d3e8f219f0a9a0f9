package com.lantabex.android.xiyou.teacher

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Base of the teacher-side list adapters, with the view holder type left open (unlike
 * com.elvavio.android.base.BaseAdapter); subclasses write convert themselves.
 */
abstract class BaseAdapter<T, K : BaseViewHolder>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, K>(layoutResId)
