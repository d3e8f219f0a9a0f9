// Stand-in for com.tencent.qcloud.timchat.model.UserInfo (Tencent IM demo "timchat" module): the IM
// id and sig of the current user.
package com.tencent.qcloud.timchat.model;

public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();

    private String id;
    private String userSig;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
