/*
 * Hosts the teacher's three tabs (index, task and mine) in a FragmentTabHost drawn into
 * fragment_container. It shows or hides the action bar and shifts the content's top padding as
 * tabs change. On creation it also installs the refresh header for SmartRefreshLayout, makes the
 * status bar transparent, and requests storage and phone-state permissions. Back presses use a
 * two-press exit that posts an Exit event on EventBus before finishing.
 */
package com.lantabex.android.xiyou.teacher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lantabex.android.xiyou.R;
import com.lantabex.android.xiyou.student.StudentXiYouHeader;
import com.jalsatix.android.FragmentTabHost;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    private FragmentTabHost tabHost;

    /**
     * True only during the 1500 ms after a first back press, and a second press inside that window
     * exits.
     */
    private boolean canBack = false;
    /**
     * Holds the content's top padding from before the task tab added its 20 dp, so other tabs can
     * restore it; it stays 0 until the task tab has been shown once.
     */
    private int paddingTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBarUtil.dismiss(mThis);
        // A static setter, so the header applies to every SmartRefreshLayout that uses the default
        // header from now on, not just this screen's.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary,android.R.color.white);
                return new StudentXiYouHeader(context);
            }
        });
        BarUtils.transparentStatusBar(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.index)).setIndicator(LayoutInflater.from(this)
                .inflate(R.layout.tab_index, null)), IndexFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.task)).setIndicator(LayoutInflater.from(this)
                .inflate(R.layout.tab_task, null)), TaskFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.mine)).setIndicator(LayoutInflater.from(this)
                .inflate(R.layout.tab_mine, null)), MineFragment.class, null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the same string resources used as tab spec tags, so comparing with
                // getString matches the task tab.
                if(tabId.equals(getString(R.string.task))){
                    ActionBarUtil.show(mThis);
                    // Saved before the 20 dp is added, so switching away puts back the original
                    // value instead of stacking the extra padding.
                    paddingTop=baseContentView.getPaddingTop();
                    baseContentView.setPadding(baseContentView.getPaddingLeft(),
                            paddingTop+ConvertUtils.dp2px(20),baseContentView.getPaddingRight(),baseContentView.getPaddingBottom());
                }
                else {
                    baseContentView.setPadding(baseContentView.getPaddingLeft(),
                            paddingTop,baseContentView.getPaddingRight(),baseContentView.getPaddingBottom());
                    ActionBarUtil.dismiss(mThis);
                }
            }
        });
        //权限申请
        String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"
        };
        Object[] objects= Arrays.asList(PERMISSIONS_STORAGE).toArray(new String[0]);
        // The request code works out to 200*3+6 = 606.
        ActivityCompat.requestPermissions(this, (String[]) objects,200*3+6);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any permission result with a denial shows the toast,
        // once for each denied entry.
        if(grantResults.length>0){
            for(int i:grantResults){
                if(i!= PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("禁止权限将导致软件无法正常使用,请到设置里手动开启");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(canBack) {
            EventBus.getDefault().post(new Exit());
            finish();
        }else{
            ToastUtils.showShort("再次点击返回以退出!");
            canBack=true;
            // Example: a second press 1 s after the first exits, but at 2 s the flag has already
            // been reset, so the toast shows again and the window restarts.
            tabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canBack=false;
                }
            },1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
