/*
 * Opens a conversation with the peer named by the "identify" extra and builds the screen in code:
 * a title, a scrolling column of messages and an input bar. It then asks for up to 50 stored
 * messages and appends each one as a line. Sending wraps the typed text in a one-element text
 * message. Only after the send succeeds is the input cleared and the sent message appended, so a
 * failed send keeps the text for another try. show is the shared sink for loaded and sent
 * messages.
 */
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.FriendshipInfo;

import java.util.List;

/**
 * Text chat with the user in the "identify" extra, over the conversation type in the "type" extra.
 */
public class ChatActivity extends Activity {

    private TIMConversation conversation;
    private LinearLayout messages;
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // A missing "type" extra falls back to C2C.
        conversation = TIMManager.getInstance().getConversation(type == null ? TIMConversationType.C2C : type, identify);
        // 12 dp in pixels; at density 2.0 this is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        // Shows the profile's name when a friend profile exists for this id, and the raw id
        // otherwise.
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(identify);
        title.setText(friend != null ? friend.getName() : identify);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        messages.setPadding(pad, pad, pad, pad);
        scroll.addView(messages);
        // Height 0 with weight 1 lets the message list take all the height left after the title
        // and the input bar.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            // Blank or whitespace-only input is not sent. Text that is sent keeps its surrounding
            // spaces, since only the check trims.
            if (text.trim().isEmpty()) {
                return;
            }
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            TIMMessage message = new TIMMessage();
            message.addElement(elem);
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    Toast.makeText(ChatActivity.this, desc, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(TIMMessage sent) {
                    input.setText("");
                    show(sent);
                }
            });
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);

        // Asks for up to 50 messages with null as the starting message. The list is appended in
        // the order the callback gives it.
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ChatActivity.this, desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                for (TIMMessage m : list) {
                    show(m);
                }
            }
        });
    }

    private void show(TIMMessage message) {
        StringBuilder text = new StringBuilder();
        // Only text elements contribute, so a message with no text element shows as an empty line.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        TextView line = new TextView(this);
        line.setText(text);
        // Own messages align to the end side and others to the start side. This is the only cue to
        // who wrote a line.
        line.setGravity(message.isSelf() ? Gravity.END : Gravity.START);
        line.setPadding(0, 8, 0, 8);
        messages.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Posted so the scroll runs after the new line is laid out; scrolling at once could stop
        // short of it.
        scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
    }
}
