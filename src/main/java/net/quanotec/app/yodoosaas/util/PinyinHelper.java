/*
 * Converts Chinese text to toneless lowercase pinyin through one pinyin4j output format, which the
 * lazily built singleton creates once; getPinyin is an alias of toPinyin.
 */
package net.quanotec.app.yodoosaas.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于按拼音搜索和按首字母排序），基于 pinyin4j
 */
public class PinyinHelper {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps threads from building
     * two instances.
     */
    private static PinyinHelper instance;

    private final HanyuPinyinOutputFormat format;

    private PinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 gives "nv" and the output stays ASCII.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * 每个汉字换成其（第一个读音的）小写无声调拼音，其他字符原样保留，
     * 例如 "北京" 得到 "beijing"，"A380" 得到 "A380"
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            // Only the basic CJK range U+4E00 to U+9FA5 is looked up. Letters, digits and rarer
            // ideographs fall through and are appended unchanged.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                try {
                    pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings contributes only the first reading pinyin4j
                // returns.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }
}
