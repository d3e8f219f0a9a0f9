// Stand-in for com.tencent.qcloud.timchat.utils.PushUtil (Tencent IM demo "timchat" module): would
// show a notification for each message MessageEvent reports while the app is in the background. The
// IM stand-in delivers no messages from other devices, so there is nothing to show.
package com.tencent.qcloud.timchat.utils;

public class PushUtil {
    private static final PushUtil INSTANCE = new PushUtil();

    private PushUtil() {
    }

    public static PushUtil getInstance() {
        return INSTANCE;
    }
}
