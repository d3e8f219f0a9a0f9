// Stand-in for com.tencent.qcloud.timchat.model.FriendFuture (Tencent IM demo "timchat" module): a
// friend request sent or received.
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMFutureFriendType;

public class FriendFuture {
    private final String identify;
    private final String name;
    private final String message;
    private TIMFutureFriendType type;

    public FriendFuture(String identify, String name, String message, TIMFutureFriendType type) {
        this.identify = identify;
        this.name = name;
        this.message = message;
        this.type = type;
    }

    public String getIdentify() {
        return identify;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public void setType(TIMFutureFriendType type) {
        this.type = type;
    }
}
