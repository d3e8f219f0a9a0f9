// Stand-in for io.dcloud.common.adapter.util.MessageHandler (DCloud): runs tasks on the main thread.
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

public final class MessageHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageHandler() {
    }

    /** Runs the task on the main thread after delayMillis. */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
