// Stand-in for the chat screen of Sobot customer service (com.sobot.chat). No Sobot service or agent
// can be had here: the screen, built in code, keeps what the user writes for this process and tells
// the user that no agent is online.
package com.sobot.chat.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sobot.chat.SobotUIConfig;
import com.sobot.chat.api.model.Information;

import java.util.ArrayList;
import java.util.List;

public class SobotChatActivity extends Activity {
    public static final String EXTRA_INFO = "sobot_information";
    /**
     * Messages stay only in this static list, shared by every chat screen for the life of the
     * process, while the Sobot SDK sends them to its service for an agent.
     */
    private static final List<String> HISTORY = new ArrayList<>();

    private LinearLayout messages;

    public static void clearHistory() {
        HISTORY.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information info = (Information) getIntent().getSerializableExtra(EXTRA_INFO);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("在线客服");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.WHITE);
        title.setPadding(pad, pad, pad, pad);
        int color = Color.rgb(0x09, 0xAE, 0xB0);
        if (SobotUIConfig.sobot_titleBgColor != 0) {
            try {
                color = getResources().getColor(SobotUIConfig.sobot_titleBgColor, getTheme());
            } catch (RuntimeException ignored) {
            }
        }
        title.setBackgroundColor(color);
        root.addView(title);

        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        messages.setPadding(pad, pad, pad, pad);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        String who = info == null ? null : (info.getRealname() != null ? info.getRealname() : info.getUid());
        line((who != null ? who + "，" : "") + "您好！当前没有在线客服，您的留言已保存。", Gravity.START);
        for (String s : HISTORY) line(s, Gravity.END);

        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        input.setHint("请输入您的问题");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            HISTORY.add(text);
            line(text, Gravity.END);
            input.setText("");
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }

    private void line(String text, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(gravity);
        view.setPadding(0, 8, 0, 8);
        messages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
