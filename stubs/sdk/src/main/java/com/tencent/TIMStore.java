// Stand-in helper for the Tencent IM SDK: the IM service's data, kept in memory for the process
// (accounts with their profiles, friends, black lists and friend requests, and the C2C messages).
// The profiles' names and custom fields are what the school's backend gave the IM service: the
// stand-in server answers them (imProfile at xiyou.baseUrl).
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TIMStore {
    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_FRIEND = 31704;
    static final int ERR_NO_REQUEST = 30614;

    static final class Friend {
        String remark = "";
        String group = "";
    }

    static final class Request {
        final String remark;
        final String group;

        Request(String remark, String group) {
            this.remark = remark;
            this.group = group;
        }
    }

    static final class Account {
        final String id;
        String nickName = "";
        String faceUrl = "";
        final Map<String, byte[]> customInfo = new HashMap<>();
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final Set<String> blackList = new LinkedHashSet<>();
        /** Requests this user sent, by the id they went to. */
        final Map<String, Request> sent = new LinkedHashMap<>();
        /** Requests this user received, by the id they came from. */
        final Map<String, Request> received = new LinkedHashMap<>();

        Account(String id) {
            this.id = id;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, List<TIMMessage>> MESSAGES = new HashMap<>();

    static String loginUser;
    /** Custom profile fields handed out with profiles; null for all. */
    static List<String> customFields;
    static TIMFriendshipListener friendshipListener;

    private TIMStore() {
    }

    static synchronized Account account(String id) {
        Account a = ACCOUNTS.get(id);
        if (a == null) {
            a = new Account(id);
            ACCOUNTS.put(id, a);
        }
        return a;
    }

    static synchronized TIMUserProfile profile(String id) {
        Account a = account(id);
        Map<String, byte[]> custom = new HashMap<>();
        for (Map.Entry<String, byte[]> e : a.customInfo.entrySet()) {
            if (customFields == null || customFields.contains(e.getKey())) custom.put(e.getKey(), e.getValue().clone());
        }
        return new TIMUserProfile(id, a.nickName, a.faceUrl, custom);
    }

    /** Fills the account's name and custom fields from the school's backend; unchanged when it doesn't answer. */
    static void load(String id) {
        String base = System.getProperty("xiyou.baseUrl", "http://127.0.0.1:8090/api/");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "imProfile?identifier=" + URLEncoder.encode(id, "UTF-8")).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).optJSONObject("data");
            if (data == null || !data.has("nickName")) return;
            synchronized (TIMStore.class) {
                Account a = account(id);
                a.nickName = data.optString("nickName");
                if (a.faceUrl.isEmpty()) a.faceUrl = data.optString("faceUrl");
                JSONObject custom = data.getJSONObject("customInfo");
                for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    a.customInfo.put(key, custom.getString(key).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | JSONException ignored) {
            // Without the backend's answer the profile stays as the IM service holds it.
        }
    }

    static synchronized List<TIMMessage> messages(String a, String b) {
        String key = a.compareTo(b) <= 0 ? a + '\n' + b : b + '\n' + a;
        List<TIMMessage> list = MESSAGES.get(key);
        if (list == null) {
            list = new ArrayList<>();
            MESSAGES.put(key, list);
        }
        return list;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static void changed() {
        post(() -> {
            if (friendshipListener != null) friendshipListener.onFriendshipChanged();
        });
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static void succeed(final TIMCallBack cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static <T> void succeed(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }
}
