// Stand-in for com.tencent.qcloud.presentation.event.GroupEvent (Tencent IM demo "presentation"
// module): tells its observers about group changes. The app uses no IM groups, so none come.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class GroupEvent extends Observable {
    private static final GroupEvent INSTANCE = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return INSTANCE;
    }

    /** Would start listening for group changes; the IM stand-in has no groups. */
    public void init() {
    }
}
