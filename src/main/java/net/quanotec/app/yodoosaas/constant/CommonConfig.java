/*
 * Gathers app-wide constants: enums that pair each named option with the integer code returned by
 * getValue, helpers that turn codes into localized text or drawables through a Context, endpoint
 * strings built from BaseHttpApi.apiUrl, a shared schedule cache, and shared date and number
 * formats. The label and message helpers read Android resources, so they need a live Context.
 * registerMessages fills ErrorMessages for codes 200, 500 and 502 only when it is called. Every
 * member is static, so the flags and ScheduleCache state are shared across the whole process.
 */
package net.quanotec.app.yodoosaas.constant;

import android.content.Context;
import android.util.SparseArray;

import com.yodoo.fkb.brcc.android.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.entity.Schedule;

/**
 * 公共项目配置
 */
public class CommonConfig {
    public static boolean initialized = false;

    /** 平台类型 */
    public enum PlatformType {
        SAASFKB(0),
        NEUCLOUD(1),
        RICH(2),
        OTHER(3);

        private int value;

        private PlatformType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /** 消息类型 */
    public enum MessageType {
        TEXT(0),
        VOICE(1),
        VIDEO(2),
        LOCATION(3),
        PICTURE(4),
        FILE(5),
        INDIANA(6),
        AFFAIRS(7);

        private int value;

        private MessageType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /** 消息提醒类型 */
    public enum RemindType {
        /** 不提醒 */
        NONE(0),
        /** 提前5分钟提醒 */
        FIVE_MINUTES(1),
        /** 提前10分钟提醒 */
        TEN_MINUTES(2),
        /** 提前30分钟提醒 */
        HALF_HOUR(3),
        /** 提前一小时提醒 */
        ONE_HOUR(4),
        /** 提前两小时提醒 */
        TWO_HOUR(5),
        /** 提前1天提醒 */
        ONE_DAY(6);

        private int value;

        private RemindType(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Visibility {
        NOT_PUBLIC(0),
        ALL_WORKMATES(1),
        ASSIGNER(2);

        private int value;

        Visibility(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes start at 1, so getValue and ordinal() differ by one: NEVER has ordinal 0 but value 1.
     */
    public enum RepeatEndType {
        NEVER(1),
        COUNT(2),
        DATE(3);

        private int value;

        private RepeatEndType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A_DAY is 1 through A_YEAR 4, each one higher than its ordinal().
     */
    public enum RepeatUnit {
        A_DAY(1),
        A_WEEK(2),
        A_MONTH(3),
        A_YEAR(4);

        private int value;

        private RepeatUnit(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RepeatFlag {
        NOT_REPEAT(0),
        REPEAT(1);

        private int value;

        private RepeatFlag(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AllDayFlag {
        NOT_ALL_DAY(0),
        ALL_DAY(1);

        private int value;

        private AllDayFlag(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * There is no 0 code here: CONFIRM is 1 and CONFLICT is 2.
     */
    public enum ConflictState {
        CONFIRM(1),
        CONFLICT(2);

        private int value;

        private ConflictState(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /** 角色类型 */
    public static final class RoleLabels {
        public static final SparseArray<String> roleNames = new SparseArray<String>();

        /**
         * Maps 1 to the admin label and 2 to the super-manager label. Every other code, including
         * 0 or negative values, gets the personnel label. The text is read from the Context's
         * resources, so it follows the device language.
         */
        public static String getRoleName(Context context, int roleCode) {
            int resId;
            switch (roleCode){
                case 1:
                    resId = R.string.sign_admin;
                    break;
                case 2:
                    resId = R.string.label_supper_manager;
                    break;
                default:
                    resId = R.string.label_personnel;
                    break;
            }

            return context.getResources().getString(resId);
        }
    }

    public static class ReadedLabels {
        /**
         * States 0 and 1 both give an empty label. Any other value, such as 2 or -1, gives the
         * read label from resources.
         */
        public static String getLabel(Context context, int state) {
            String lable;
            switch (state){
                case 0:
                    lable = "";
                    break;
                case 1:
                    lable = "";
                    break;
                default:
                    lable = context.getResources().getString(R.string.lable_readed);
                    break;
            }

            return lable;
        }
    }

    private static String getString2(Context context, int res) {
        return context.getResources().getString(res);
    }

    /**
     * 接口地址
     */
    public interface ApiUrls {
        /**
         * Each URL is concatenated once, when ApiUrls is first initialized, so it keeps whatever
         * apiUrl held at that moment.
         */
        public static final String tokenUrl = BaseHttpApi.apiUrl + "/token";

        public static final String checkMobilesUrl = BaseHttpApi.apiUrl + "/registers/checkMobiles";

        public static final String usersUrl = BaseHttpApi.apiUrl + "/registers/users";

        public static final String updatePasswordUrl = BaseHttpApi.apiUrl + "registers/updatePassword";

        public static final String registOrganisationUrl = BaseHttpApi.apiUrl + "/registers/registOrganisation";

        public static final String userRegistOrganisationUrl = BaseHttpApi.apiUrl + "/registers/userRegistOrganisation";
    }

    /** 日程缓存 */
    public static class ScheduleCache {
        /**
         * Both are nested String-keyed maps ending in Schedule lists. The outer maps are
         * ConcurrentHashMaps, which reject null keys and values with a NullPointerException.
         */
        public static final Map<String, Map<String, List<Schedule>>> cachedSchedules = new ConcurrentHashMap<String, Map<String, List<Schedule>>>();
        public static final Map<String, Map<String, List<Schedule>>> pendingSchedules = new ConcurrentHashMap<String, Map<String, List<Schedule>>>();

        /**
         * loaded starts as false and cacheKey as null until some caller assigns them.
         */
        public static boolean loaded;
        public static String cacheKey;
    }

    public static class CategoryStyles {
        public static final int[] indexes = new int[]{0x3F, 0x1F, 0x4F, 0x2F, 0x5F, 0xEF, 0x6F, 0xBF, 0xDF, 0x0F};

        public static int getCategoryIcon(int type) {
            // 1 gives the daily icon and 2 the weekly one. Any other value, such as 0 or 3, gives
            // the monthly one.
            return type == 1 ? R.drawable.draw_cate_daily : type == 2 ? R.drawable.draw_cate_weekly : R.drawable.draw_cate_monthly;
        }

        /**
         * Uses the same three-way choice as getCategoryIcon, so the icon and title stay paired for
         * any type.
         */
        public static String getCategoryTitle(Context context, int type) {
            return context.getString(type == 1 ? R.string.title_so_daily : type == 2 ? R.string.title_so_weekly : R.string.title_so_monthly);
        }
    }

    public static final class ResponseMessages {
        /**
         * Each call overwrites the entries for 200, 500 and 502. The first two use strings read
         * through getString2, and 502 gets an empty message.
         */
        public static void registerMessages(Context context) {
            ErrorMessages.put(200, getString2(context, R.string.label_success));
            ErrorMessages.put(500, getString2(context, R.string.label_sys_error));
            ErrorMessages.put(502, "");
        }
    }

    /**
     * The patterns and the default locale are captured when CommonConfig loads. shortMinuteFormat
     * keeps only a two-digit year.
     */
    public static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat shortMinuteFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Groups thousands and always prints two decimals: 1234.5 gives 1,234.50 and 0 gives 0.00. The
     * default HALF_EVEN rounding turns 0.125 into 0.12, and the separators come from the default
     * locale.
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("#,##0.00");
}
