// Stand-in for com.tencent.TIMTextElem (Tencent IM SDK): the text part of a message.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
