package cn.norvavio.yun.meetingbase.util;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Whether the text holds an emoji or other symbol outside the basic plane, or a pictograph
     * of the basic plane (U+2600..U+27BF).
     */
    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
