// Stand-in for com.tencent.qcloud.presentation.business.InitBusiness (Tencent IM demo "presentation"
// module): initialises the IM SDK.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public final class InitBusiness {
    private InitBusiness() {
    }

    /** logLevel is the ordinal of a TIMLogLevel. */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context);
        TIMLogLevel[] levels = TIMLogLevel.values();
        if (logLevel >= 0 && logLevel < levels.length) TIMManager.getInstance().setLogLevel(levels[logLevel]);
    }
}
