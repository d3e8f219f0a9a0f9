// Stand-in for com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter (Tencent IM demo
// "presentation" module): friendship changes through TIMFriendshipManager, reported to the view.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;

import java.util.List;

public class FriendshipManagerPresenter {
    private final FriendshipManageView view;

    public FriendshipManagerPresenter(FriendshipManageView view) {
        this.view = view;
    }

    public void addFriend(String identify, String remark, String group, String message) {
        TIMFriendshipManager.getInstance().addFriend(identify, remark, group, message, new Report() {
            @Override
            void status(TIMFriendStatus status) {
                view.onAddFriend(status);
            }
        });
    }

    public void delFriend(String identify) {
        TIMFriendshipManager.getInstance().delFriend(identify, new Report() {
            @Override
            void status(TIMFriendStatus status) {
                view.onDelFriend(status);
            }
        });
    }

    /** oldGroup and newGroup are null for no group. */
    public void changeFriendGroup(String identify, String oldGroup, final String newGroup) {
        // oldGroup is ignored in this stub, which moves the friend with a single setFriendGroup
        // call, unlike the demo's presenter, which first removes the friend from the old group and
        // then adds them to the new one.
        TIMFriendshipManager.getInstance().setFriendGroup(identify, newGroup, new Report() {
            @Override
            void status(TIMFriendStatus status) {
                view.onChangeGroup(status, newGroup);
            }
        });
    }

    public static void acceptFriendRequest(String identify, TIMValueCallBack<TIMFriendResult> callBack) {
        TIMFriendshipManager.getInstance().acceptFriend(identify, callBack);
    }

    public static void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMFriendshipManager.getInstance().addBlackList(identifiers, callBack);
    }

    public static void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMFriendshipManager.getInstance().delBlackList(identifiers, callBack);
    }

    public static void setRemarkName(String identify, String name, TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setFriendRemark(identify, name, callBack);
    }

    private abstract static class Report implements TIMValueCallBack<TIMFriendResult> {
        abstract void status(TIMFriendStatus status);

        @Override
        public void onError(int code, String desc) {
            status(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN);
        }

        @Override
        public void onSuccess(TIMFriendResult result) {
            status(result.getStatus());
        }
    }
}
