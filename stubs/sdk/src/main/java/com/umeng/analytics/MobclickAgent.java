// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics). No analytics service can be had
// here, so nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
