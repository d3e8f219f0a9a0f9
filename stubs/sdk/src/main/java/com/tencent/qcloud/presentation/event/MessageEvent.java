// Stand-in for com.tencent.qcloud.presentation.event.MessageEvent (Tencent IM demo "presentation"
// module): tells its observers about new messages; clear() drops them at logout.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class MessageEvent extends Observable {
    private static MessageEvent instance;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) instance = new MessageEvent();
        return instance;
    }

    public void clear() {
        deleteObservers();
        synchronized (MessageEvent.class) {
            instance = null;
        }
    }
}
