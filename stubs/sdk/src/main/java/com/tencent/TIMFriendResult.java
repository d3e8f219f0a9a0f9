// Stand-in for com.tencent.TIMFriendResult (Tencent IM SDK): the status of a friendship change for one user.
package com.tencent;

public class TIMFriendResult {
    private final TIMFriendStatus status;

    TIMFriendResult(TIMFriendStatus status) {
        this.status = status;
    }

    public TIMFriendStatus getStatus() {
        return status;
    }
}
