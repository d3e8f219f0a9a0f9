// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK): keeps the application context the map
// and search stand-ins work with.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
