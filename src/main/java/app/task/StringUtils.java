package app.task;

/**
 * 字符串判断工具
 */
public class StringUtils {

    /**
     * null 或 "" 时为 true
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * 与 isEmpty 相同: null 或 "" 时为 true
     */
    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    /**
     * null、"" 或只有空白字符时为 true
     */
    public static boolean isBlank(CharSequence text) {
        if (isEmpty(text)) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 值中列出了不止一项时为 true (各项以 ":" 或 "," 分隔, 如 "1:15")
     */
    public static boolean isMultiple(String value) {
        if (isBlank(value)) {
            return false;
        }
        int count = 0;
        for (String part : value.split("[:,]")) {
            if (part.trim().length() > 0) {
                count++;
            }
        }
        return count > 1;
    }
}
