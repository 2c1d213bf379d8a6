/*
 * Builds an HTML string that wraps the first case-insensitive occurrence of a keyword in a colored
 * font tag and HTML-escapes every other part of the text; replace only swaps the argument order
 * before calling highlight.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.yodoo.fkb.brcc.android.R;

import java.util.Locale;

/**
 * 搜索结果中把匹配的关键字标色。结果是 HTML 文本，显示时用 Html.fromHtml。
 */
public class NicknameHighlighter {

    /**
     * text 中包含 keyword（不区分大小写）时返回标色后的 HTML，例如 "张三" 中搜 "三" 得到
     * "张&lt;font color='#2f7de1'&gt;三&lt;/font&gt;"；不包含时返回 ""；keyword 为空时返回原文
     */
    public static String highlight(Context context, String keyword, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return TextUtils.htmlEncode(text);
        }
        // Both strings are lowercased with the default locale, so "ABC" matches the keyword "b";
        // only the first occurrence is marked.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return "";
        }
        int end = start + keyword.length();
        // getColor returns ARGB, so masking with 0xffffff drops the alpha and %06x pads to six hex
        // digits; 0xff2f7de1 becomes #2f7de1.
        String color = String.format("#%06x", ContextCompat.getColor(context, R.color.def_blue) & 0xffffff);
        return TextUtils.htmlEncode(text.substring(0, start))
                + "<font color='" + color + "'>" + TextUtils.htmlEncode(text.substring(start, end)) + "</font>"
                + TextUtils.htmlEncode(text.substring(end));
    }

    /**
     * 把 text 中的 keyword 标色，参数顺序与 highlight 相反
     */
    public static String replace(Context context, String text, String keyword) {
        return highlight(context, keyword, text);
    }
}
