/*
 * Measures files, directories and the app cache in bytes and turns byte counts into unit values or
 * short labels. getCacheSize walks the same directories CacheCleaner empties.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件和缓存的大小
 */
public class FileSizeUtils {

    /** 单位：1 字节，2 KB，3 MB，4 GB */
    public static final int SIZE_TYPE_B = 1;
    public static final int SIZE_TYPE_KB = 2;
    public static final int SIZE_TYPE_MB = 3;
    public static final int SIZE_TYPE_GB = 4;

    /**
     * 文件或目录（含其中全部文件）的字节数，不存在时为 0
     */
    public static long getFileSize(File file) {
        // Null or missing files count as 0 so callers can sum without checks.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles is null when the directory cannot be read; such a directory adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 以指定单位表示的大小，例如 sizeType 为 3 时 1572864 字节得到 1.5
     */
    public static double getFileSize(String path, int sizeType) {
        long bytes = getFileSize(new File(path));
        switch (sizeType) {
            case SIZE_TYPE_KB:
                return bytes / 1024.0;
            case SIZE_TYPE_MB:
                return bytes / (1024.0 * 1024);
            case SIZE_TYPE_GB:
                return bytes / (1024.0 * 1024 * 1024);
            // Any sizeType other than 2 to 4, including SIZE_TYPE_B, returns the plain byte count.
            default:
                return bytes;
        }
    }

    /**
     * 应用缓存（CacheCleaner 清理的那些目录）的字节数
     */
    public static long getCacheSize(Context context) {
        long size = 0;
        for (File dir : CacheCleaner.getCacheDirs(context)) {
            size += getFileSize(dir);
        }
        return size;
    }

    /**
     * 可读的大小，例如 0 得到 "0B"，1536 得到 "1.50KB"，1572864 得到 "1.50MB"
     */
    public static String formatSize(long bytes) {
        // The "#.00" pattern always prints two decimals, e.g. 1048576 bytes gives "1.00MB".
        DecimalFormat format = new DecimalFormat("#.00");
        if (bytes <= 0) {
            return "0B";
        } else if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        } else {
            return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    public static String formatFileSize(long bytes) {
        // Alias of formatSize.
        return formatSize(bytes);
    }
}
