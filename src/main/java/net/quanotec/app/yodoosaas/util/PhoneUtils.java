/*
 * Static helpers that check phone and email formats on trimmed input, build paths on external
 * storage under the app folder, and read the app's own manifest meta-data and version. Many public
 * methods are aliases that delegate to one base method, so a change there reaches all of them.
 * Every path builds on getSdCardPath, and both version methods share packageInfo, which gives null
 * when the lookup fails.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 手机号、邮箱校验，存储卡目录，以及应用自身的信息
 */
public class PhoneUtils {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** 应用在存储卡上的根目录名 */
    private static final String APP_DIR = "Yodoo";

    /* ==================== 校验 ==================== */

    public static boolean isValidPhone(String phone) {
        // Null and empty input give false before trim is reached. Surrounding spaces are ignored,
        // so " 13800138000 " passes, while "12800138000" fails on its second digit.
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isValidMobile(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /* ==================== 存储卡 ==================== */

    public static boolean hasSdcard() {
        // True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and so gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardMounted() {
        return hasSdcard();
    }

    public static boolean isSdcardAvailable() {
        return hasSdcard();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcardPath() {
        return getSdCardPath();
    }

    /**
     * 应用在存储卡上的根目录，例如 /sdcard/Yodoo
     */
    public static String getAppRootPath() {
        // Plain string join; unlike getImageDir, no directory is created here.
        return getSdCardPath() + "/" + APP_DIR;
    }

    public static String getRootDir() {
        return getAppRootPath();
    }

    public static String getFileRootPath() {
        return getAppRootPath();
    }

    public static String getPictureRootPath() {
        return getAppRootPath();
    }

    /**
     * 拍照图片的保存目录，不存在时创建
     */
    public static String getImageDir() {
        // mkdirs also creates a missing Yodoo folder on the way down to images.
        File dir = new File(getAppRootPath(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /* ==================== 应用信息 ==================== */

    /**
     * 读取 AndroidManifest 中 application 的 meta-data；没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // String.valueOf turns numeric or boolean meta-data into text, so an integer 5 becomes
            // "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra details; versionCode and versionName are filled anyway.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 signals that the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本信息，例如 "1.2.0(12)"
     */
    public static String getAppInfo(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName + "(" + info.versionCode + ")";
    }
}
