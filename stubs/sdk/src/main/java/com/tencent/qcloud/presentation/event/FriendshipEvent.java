// Stand-in for com.tencent.qcloud.presentation.event.FriendshipEvent (Tencent IM demo "presentation"
// module): tells its observers when the login user's friendships change.
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMFriendshipManager;

import java.util.Observable;

public class FriendshipEvent extends Observable {
    private static final FriendshipEvent INSTANCE = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return INSTANCE;
    }

    public void init() {
        TIMFriendshipManager.getInstance().setFriendshipListener(this::notifyChange);
    }

    public void OnFriendGroupChange() {
        notifyChange();
    }

    private void notifyChange() {
        setChanged();
        notifyObservers();
    }
}
