// Stand-in for com.umeng.message.PushAgent (Umeng push). No push service can be had here: register()
// hands back this install's device token on the main looper. The token is the system property
// xiyou.push.deviceToken when set, otherwise a 44-character token made once and kept in the app's
// SharedPreferences "umeng_push_stand_in".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    /** Counts an app start for push statistics; with no push service there is nothing to count. */
    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(() -> {
            String registrationId = token();
            if (callback != null) callback.onSuccess(registrationId);
        });
    }

    private String token() {
        String fixed = System.getProperty("xiyou.push.deviceToken");
        if (fixed != null && !fixed.isEmpty()) return fixed;
        SharedPreferences sp = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            ByteBuffer b = ByteBuffer.allocate(33);
            UUID a = UUID.randomUUID();
            UUID c = UUID.randomUUID();
            b.putLong(a.getMostSignificantBits()).putLong(a.getLeastSignificantBits())
                    .putLong(c.getMostSignificantBits()).putLong(c.getLeastSignificantBits()).put((byte) 1);
            token = Base64.encodeToString(b.array(), Base64.NO_WRAP | Base64.URL_SAFE);
            sp.edit().putString("device_token", token).apply();
        }
        return token;
    }
}
