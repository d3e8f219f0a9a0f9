// Stand-in for com.tencent.TIMConversation (Tencent IM SDK): the C2C messages between the login user
// and a peer, kept by the in-memory IM service (TIMStore).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (type != TIMConversationType.C2C || peer == null || peer.isEmpty() || msg == null || msg.getElementCount() == 0) {
            TIMStore.fail(cb, TIMStore.ERR_INVALID_PARAMETERS, "invalid parameters");
            return;
        }
        if (TIMStore.account(peer).blackList.contains(me)) {
            TIMStore.fail(cb, 20007, "blocked by the peer");
            return;
        }
        msg.sender = me;
        msg.timestamp = System.currentTimeMillis() / 1000;
        synchronized (TIMStore.class) {
            TIMStore.messages(me, peer).add(msg);
        }
        TIMStore.succeed(cb, msg);
    }

    /** Up to count messages, oldest first, that came before last (or the newest ones when last is null). */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        String me = TIMStore.loginUser;
        if (me == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMMessage> page;
        synchronized (TIMStore.class) {
            List<TIMMessage> all = TIMStore.messages(me, peer);
            int end = last == null ? all.size() : Math.max(0, all.indexOf(last));
            page = new ArrayList<>(all.subList(Math.max(0, end - Math.max(0, count)), end));
        }
        TIMStore.succeed(cb, page);
    }
}
