package galvalio.app.android.utils;

/**
 * Text checks.
 */
public class StringUtils {

    /**
     * True when the text holds an emoji: a symbol outside the basic plane (a surrogate pair that
     * is not a letter or digit, so rare CJK characters pass), or a character of the symbol,
     * dingbat and emoji-joining ranges of the basic plane. Null gives false.
     */
    public static boolean emojiStr(String text) {
        if (text == null) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        if (Character.isSupplementaryCodePoint(cp)) {
            return !Character.isLetterOrDigit(cp);
        }
        return (cp >= 0x2300 && cp <= 0x23FF)      // miscellaneous technical (watch, hourglass...)
                || (cp >= 0x2600 && cp <= 0x27BF)  // miscellaneous symbols and dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows and stars used as emoji
                || cp == 0x200D                    // zero width joiner
                || cp == 0x20E3                    // combining keycap
                || cp == 0xFE0F                    // emoji presentation selector
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }
}
