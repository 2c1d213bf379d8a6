/*
 * Static helpers for the app's screens: network and foreground checks, runtime permission
 * requests, status bar and list sizing, clickable text spans, launching other apps, interface
 * language, date arithmetic and parsing, sorting of WilddogResult lists, and string checks.
 * Nothing is stored between calls. Permission requests and the file picker finish asynchronously,
 * and their results come back to the calling Activity under the request code given. Date helpers
 * use the device's default calendar, time zone and locale. Several groups end in small text checks
 * used for input validation and display.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.entity.WilddogResult;

/**
 * 网络、权限、系统界面、语言、日期和文本的常用工具。
 * Several callers name the same helper differently; those names are kept as one-line
 * delegates to a single implementation.
 */
public class NetworkUtil {

    /**
     * This is 86,400,000 ms. daysBetween divides midnight-to-midnight differences by it.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 文件选择的请求码，结果由 AppUtils.handleActivityResult 的 47 分支处理 */
    static final int REQUEST_PICK_FILE = 47;

    /** 附件地址不是完整地址时，以服务器的文件目录补全 */
    private static final String FILE_PATH = "/files/";

    /** 语言设置的存储位置，与 PreferenceHelper 中的 language_type 相同 */
    private static final String LANGUAGE_KEY = "language_type";

    /* ==================== 网络 ==================== */

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network info when no default network exists, for example in airplane
        // mode. isConnected is false while a connection is still being set up.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 本应用的进程当前是否处于前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // The list is null when the system returns no processes. Only the process named exactly
        // like the package is checked.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                // Importance must be exactly FOREGROUND. A process that is only visible, behind a
                // dialog from another app, counts as background.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /* ==================== 权限 ==================== */

    /**
     * 全部权限已授予时返回 true；否则向用户申请未授予的权限（结果回到 activity 的
     * onRequestPermissionsResult，带 requestCode）并返回 false。
     */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        // Only permissions not yet granted are requested. With CAMERA granted and RECORD_AUDIO
        // not, the dialog asks for RECORD_AUDIO alone.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array counts as all granted and asks for nothing.
        if (missing.isEmpty()) {
            return true;
        }
        // False means "not yet", not "denied". The caller has to wait for
        // onRequestPermissionsResult and check the results there with isAllGranted.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    public static boolean requestPermission(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermissions(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean checkAndRequestPermissions(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermissionIfNeeded(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    /**
     * 只检查不申请
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Returns at the first denied permission. An empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果是否全部授予；空结果（申请被打断）算作未授予
     */
    public static boolean isAllGranted(int[] grantResults) {
        // A null array is treated like an empty one.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    /* ==================== 系统版本与界面 ==================== */

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAboveLollipop() {
        return isLollipopOrLater();
    }

    /** 4.4 起状态栏可以透明，页面可以画到状态栏下面 */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isImmersiveSupported() {
        return isKitKat();
    }

    public static boolean isImmersiveEnabled() {
        return isKitKat();
    }

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The dimension is looked up by name in the platform's own resources. An id of 0 means the
        // system has no such resource, so the height is 0 and callers add no offset.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 设置 fragment 所在窗口的状态栏颜色；lightBar 为 true 时状态栏用深色图标（6.0 起）
     */
    public static void setStatusBarColor(Fragment fragment, int colorRes, boolean lightBar) {
        Activity activity = fragment.getActivity();
        // Window.setStatusBarColor exists only from 5.0. A fragment with no activity is also
        // skipped.
        if (activity == null || !isLollipopOrLater()) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The current flags are read first, and only the light-status-bar bit is changed.
            // Other system UI flags, such as fullscreen, are kept.
            int flags = decor.getSystemUiVisibility();
            if (lightBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 屏幕宽度小于 360dp 时算小屏
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density. 720 px at density 2.0, or 1080 px at 3.0,
        // gives exactly 360 dp and is not small.
        return dm.widthPixels / dm.density < 360;
    }

    /**
     * 按内容计算 ListView 的高度，使其在滚动布局中完整显示
     */
    public static void setListViewHeight(Context context, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The list's own width is used once it has been laid out, otherwise the screen width.
        // AT_MOST lets items wrap within it, and the UNSPECIFIED height below lets each item
        // report its full height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int total = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // With no convertView, every row is built fresh, so the work grows with the item
            // count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Example: 3 rows of 100 px, 2 px dividers and 10 px top
        // and bottom padding give 300 + 4 + 20 = 324.
        params.height = total + listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * 按内容和列数计算 GridView 的高度，使其在滚动布局中完整显示
     */
    public static void setGridViewHeight(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || numColumns <= 0) {
            return;
        }
        int count = adapter.getCount();
        // This is ceiling division: 7 items in 3 columns need (7 + 2) / 3 = 3 rows. An empty
        // adapter gives 0 rows, so only the padding remains.
        int rows = (count + numColumns - 1) / numColumns;
        int rowHeight = 0;
        if (count > 0) {
            // Only the first item is measured, and every row is taken to be that tall.
            View item = adapter.getView(0, null, gridView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rowHeight = item.getMeasuredHeight();
        }
        // getVerticalSpacing exists only from API 16, so earlier systems count no spacing.
        int spacing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? gridView.getVerticalSpacing() : 0;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Example: 3 rows of 120 px with 8 px spacing and no padding give 360 + 16 = 376.
        params.height = rows * rowHeight + Math.max(rows - 1, 0) * spacing
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    /**
     * 展开时箭头转到 180 度，收起时转回 0 度
     */
    public static void rotateArrow(Context context, ImageView arrow, boolean expand) {
        // The target is an absolute angle, so calling twice with the same flag does not spin the
        // arrow further.
        arrow.animate().rotation(expand ? 180f : 0f)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    /**
     * 限制输入框的小数位数，例如 digits 为 1 时只能输入 "7.5"，不能输入 "7.55"
     */
    public static void setDecimalLimit(EditText editText, final int digits) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // This builds the text as it would read after the edit, replacing dest's
                // dstart..dend with the incoming source.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                // Returning "" rejects the edit, and null accepts it unchanged. With digits 2,
                // typing 5 after "12.34" gives "12.345": 3 characters follow the first dot, so it
                // is rejected. Every character after the first dot counts, including a second dot.
                if (dot >= 0 && result.length() - dot - 1 > digits) {
                    return "";
                }
                return null;
            }
        };
        // The filter is appended to the existing ones, so a length limit already set stays.
        // Calling twice adds two filters, and the stricter one wins.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    public static void limitDecimal(EditText editText, int digits) {
        setDecimalLimit(editText, digits);
    }

    /* ==================== 可点击文字 ==================== */

    /**
     * text 中 start 到 end 的部分着色并可点击，点击时交给 listener，view 为所在的 TextView
     */
    public static SpannableString buildClickableSpan(String text, final View.OnClickListener listener,
                                                     final int color, int start, int end) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The span forwards the TextView that was touched. A null listener makes the click
                // do nothing.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span is drawn in the given color with no underline, unlike the default link
                // style.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 显示 "label + value"，value 着色并可点击，点击时以 textView 调用 listener.onClick
     */
    public static void setupContactLink(String label, String value, View.OnClickListener listener,
                                        int color, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty label or value is skipped. When both are empty, the view is set to empty text.
        if (!TextUtils.isEmpty(label)) {
            builder.append(label);
        }
        if (!TextUtils.isEmpty(value)) {
            builder.append(buildClickableSpan(value, listener, color, 0, value.length()));
        }
        textView.setText(builder);
        // ClickableSpan receives touches only with LinkMovementMethod. The transparent highlight
        // removes the colored flash on press.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static void setPostText(String label, String value, View.OnClickListener listener,
                                   int color, TextView textView) {
        setupContactLink(label, value, listener, color, textView);
    }

    public static void setLabelText(String label, String value, View.OnClickListener listener,
                                    int color, TextView textView) {
        setupContactLink(label, value, listener, color, textView);
    }

    public static void showResendPrompt(String prompt, String resend, View.OnClickListener listener,
                                        int color, TextView textView) {
        setupContactLink(prompt, resend, listener, color, textView);
    }

    /* ==================== 外部应用 ==================== */

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip replaces whatever the clipboard held. Its label is left null.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 拨打电话；没有拨号权限时先申请，申请结果以 requestCode 回到 activity
     */
    public static void callPhone(String phone, Activity activity, int requestCode) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // The number is dialed only when the permission is already held. Otherwise the request is
        // sent and nothing is dialed; the caller has to call again after the grant. ACTION_CALL
        // places the call directly, without the dialer's confirmation.
        if (checkPermissions(activity, requestCode, new String[]{android.Manifest.permission.CALL_PHONE})) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void sendEmail(Context context, String[] addresses) {
        // A mailto: SENDTO intent resolves only to mail apps. The resolve check skips the launch
        // when none is installed, instead of throwing ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 打开微信，未安装时不做任何事
     */
    public static void openWechat(Context context) {
        // The launch intent is null when the package is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openWeChat(Context context) {
        openWechat(context);
    }

    /**
     * 在应用市场打开 packageName 的详情页；marketPackage 已安装时优先用它打开
     */
    public static void openMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is pinned to marketPackage only when that app is installed. Otherwise any app
        // that handles market: links may answer.
        if (!TextUtils.isEmpty(marketPackage)
                && context.getPackageManager().getLaunchIntentForPackage(marketPackage) != null) {
            intent.setPackage(marketPackage);
        }
        context.startActivity(intent);
    }

    public static void openAppMarket(Context context, String packageName, String marketPackage) {
        openMarket(context, packageName, marketPackage);
    }

    /**
     * 选择一个文件上传，结果以请求码 47 回到 activity
     */
    public static void openFilePicker(Activity activity) {
        // Any MIME type is allowed, and CATEGORY_OPENABLE limits the choice to items that can be
        // opened as streams.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    public static void openPermissionSettings(Activity activity) {
        openFilePicker(activity);
    }

    /* ==================== 语言 ==================== */

    /**
     * 按语言设置更新资源的语言：0 跟随系统，1 中文，2 英文
     */
    public static void applyLanguage(Context context, int languageType) {
        Locale locale;
        // 1 gives simplified Chinese, 2 gives English. Any other value, including 0, takes the
        // system locale from Resources.getSystem, which is not affected by the app's own override.
        if (languageType == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageType == 2) {
            locale = Locale.ENGLISH;
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(context, locale);
        // The application context is updated too, so resources read through it use the same
        // language. This is skipped when it is the same object as context.
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateLocale(app, locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // This changes the Configuration object the resources return and then pushes it back with
        // updateConfiguration.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void setLanguage(Context context, int languageType) {
        applyLanguage(context, languageType);
    }

    public static void updateLanguage(Context context, int languageType) {
        applyLanguage(context, languageType);
    }

    /**
     * 当前资源语言是否为英文
     */
    @SuppressWarnings("deprecation")
    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language part is compared, so both en_US and en_GB count as English.
        return locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }

    /*
     * The callers below choose, by these names, the text meant for the English interface: a
     * city's tempName (its name is the Chinese one, searched by pinyin), a message's contentTemp,
     * "03.05" dates in place of "03月05日", and no red marks inside Chinese prompts.
     */

    public static boolean isOnline(Context context) {
        return isEnglish(context);
    }

    public static boolean isChinese(Context context) {
        return isEnglish(context);
    }

    public static boolean isChineseLocale(Context context) {
        return isEnglish(context);
    }

    public static boolean useTempName(Context context) {
        return isEnglish(context);
    }

    public static boolean isTempNameEnabled(Context context) {
        return isEnglish(context);
    }

    public static boolean shouldShowTempName(Context context) {
        return isEnglish(context);
    }

    public static boolean useTempContent(Context context) {
        return isEnglish(context);
    }

    /* ==================== 日期 ==================== */

    /**
     * 当天零点的毫秒数
     */
    public static long toDayMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Midnight here is in the device's default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 两个日期之间的天数，首尾两天都算，例如 3 月 1 日到 3 月 3 日为 3 天
     */
    public static int daysBetween(Date start, Date end) {
        // The result is rounded, not truncated, because a day that crosses a clock change lasts 23
        // or 25 hours: 23 / 24 = 0.958 rounds to 1. Then 1 is added so both ends count. The same
        // day gives 1, and an end before the start gives 0 or less.
        long days = Math.round((toDayMillis(end.getTime()) - toDayMillis(start.getTime())) / (double) DAY_MILLIS);
        return (int) days + 1;
    }

    public static int getDaysBetween(Date start, Date end) {
        return daysBetween(start, end);
    }

    /**
     * 两个日期之间的月数，首尾两月都算，例如 1 月到 3 月为 3 个月
     */
    public static int monthsBetween(Date start, Date end) {
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        // Only year and month matter, not the day. November of one year to February of the next
        // gives 12 + (1 - 10) + 1 = 4.
        return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12
                + e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
    }

    /**
     * 两个时间之间的分钟数，end 在 start 之前时为负数
     */
    public static long minutesBetween(Date start, Date end) {
        // Integer division truncates toward zero: 90 seconds gives 1, and minus 90 seconds gives
        // -1.
        return (end.getTime() - start.getTime()) / (60 * 1000);
    }

    /**
     * 两个时间之间的小时数，保留一位小数，例如 9:00 到 17:30 为 8.5
     */
    public static double getHoursBetween(Date start, Date end) {
        double hours = (end.getTime() - start.getTime()) / (60 * 60 * 1000.0);
        // This rounds to one decimal: 8 h 20 min is 8.333, times 10 is 83.33, rounded is 83, which
        // gives 8.3.
        return Math.round(hours * 10) / 10.0;
    }

    /**
     * end 在 start 之后为正数，相同为 0，end 在 start 之前为负数
     */
    public static int compareTime(Date start, Date end) {
        long diff = end.getTime() - start.getTime();
        // Only the sign of the difference is returned, which also avoids narrowing a long
        // difference to an int.
        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"，也接受毫秒数；无法解析时返回 null
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = text.trim();
        // Ten or more digits are read as milliseconds since the epoch. A value too long for a long
        // throws NumberFormatException.
        if (value.matches("\\d{10,}")) {
            return new Date(Long.parseLong(value));
        }
        // The longest pattern is tried first because parse accepts a prefix. "yyyy-MM-dd" tried
        // first would succeed on a full timestamp and drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }

    public static Date parseDateTime(String text) {
        return parseDate(text);
    }

    /* ==================== 排序 ==================== */

    private static long sendTime(WilddogResult result) {
        // An unparseable or empty send date counts as 0, so such entries sort as the oldest.
        Date date = parseDate(result.getSendDate());
        return date == null ? 0 : date.getTime();
    }

    /**
     * 按发送时间排序，最新的在前
     */
    public static void sortResultsDesc(List<WilddogResult> results) {
        Collections.sort(results, new Comparator<WilddogResult>() {
            @Override
            public int compare(WilddogResult a, WilddogResult b) {
                long ta = sendTime(a);
                long tb = sendTime(b);
                // The values are compared rather than subtracted, because a long difference cast
                // to int could flip sign. Collections.sort is stable, so entries with equal times
                // keep their order.
                return ta < tb ? 1 : ta > tb ? -1 : 0;
            }
        });
    }

    /**
     * 按发送时间排序，最早的在前
     */
    public static void sortResultsAsc(List<WilddogResult> results) {
        Collections.sort(results, new Comparator<WilddogResult>() {
            @Override
            public int compare(WilddogResult a, WilddogResult b) {
                long ta = sendTime(a);
                long tb = sendTime(b);
                return ta < tb ? -1 : ta > tb ? 1 : 0;
            }
        });
    }

    public static void sortDescending(List<WilddogResult> results) {
        sortResultsDesc(results);
    }

    public static void sortAscending(List<WilddogResult> results) {
        sortResultsAsc(results);
    }

    /* ==================== 文本 ==================== */

    /**
     * 用逗号连接，例如 ["chat12", "chat15"] 得到 "chat12,chat15"；空列表得到 ""
     */
    public static String join(List<String> items) {
        // A null list gives "", the same as an empty one.
        return items == null ? "" : TextUtils.join(",", items);
    }

    public static String joinList(List<String> items) {
        return join(items);
    }

    /**
     * 附件的地址：已是完整地址或本地路径时原样返回，否则是服务器上的文件名
     */
    public static String getFileUrl(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return cid;
        }
        String value = cid.trim();
        // Anything containing "://", or starting with "/", is returned trimmed as is. A bare name
        // gets the server address and FILE_PATH in front. Null or empty input is returned
        // unchanged.
        if (value.contains("://") || value.startsWith("/")) {
            return value;
        }
        return CredentialUtil.Server.getServerUrl() + FILE_PATH + value;
    }

    public static String buildFileUrl(String cid) {
        return getFileUrl(cid);
    }

    public static String toUrl(String cid) {
        return getFileUrl(cid);
    }

    /**
     * 发票金额的显示文字：去掉首尾空白，空值为 ""
     */
    public static String getDisplayName(Context context, String value) {
        // Null becomes "", and any other value is only trimmed.
        return value == null ? "" : value.trim();
    }

    /**
     * 用于比较公司名：去掉空白，全角括号换成半角，忽略大小写
     */
    public static String normalize(String name) {
        if (name == null) {
            return "";
        }
        // Example: "ABC （Shanghai） Co" becomes "abc(shanghai)co". Lowercasing uses the default
        // locale.
        return name.replaceAll("\\s+", "").replace('（', '(').replace('）', ')')
                .toLowerCase(Locale.getDefault());
    }

    /**
     * 手机号中间四位打码，例如 13812345678 显示为 138****5678
     */
    public static String maskMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        // Values shorter than 8 characters are returned unchanged. From 8 up, the first 3 and last
        // 4 are kept and the middle becomes exactly four stars, so an 8-character value hides 1
        // character behind four stars.
        if (mobile.length() < 8) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static boolean isCjk(char c) {
        // This covers the basic CJK block U+4E00 to U+9FA5 only. Extension blocks and full-width
        // punctuation do not count.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /**
     * 姓名只能由汉字、字母和数字组成
     */
    public static boolean isValidName(String name) {
        // Spaces and any punctuation make the name invalid, and so does empty text.
        return !TextUtils.isEmpty(name) && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    }

    /**
     * 公司名只能由汉字、字母、数字和括号组成
     */
    public static boolean isValidOrgName(String name) {
        // Both half-width and full-width parentheses are accepted.
        return !TextUtils.isEmpty(name) && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9()（）]+");
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isCjk(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChineseOnly(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isCjk(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final String ALLOWED_PUNCTUATION = ",.;:?!'\"()-_/@#%&+=*~，。；：？！、“”‘’（）《》【】…—·";

    /**
     * 是否含有特殊字符：表情等补充平面字符、控制字符，以及文字、数字、空白和常用标点以外的符号
     */
    public static boolean containsSpecialChars(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate, that is any character outside the Basic Multilingual Plane such as
            // most emoji, counts as special.
            if (Character.isSurrogate(c)) {
                return true;
            }
            // Letters of any script, digits and whitespace pass. Every other character must appear
            // in ALLOWED_PUNCTUATION.
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                continue;
            }
            if (ALLOWED_PUNCTUATION.indexOf(c) < 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSpecialCharacters(String text) {
        return containsSpecialChars(text);
    }

    public static boolean hasSpecialChars(String text) {
        return containsSpecialChars(text);
    }

    /**
     * 取出 html 中所有 img 标签的 src
     */
    public static List<String> parseImages(String html) {
        List<String> images = new ArrayList<String>();
        if (TextUtils.isEmpty(html)) {
            return images;
        }
        Matcher img = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        // The src value runs up to the next quote, whitespace or '>', whether the value is quoted
        // or not. Only the first match in a tag is kept, and tags without src add nothing.
        Pattern src = Pattern.compile("src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
        while (img.find()) {
            Matcher m = src.matcher(img.group());
            if (m.find()) {
                images.add(m.group(1));
            }
        }
        return images;
    }

    /**
     * SHA-1 摘要，小写十六进制
     */
    public static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Each byte is masked to 0-255 and written as two hex digits, giving 40 characters. A
            // null text throws inside the try, so the method returns null.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ==================== 设备与图片 ==================== */

    /**
     * 当前设备的信息，用于保存登录设备
     */
    public static Device getDeviceInfo(Context context) {
        Device device = new Device();
        device.setDeviceName(Build.MODEL);
        // The version text is "Android " followed by the release string, for example "Android 9".
        device.setSystemVersion("Android " + Build.VERSION.RELEASE);
        return device;
    }

    /**
     * 拍照得到的图片按其 EXIF 方向转正后写回原文件
     */
    public static void processCapturedImage(String path) {
        int degree = ImageUtils2.readExifRotation(path);
        // A picture with no recorded rotation is left untouched.
        if (degree == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Bitmap rotated = ImageUtils2.rotateBitmap(bitmap, degree);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The picture is re-encoded as JPEG at quality 90 over the original. The new file
            // carries no EXIF orientation, so viewers do not rotate it a second time.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when compress fails, and a failure while closing is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
