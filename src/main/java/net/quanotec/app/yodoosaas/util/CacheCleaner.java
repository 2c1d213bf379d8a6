/*
 * Clears the app's cache directories and Universal Image Loader's caches, and also offers file
 * helpers for attachments: target file creation, copying, remote size lookup and type icons.
 * getCacheDirs is shared with FileSizeUtils, so the size shown and the space cleaned cover the
 * same directories. UriPathResolver maps a picker's Uri to a filesystem path by scheme and
 * document provider.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存清理，以及附件的下载、复制、大小和类型图标
 */
public class CacheCleaner {

    /**
     * 应用的缓存目录：内部缓存和存储卡上的缓存
     */
    static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<File>();
        // The internal cache is always included; the external one is added only when a card is
        // present and the directory is available.
        dirs.add(context.getCacheDir());
        if (PhoneUtils.hasSdcard()) {
            File external = context.getExternalCacheDir();
            if (external != null) {
                dirs.add(external);
            }
        }
        return dirs;
    }

    /**
     * 清空缓存目录和图片缓存，全部删除成功时返回 true
     */
    public static boolean cleanCaches(Context context) {
        boolean success = true;
        for (File dir : getCacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The non-short-circuit &= keeps deleting every child after a failure and
                    // still reports false at the end.
                    success &= delete(child);
                }
            }
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader's clear calls need a configuration, so an uninitialized loader is skipped.
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        return success;
    }

    public static boolean clearCache(Context context) {
        return cleanCaches(context);
    }

    /**
     * Deletes depth first; child results are ignored because a leftover child makes the parent's
     * own delete fail, which is what gets reported.
     */
    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // A file already gone counts as success, so a file removed by someone else does not turn
        // the result false.
        return file.delete() || !file.exists();
    }

    /**
     * 下载保存的目标文件，目录不存在时创建
     */
    public static File getDownloadFile(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // file fails later and copyFile returns false.
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * 把 source 复制为 dir 下的 fileName，成功时返回 true
     */
    public static boolean copyFile(File source, String dir, String fileName) {
        if (source == null || !source.exists()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream truncates an existing target, so a file with the same name is
            // overwritten.
            out = new FileOutputStream(getDownloadFile(dir, fileName));
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike; close skips nulls, so a failed open of the output
            // still closes the input.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 远程文件的字节数（取自响应的 Content-Length），取不到时为 -1。会访问网络，不能在主线程调用。
     */
    public static long getRemoteFileSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A HEAD request gets headers only, so the body is not downloaded.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any non-2xx status gives -1, e.g. 404 / 100 = 4.
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            // getContentLength itself yields -1 when the server sends no length header.
            return connection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static long getSize(String url) {
        // Alias of getRemoteFileSize, with the same network and threading rules.
        return getRemoteFileSize(url);
    }

    /**
     * 按扩展名选择文件类型图标
     */
    public static int getFileIconRes(String fileName) {
        // The extension is lowercase, so "Report.DOCX" maps to the Word icon.
        String extension = FileNameUtils.getExtension(fileName);
        if ("doc".equals(extension) || "docx".equals(extension)) {
            return R.drawable.file_type_word;
        } else if ("xls".equals(extension) || "xlsx".equals(extension)) {
            return R.drawable.file_type_excel;
        } else if ("ppt".equals(extension) || "pptx".equals(extension)) {
            return R.drawable.file_type_ppt;
        } else if ("pdf".equals(extension)) {
            return R.drawable.file_type_pdf;
        } else if ("txt".equals(extension)) {
            return R.drawable.file_type_txt;
        } else if ("zip".equals(extension) || "rar".equals(extension) || "7z".equals(extension)) {
            return R.drawable.file_type_zip;
        } else if (FileNameUtils.isImage(fileName)) {
            return R.drawable.file_type_image;
        }
        return R.drawable.file_type_other;
    }

    /**
     * 把选择文件返回的 Uri 转为本地文件路径
     */
    public static class UriPathResolver {

        /**
         * file 地址直接取路径；content 地址从媒体库或文档提供者查出路径；查不到时返回 null
         */
        public static String resolvePath(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            // A file Uri already carries the path.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            // Document Uris exist from KitKat on; their ids encode the file differently per
            // provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // An id such as "primary:DCIM/a.jpg" becomes the external storage root plus
                    // "/DCIM/a.jpg"; other volumes reach the null at the end of this branch.
                    String[] split = docId.split(":");
                    if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A "raw:" id already holds the path after its four-character prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        return queryData(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    Uri contentUri;
                    // An id such as "image:42" selects the images table and looks up row 42.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // An id without a colon queries with an empty id, which matches no row.
                    return queryData(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Other content Uris are queried directly for their data column.
                return queryData(context, uri, null, null);
            }
            return null;
        }

        public static String getPath(Context context, Uri uri) {
            return resolvePath(context, uri);
        }

        private static String queryData(Context context, Uri uri, String selection, String[] args) {
            Cursor cursor = null;
            try {
                // Asks only for the data column, which holds the file path.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = index >= 0 ? cursor.getString(index) : null;
                    // An empty stored path is treated like a missing one.
                    return TextUtils.isEmpty(path) ? null : path;
                }
            } catch (Exception e) {
                // Query failures, such as a provider refusing access, are logged and end in null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }
}
