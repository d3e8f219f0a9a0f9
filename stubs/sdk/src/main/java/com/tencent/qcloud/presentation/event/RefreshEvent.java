// Stand-in for com.tencent.qcloud.presentation.event.RefreshEvent (Tencent IM demo "presentation"
// module): tells its observers when the IM data should be shown again.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class RefreshEvent extends Observable {
    private static final RefreshEvent INSTANCE = new RefreshEvent();

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        return INSTANCE;
    }
}
