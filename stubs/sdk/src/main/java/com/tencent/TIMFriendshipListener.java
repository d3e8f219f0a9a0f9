// Stand-in for the friendship notices of the Tencent IM SDK (com.tencent): called on the main looper
// whenever the login user's friend list, black list or friend requests change.
package com.tencent;

public interface TIMFriendshipListener {
    void onFriendshipChanged();
}
