/*
 * Formats a message timestamp given in seconds, measured against the device's current date and
 * default locale.
 */
package com.cyvelix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 消息时间：今天只显示时分，今年显示月日时分，其余显示年月日时分
     *
     * @param seconds 时间戳（秒）
     */
    public static String getDetailTime(long seconds) {
        // Multiplying by 1000 turns seconds into milliseconds; seconds is a long, so the product
        // does not overflow int.
        Date date = new Date(seconds * 1000);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        // The year is checked first because the same day number in another year would otherwise be
        // taken for today. For example, a time from yesterday in the current year gives "MM-dd
        // HH:mm".
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
