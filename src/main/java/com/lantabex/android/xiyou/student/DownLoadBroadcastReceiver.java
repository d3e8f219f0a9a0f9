/*
 * Logs the id carried by a DownloadManager completion broadcast, falling back to -1 when the
 * intent has no id extra, then reads a long from the "downloadplato" preferences file.
 */
package com.lantabex.android.xiyou.student;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("下载完成 ID = " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getLong("plato", 0);
    }
}
