// Stand-in for com.tencent.qcloud.tlslibrary.service.TLSService (Tencent TLS login library): the
// user sigs TLS login keeps on the device (SharedPreferences "tls_stand_in"). The app logs in to TLS
// nowhere, so only what was kept before is found.
package com.tencent.qcloud.tlslibrary.service;

import android.content.Context;
import android.content.SharedPreferences;

public class TLSService {
    private static final TLSService INSTANCE = new TLSService();

    private SharedPreferences prefs;

    private TLSService() {
    }

    public static TLSService getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        if (context != null) prefs = context.getSharedPreferences("tls_stand_in", Context.MODE_PRIVATE);
    }

    /** The id of the last user logged in through TLS, or null. */
    public String getLastUserIdentifier() {
        return prefs == null ? null : prefs.getString("last_user", null);
    }

    public String getUserSig(String identifier) {
        return prefs == null || identifier == null ? null : prefs.getString("sig_" + identifier, null);
    }

    /** True when no sig is kept for the user, so TLS login is needed. */
    public boolean needLogin(String identifier) {
        return getUserSig(identifier) == null;
    }

    void clearUserInfo(String identifier) {
        if (prefs == null || identifier == null) return;
        SharedPreferences.Editor e = prefs.edit().remove("sig_" + identifier);
        if (identifier.equals(getLastUserIdentifier())) e.remove("last_user");
        e.apply();
    }
}
