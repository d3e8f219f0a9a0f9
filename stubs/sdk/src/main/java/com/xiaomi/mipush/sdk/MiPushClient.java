// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi push). No Xiaomi push service can be had
// here, so this client never posts a notification, and there are none of its own to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void clearNotification(Context context) {
    }
}
