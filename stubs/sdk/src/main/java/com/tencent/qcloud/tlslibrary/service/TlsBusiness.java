// Stand-in for com.tencent.qcloud.tlslibrary.service.TlsBusiness (Tencent TLS login library).
package com.tencent.qcloud.tlslibrary.service;

import android.content.Context;

public final class TlsBusiness {
    private TlsBusiness() {
    }

    public static void init(Context context) {
        TLSService.getInstance().init(context);
    }

    /** Forgets the user's kept sig. */
    public static void logout(String identifier) {
        TLSService.getInstance().clearUserInfo(identifier);
    }
}
