// Stand-in for kotlinandroid.net.library.EmojiTools: finds and strips emoji characters in text.
package kotlinandroid.net.library;

public class EmojiTools {

    /** True when the text holds at least one emoji code point. */
    public static boolean containsEmoji(String source) {
        if (source == null) return false;
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) return true;
            i += Character.charCount(cp);
        }
        return false;
    }

    /** The text with every emoji code point (and emoji joiners/selectors) removed. */
    public static String filterEmoji(String source) {
        if (source == null) return "";
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (!isEmoji(cp)) sb.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)      // mahjong .. symbols & pictographs ext-A
                || (cp >= 0x2600 && cp <= 0x27BF)    // misc symbols, dingbats
                || (cp >= 0x2300 && cp <= 0x23FF)    // misc technical (watch, hourglass, ...)
                || cp == 0x2B50 || cp == 0x2B55 || cp == 0x2B1B || cp == 0x2B1C
                || (cp >= 0xFE00 && cp <= 0xFE0F)    // variation selectors
                || (cp >= 0xE0020 && cp <= 0xE007F)  // tags
                || cp == 0x200D || cp == 0x20E3      // zero width joiner, keycap
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122
                || Character.getType(cp) == Character.SURROGATE; // a broken surrogate pair
    }
}
