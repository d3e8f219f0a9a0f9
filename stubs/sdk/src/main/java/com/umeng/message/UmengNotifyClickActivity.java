// Stand-in for com.umeng.message.UmengNotifyClickActivity (Umeng push): the screen a tapped push
// notification opens. A launch whose intent carries the message JSON in the "body" extra hands that
// intent to onMessage once the activity is created.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class UmengNotifyClickActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dispatch(intent);
    }

    public void onMessage(Intent intent) {
    }

    private void dispatch(final Intent intent) {
        if (intent == null || intent.getStringExtra("body") == null) return;
        handler.post(() -> {
            if (!isFinishing()) onMessage(intent);
        });
    }
}
