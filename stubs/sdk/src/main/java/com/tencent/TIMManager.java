// Stand-in for com.tencent.TIMManager (Tencent IM SDK): initialisation, login and conversations of the
// in-memory IM service (TIMStore). Any non-empty user id and sig log in; callbacks come on the main looper.
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLogLevel(TIMLogLevel level) {
        if (level != null) logLevel = level;
    }

    /** Sets which custom profile fields profiles carry; the flags choose standard fields, all of which are kept. */
    public void initFriendshipSettings(long flags, List<String> customFields) {
        TIMStore.customFields = customFields == null ? null : new ArrayList<>(customFields);
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (context == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            TIMStore.fail(cb, TIMStore.ERR_INVALID_PARAMETERS, "invalid parameters");
            return;
        }
        TIMStore.account(identifier);
        TIMStore.loginUser = identifier;
        TIMStore.succeed(cb);
        TIMStore.changed();
    }

    public void logout(TIMCallBack cb) {
        if (TIMStore.loginUser == null) {
            TIMStore.fail(cb, TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMStore.loginUser = null;
        TIMStore.succeed(cb);
        TIMStore.changed();
    }

    /** The logged-in user's id, or "" when no one is logged in. */
    public String getLoginUser() {
        return TIMStore.loginUser == null ? "" : TIMStore.loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
