// Stand-in for com.umeng.socialize.ShareAction (Umeng share). open() shows a board of the display
// list; the platform picked gets onStart, then the web page goes to that platform's app as an
// ACTION_SEND text. When that app is not installed the listener gets onError, as with the real SDK;
// when it is, the share is handed over and the listener gets onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMWeb web;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        if (list != null && list.length > 0) displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (activity == null || activity.isFinishing()) return;
        String[] labels = new String[displayList.length];
        for (int i = 0; i < labels.length; i++) labels[i] = displayList[i].getLabel();
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, (dialog, which) -> share(displayList[which]))
                .show();
    }

    /**
     * No path in this stub calls onCancel, which the real SDK calls when the user backs out of the
     * share.
     */
    private void share(final SHARE_MEDIA platform) {
        if (callback != null) callback.onStart(platform);
        final Throwable failure = send(platform);
        handler.post(() -> {
            if (callback == null) return;
            if (failure == null) callback.onResult(platform);
            else callback.onError(platform, failure);
        });
    }

    private Throwable send(SHARE_MEDIA platform) {
        if (web == null || web.toUrl() == null) return new IllegalArgumentException("没有可分享的内容");
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new IllegalStateException("没有安装应用 " + platform.getLabel());
        }
        StringBuilder text = new StringBuilder();
        if (web.getTitle() != null) text.append(web.getTitle()).append('\n');
        if (web.getDescription() != null) text.append(web.getDescription()).append('\n');
        text.append(web.toUrl());
        // WEIXIN and WEIXIN_CIRCLE build the same intent here, while the real SDK sends one to a
        // chat and the other to Moments.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(platform.getAppPackage())
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return e;
        }
    }
}
