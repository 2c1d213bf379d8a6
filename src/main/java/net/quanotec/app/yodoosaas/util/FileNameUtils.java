/*
 * Derives a file name, a lowercase extension and an image check from a URL or path by plain string
 * handling, with no filesystem access.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 由文件地址得到文件名和文件类型
 */
public class FileNameUtils {

    /**
     * Lowercase only; isImage compares against getExtension, which always lowercases.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * 地址的最后一段，去掉查询参数，例如 "http://host/a/b.pdf?x=1" 得到 "b.pdf"
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null and "" are returned unchanged, so callers can get null back.
            return url;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            // The query is cut before the fragment, so "a.pdf?x#y" and "a.pdf#y" both give
            // "a.pdf".
            path = path.substring(0, query);
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        // With no slash lastIndexOf gives -1, so the whole string is the name; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名（小写，不含点），没有扩展名时为 ""
     */
    public static String getExtension(String url) {
        String name = getFileName(url);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, e.g. "a.tar.gz" gives "gz" and "a." gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 按扩展名判断是否为图片
     */
    public static boolean isImage(String url) {
        String extension = getExtension(url);
        // Exact match, so "JPG" matches after lowercasing but "jpg2" does not.
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String url) {
        // Alias of isImage.
        return isImage(url);
    }
}
