/*
 * Turns emoticon codes in chat text into inline images. A static block fills the ordered pattern
 * map from the ee_N constants and their drawables when the class loads. getSmiledText then walks
 * that map, scans the text once per pattern and attaches an ImageSpan to each match, sized by
 * converting dp to pixels.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.yodoo.fkb.brcc.android.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情。每个表情在文字中写作方括号里的名称（如 "[微笑]"），显示时换成对应的图片。
 * 表情面板按字段名 ee_1、ee_2 ... 通过反射取得表情文字。
 */
public class SmileUtils {

    public static final String ee_1 = "[微笑]";
    public static final String ee_2 = "[大笑]";
    public static final String ee_3 = "[害羞]";
    public static final String ee_4 = "[调皮]";
    public static final String ee_5 = "[惊讶]";
    public static final String ee_6 = "[难过]";
    public static final String ee_7 = "[生气]";
    public static final String ee_8 = "[流泪]";
    public static final String ee_9 = "[可爱]";
    public static final String ee_10 = "[得意]";
    public static final String ee_11 = "[疑问]";
    public static final String ee_12 = "[睡觉]";
    public static final String ee_13 = "[再见]";
    public static final String ee_14 = "[鼓掌]";
    public static final String ee_15 = "[握手]";
    public static final String ee_16 = "[点赞]";
    public static final String ee_17 = "[差劲]";
    public static final String ee_18 = "[爱心]";
    public static final String ee_19 = "[玫瑰]";
    public static final String ee_20 = "[咖啡]";

    /** 表情文字的匹配模式到图片资源 */
    public static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

    static {
        // Entries are added in order from ee_1 to ee_20, and the LinkedHashMap keeps that order
        // when getSmiledText iterates over it.
        addPattern(ee_1, R.drawable.ee_1);
        addPattern(ee_2, R.drawable.ee_2);
        addPattern(ee_3, R.drawable.ee_3);
        addPattern(ee_4, R.drawable.ee_4);
        addPattern(ee_5, R.drawable.ee_5);
        addPattern(ee_6, R.drawable.ee_6);
        addPattern(ee_7, R.drawable.ee_7);
        addPattern(ee_8, R.drawable.ee_8);
        addPattern(ee_9, R.drawable.ee_9);
        addPattern(ee_10, R.drawable.ee_10);
        addPattern(ee_11, R.drawable.ee_11);
        addPattern(ee_12, R.drawable.ee_12);
        addPattern(ee_13, R.drawable.ee_13);
        addPattern(ee_14, R.drawable.ee_14);
        addPattern(ee_15, R.drawable.ee_15);
        addPattern(ee_16, R.drawable.ee_16);
        addPattern(ee_17, R.drawable.ee_17);
        addPattern(ee_18, R.drawable.ee_18);
        addPattern(ee_19, R.drawable.ee_19);
        addPattern(ee_20, R.drawable.ee_20);
    }

    private static void addPattern(String smile, int resource) {
        // Pattern.quote makes the square brackets literal, so "[微笑]" matches only that exact text
        // and is not read as a character class.
        emoticons.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * 把文字中的表情换成图片，size 为图片边长（dp）
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int size) {
        // A null text becomes an empty builder, so the result is an empty Spannable rather than an
        // error; the builder also copies any spans already on the input.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
        // Converts dp to pixels with rounding: size 20 at density 3.0 gives 60.5, which truncates
        // to 60.
        int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                // Skips a match already covered by an ImageSpan, such as one carried over from
                // input that was processed before.
                if (spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                    continue;
                }
                Drawable drawable = ContextCompat.getDrawable(context, entry.getValue());
                if (drawable == null) {
                    continue;
                }
                drawable.setBounds(0, 0, px, px);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code out of
                // the image span.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
