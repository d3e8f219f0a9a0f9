// Stand-in for com.tencent.qcloud.timchat.model.FriendProfile (Tencent IM demo "timchat" module):
// one friend of the login user.
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.TIMFriend;

public class FriendProfile {
    private final TIMFriend friend;

    public FriendProfile(TIMFriend friend) {
        this.friend = friend;
    }

    public String getIdentify() {
        return friend.getIdentifier();
    }

    /** The remark if there is one, else the nickname, else the id. */
    public String getName() {
        if (!friend.getRemark().isEmpty()) return friend.getRemark();
        String nick = friend.getTimUserProfile().getNickName();
        return nick == null || nick.isEmpty() ? friend.getIdentifier() : nick;
    }

    public String getRemark() {
        return friend.getRemark();
    }

    /** "" for a friend in no group. */
    public String getGroupName() {
        return friend.getGroup();
    }

    /** Opens the app's profile screen for this friend. */
    public void onClick(Context context) {
        if (context == null) return;
        Intent intent = new Intent().setClassName(context, "com.tencent.qcloud.ui.ProfileActivity")
                .putExtra("identify", getIdentify());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
