// Stand-in for com.sobot.chat.SobotUIConfig (Sobot customer service): look of the chat screen.
package com.sobot.chat;

public final class SobotUIConfig {
    /** Colour resource of the chat screen's title bar; 0 for the default. */
    public static int sobot_titleBgColor;

    private SobotUIConfig() {
    }
}
