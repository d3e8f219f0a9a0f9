/*
 * Subclass of LogsAdapter whose item binding delegates to the parent unchanged.
 */
package com.lantabex.android.xiyou.teacher;

import com.chad.library.adapter.base.BaseViewHolder;

public class ReviewedLogsAdapter extends LogsAdapter {

    public ReviewedLogsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogsAndSummary item) {
        super.convert(helper, item);
    }
}
