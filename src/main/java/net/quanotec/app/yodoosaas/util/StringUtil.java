/*
 * Holds a static check that a string is non-empty and contains only digits.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.TextUtils;

/**
 * 字符串判断
 */
public class StringUtil {

    /**
     * 是否全部由数字组成，例如 "42" 为 true，"chat42"、"" 为 false
     */
    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }
}
