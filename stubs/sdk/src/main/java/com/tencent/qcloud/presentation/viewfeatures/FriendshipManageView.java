// Stand-in for com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView (Tencent IM demo
// "presentation" module): the screen FriendshipManagerPresenter reports to.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMFriendStatus;

public interface FriendshipManageView {
    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}
