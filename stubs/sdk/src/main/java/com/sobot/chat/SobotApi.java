// Stand-in for com.sobot.chat.SobotApi (Sobot customer service): opens the chat screen
// (com.sobot.chat.activity.SobotChatActivity, which the app manifest has to list) for the user in the
// Information; exitSobotChat ends the chat and forgets what was said.
package com.sobot.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;

public final class SobotApi {
    private SobotApi() {
    }

    public static void startSobotChat(Context context, Information info) {
        if (context == null || info == null || info.getAppkey() == null || info.getAppkey().isEmpty()) return;
        Intent intent = new Intent(context, SobotChatActivity.class).putExtra(SobotChatActivity.EXTRA_INFO, info);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void exitSobotChat(Context context) {
        SobotChatActivity.clearHistory();
    }
}
