/*
 * Cuts a string to a display-width budget, adding char widths one by one and returning the prefix
 * plus an ellipsis as soon as the sum passes the limit.
 */
package util;

/**
 * 按显示宽度截断名字：汉字等全角字符算 2，半角字符算 1，超出时截断并加“…”。
 */
public class StringTruncator {

    public static String truncate(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
            if (width > maxWidth) {
                // If the overflowing char is the low half of a surrogate pair, the cut moves
                // before its high half so no lone half is kept; with limit 3, ab中 sums 1, 2, 4 and
                // becomes ab….
                int end = (i > 0 && Character.isLowSurrogate(text.charAt(i))
                        && Character.isHighSurrogate(text.charAt(i - 1))) ? i - 1 : i;
                return text.substring(0, end) + "…";
            }
        }
        return text;
    }

    private static int charWidth(char c) {
        // Only ASCII and U+FF61 to U+FF9F count 1; each surrogate half counts 2.
        return c < 0x80 || (c >= 0xFF61 && c <= 0xFF9F) ? 1 : 2;
    }
}
