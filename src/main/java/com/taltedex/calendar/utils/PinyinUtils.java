/*
 * Turns Han characters in a string into lowercase, toneless ASCII pinyin with no spaces between
 * syllables, and leaves every other code point as it is. For example, "中a" becomes "zhonga". One
 * static ICU Transliterator is created on first use and reused. getPinyin never returns null, and
 * toPinyin simply delegates to it.
 */
package com.taltedex.calendar.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音 (不带声调、小写、音节间无空格), 其他字符不变; 用作排序键, 从不返回 null
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    public static String getPinyin(String text) {
        // Null and empty input both give "".
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            StringBuilder builder = new StringBuilder();
            // The loop steps by code point, so characters outside the BMP (surrogate pairs) are
            // read whole.
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                builder.append(Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN
                        ? transliterator.transliterate(ch).replace(" ", "") : ch);
                i += Character.charCount(cp);
            }
            return builder.toString();
        } catch (RuntimeException e) {
            // When ICU throws a RuntimeException, the original text is returned unchanged.
            return text;
        }
    }

    public static String toPinyin(String text) {
        return getPinyin(text);
    }
}
