// Stand-in for com.tencent.TIMFriendshipManager (Tencent IM SDK): profiles and friendships of the
// in-memory IM service (TIMStore). A friend request waits until the other user accepts it (or sends
// one back); blocking a user ends the friendship. Callbacks come on the main looper.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setFriendshipListener(TIMFriendshipListener listener) {
        TIMStore.friendshipListener = listener;
    }

    public void setFaceUrl(String url, TIMCallBack cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMStore.class) {
            TIMStore.account(me).faceUrl = url == null ? "" : url;
        }
        TIMStore.succeed(cb);
        TIMStore.changed();
    }

    public void getUsersProfile(List<String> users, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TIMStore.loginUser == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (users == null || users.isEmpty()) {
            TIMStore.fail(cb, TIMStore.ERR_INVALID_PARAMETERS, "invalid parameters");
            return;
        }
        // The profiles come from the school's backend, away from the main thread.
        new Thread(() -> {
            List<TIMUserProfile> list = new ArrayList<>();
            for (String id : users) {
                if (id == null || id.isEmpty()) continue;
                TIMStore.load(id);
                list.add(TIMStore.profile(id));
            }
            TIMStore.succeed(cb, list);
        }).start();
    }

    /** The login user's friends, from the local copy of the list. */
    public List<TIMFriend> queryFriendList() {
        List<TIMFriend> list = new ArrayList<>();
        String me = TIMStore.loginUser;
        if (me == null) return list;
        synchronized (TIMStore.class) {
            for (Map.Entry<String, TIMStore.Friend> e : TIMStore.account(me).friends.entrySet()) {
                list.add(new TIMFriend(e.getKey(), e.getValue().remark, e.getValue().group, TIMStore.profile(e.getKey())));
            }
        }
        return list;
    }

    public void addFriend(String identifier, String remark, String group, String wording, TIMValueCallBack<TIMFriendResult> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (identifier == null || identifier.isEmpty() || identifier.equals(me)) {
            TIMStore.fail(cb, TIMStore.ERR_INVALID_PARAMETERS, "invalid parameters");
            return;
        }
        TIMFriendStatus status;
        // Both accounts change here under the TIMStore lock, so the other user sees the request
        // only when it logs in within this same process, whereas Tencent IM delivers friend
        // requests through its servers.
        synchronized (TIMStore.class) {
            TIMStore.Account mine = TIMStore.account(me);
            TIMStore.Account theirs = TIMStore.account(identifier);
            if (mine.blackList.contains(identifier)) {
                status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST;
            } else if (theirs.blackList.contains(me)) {
                status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST;
            } else if (mine.friends.containsKey(identifier)) {
                status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
            } else if (mine.received.containsKey(identifier)) {
                // The other user asked first, so the two become friends at once.
                TIMStore.Request theirRequest = mine.received.remove(identifier);
                theirs.sent.remove(me);
                befriend(mine, theirs, remark, group);
                befriend(theirs, mine, theirRequest.remark, theirRequest.group);
                status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
            } else {
                // In this stub every new request waits for acceptance, while in Tencent IM the
                // other user's add-friend setting can let the add succeed at once or forbid it.
                // This stub never returns TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD.
                TIMStore.Request request = new TIMStore.Request(remark, group);
                mine.sent.put(identifier, request);
                theirs.received.put(me, request);
                status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING;
            }
        }
        TIMStore.succeed(cb, new TIMFriendResult(status));
        TIMStore.changed();
    }

    /** Accepts the request the given user sent to the login user. */
    public void acceptFriend(String identifier, TIMValueCallBack<TIMFriendResult> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMStore.class) {
            TIMStore.Account mine = TIMStore.account(me);
            TIMStore.Request request = identifier == null ? null : mine.received.remove(identifier);
            if (request == null) {
                TIMStore.fail(cb, TIMStore.ERR_NO_REQUEST, "no friend request from this user");
                return;
            }
            TIMStore.Account theirs = TIMStore.account(identifier);
            theirs.sent.remove(me);
            befriend(mine, theirs, null, null);
            befriend(theirs, mine, request.remark, request.group);
        }
        TIMStore.succeed(cb, new TIMFriendResult(TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        TIMStore.changed();
    }

    /** Ends the friendship on both sides. */
    public void delFriend(String identifier, TIMValueCallBack<TIMFriendResult> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMFriendStatus status;
        synchronized (TIMStore.class) {
            if (identifier != null && TIMStore.account(me).friends.remove(identifier) != null) {
                TIMStore.account(identifier).friends.remove(me);
                status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
            } else {
                status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
            }
        }
        TIMStore.succeed(cb, new TIMFriendResult(status));
        TIMStore.changed();
    }

    /** Moves a friend to a group; null or "" is no group. */
    public void setFriendGroup(String identifier, String group, TIMValueCallBack<TIMFriendResult> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMFriendStatus status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
        synchronized (TIMStore.class) {
            TIMStore.Friend f = identifier == null ? null : TIMStore.account(me).friends.get(identifier);
            if (f != null) {
                f.group = group == null ? "" : group;
                status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
            }
        }
        TIMStore.succeed(cb, new TIMFriendResult(status));
        TIMStore.changed();
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMStore.class) {
            TIMStore.Friend f = identifier == null ? null : TIMStore.account(me).friends.get(identifier);
            if (f == null) {
                TIMStore.fail(cb, TIMStore.ERR_NOT_FRIEND, "not a friend");
                return;
            }
            f.remark = remark == null ? "" : remark;
        }
        TIMStore.succeed(cb);
        TIMStore.changed();
    }

    /** Blocks users: each leaves the friend list, and requests between the two are dropped. */
    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (TIMStore.class) {
            TIMStore.Account mine = TIMStore.account(me);
            for (String id : identifiers) {
                if (id == null || id.isEmpty() || id.equals(me)) {
                    results.add(new TIMFriendResult(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN));
                    continue;
                }
                TIMStore.Account theirs = TIMStore.account(id);
                mine.blackList.add(id);
                mine.friends.remove(id);
                theirs.friends.remove(me);
                mine.sent.remove(id);
                mine.received.remove(id);
                theirs.sent.remove(me);
                theirs.received.remove(me);
                results.add(new TIMFriendResult(TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
            }
        }
        TIMStore.succeed(cb, results);
        TIMStore.changed();
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (TIMStore.class) {
            TIMStore.Account mine = TIMStore.account(me);
            for (String id : identifiers) {
                results.add(new TIMFriendResult(mine.blackList.remove(id)
                        ? TIMFriendStatus.TIM_FRIEND_STATUS_SUCC : TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN));
            }
        }
        TIMStore.succeed(cb, results);
        TIMStore.changed();
    }

    private static void befriend(TIMStore.Account owner, TIMStore.Account other, String remark, String group) {
        TIMStore.Friend f = new TIMStore.Friend();
        f.remark = remark == null ? "" : remark;
        f.group = group == null ? "" : group;
        owner.friends.put(other.id, f);
    }
}
