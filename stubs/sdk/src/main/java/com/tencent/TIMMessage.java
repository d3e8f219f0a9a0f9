// Stand-in for com.tencent.TIMMessage (Tencent IM SDK): a chat message.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender;
    long timestamp;

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since the epoch, set when the message is sent. */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMStore.loginUser);
    }
}
