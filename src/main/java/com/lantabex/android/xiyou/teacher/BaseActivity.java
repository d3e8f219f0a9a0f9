/*
 * Wraps each subclass screen in a common frame: onCreate installs layout_base_activity, and the
 * overridden setContentView inflates the subclass layout into the base_content frame instead of
 * replacing the whole window. Subclasses must call super.onCreate before setContentView, because
 * contentView is assigned there. Each instance registers with the default EventBus after its first
 * queued UI pass and unregisters in onDestroy. While registered, it answers ReLogin by clearing
 * the session and opening the login screen, and answers Exit by finishing. Analytics sessions are
 * reported in onResume and onPause.
 */
package com.lantabex.android.xiyou.teacher;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lantabex.android.xiyou.R;
import com.elvavio.android.app.ui.LoginActivity2;
import com.umeng.analytics.MobclickAgent;
import com.jalsatix.android.Si;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {
    protected View baseContentView;
    public Activity mThis;
    public FrameLayout contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_base_activity);
        mThis = this;
        contentView = findViewById(R.id.base_content);
        baseContentView = findViewById(R.id.main_content);
        // Registration runs in a posted runnable, so it happens only after onCreate returns and
        // the view queue reaches it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().register(mThis);
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing contentView as the root attaches the inflated layout as a child of the frame,
        // keeping the base layout around it.
        LayoutInflater.from(this).inflate(layoutResID, contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRelogin(ReLogin reLogin) {
        // Every registered BaseActivity gets the event and makes its own clearToken request.
        // Logout runs on both response and failure, so the user reaches the login screen whatever
        // the server returns.
        Si.getInstance().service.clearToken(1).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                logout();
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                logout();
            }
        });
    }

    private void logout() {
        // Overwrites the stored token and device token with empty strings before the login screen
        // opens.
        SPUtils.getInstance().put("token", "");
        SPUtils.getInstance().put("accountDeviceToken", "");
        ActivityUtils.startActivity(LoginActivity2.class, R.anim.no, R.anim.no);
        finish();
    }

    @Subscribe
    public void onExit(Exit exit) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
