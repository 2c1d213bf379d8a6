/*
 * Shows a swipeable list of image paths with a "(n/total)" label for the current page. The paths
 * come either from a custom-scheme URI carrying a JSON PATHS query or from the intent bundle. The
 * imagePaths list is shared state: the adapter pages through it, the delete button removes from
 * it, and onBackPressed returns it as the activity result so the caller sees deletions.
 * Downloading asks for storage permission, then derives a file name and a URL from the current
 * path and checks that the name stays inside downloadDir. It then fetches the file asynchronously,
 * copies it there and triggers a media scan.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.apache.http.Header;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.b_2;

/**
 * 图片浏览器
 */
public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * 本应用图片下载路径
     */
    public static final String downloadDir = PhoneUtils.getSdCardPath() + "/YodooImages";
    @ViewInject(R.id.vp_image)
    private GalleryViewPager viewPager;
    @ViewInject(R.id.tv_position)
    private TextView positionText;
    @ViewInject(R.id.ib_delete)
    private ImageButton deleteButton;

    /**
     * Backing list for the pager, index-aligned with pager positions, so every removal is followed
     * by a new adapter and a fresh current item.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * File name chosen in downloadCurrentImage and read later by the download callback, so a second
     * download started before the first finishes overwrites it.
     */
    private String pendingFileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        String[] paths;
        int currentPosition;
        boolean isDeleted;
        String scheme;
        Uri data = getIntent().getData();
        String imagePreviewScheme = getString(R.string.lable_image_preview_scheme);
        // 如果是通过Scheme表示方式调用页面
        if (data != null && (scheme = data.getScheme()) != null && scheme.equals(imagePreviewScheme)) {
            // Scheme path: PATHS is a JSON array of strings and currentPosition a decimal query
            // value; the delete button is always hidden on this path.
            String pathsString = data.getQueryParameter("PATHS");
            List<String> list = (List<String>) JsonUtil.fromJson(pathsString, new TypeToken<List<String>>() {
            }.getType());
            paths = list.toArray(new String[list.size()]);
            currentPosition = Integer.valueOf(data.getQueryParameter("currentPosition"));
            isDeleted = false;
        } else {
            paths = getIntentBundle().getStringArray("PATHS");
            currentPosition = getIntentBundle().getInt("currentPosition");
            isDeleted = getIntentBundle().getBoolean("canEdit");
        }
        // 删除按钮
        deleteButton.setVisibility(isDeleted ? View.VISIBLE : View.GONE);

        // Cleared before filling so a repeated call does not append duplicate pages; a null PATHS
        // array leaves the pager empty.
        imagePaths.clear();
        if (paths != null) {
            imagePaths.addAll(Arrays.asList(paths));
        }

        b_2 imagePreviewAdapter = new b_2(this, imagePaths);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(imagePreviewAdapter);
        imagePreviewAdapter.a(this);
        viewPager.setCurrentItem(currentPosition, false);
        // 设置页缝的宽度
        viewPager.setPageMargin(40);
        // The page-change listener is only attached in initEvents, so the label for the starting
        // page is set by calling onPageSelected directly.
        onPageSelected(currentPosition);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 50 must match the request code passed to checkPermissions in onClick; when granted, the
        // download that was waiting on the permission starts.
        if (requestCode == 50) {//下载文件回调
            if (NetworkUtil.verifyPermissions(grantResults)) {
                downloadCurrentImage();
            } else {
                showToast(R.string.toast_not_permission);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = viewPager.getCurrentItem();
        switch (v.getId()) {

            // 图片删除功能
            case R.id.ib_delete:
                // Example: with 3 images, deleting at position 2 leaves 2, shows page 1 and labels
                // it "(2/2)"; deleting at position 0 stays on page 0, which now shows the former
                // second image.
                imagePaths.remove(position);
                // Deleting the last image closes the screen through onBackPressed, which returns
                // the now empty list.
                if (imagePaths.size() == 0) {
                    onBackPressed();
                    return;
                }
                // A new adapter is set instead of notifying the old one, so the pager rebuilds its
                // pages from the shortened list.
                viewPager.setAdapter(new b_2(this, imagePaths));
                viewPager.setCurrentItem(position == 0 ? 0 : position - 1, false);
                onPageSelected(position == 0 ? 0 : position - 1);
                return;
            case R.id.ib_download:
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Starts at once if permission is already held; otherwise the download resumes
                // from onRequestPermissionsResult.
                if (NetworkUtil.checkPermissions(this, 50, permissions)) {
                    downloadCurrentImage();
                }
                return;
        }
        // Reached for any other clicked view: the tap closes the viewer only when the bundle's
        // canEdit flag is false.
        boolean isDeleted = getIntentBundle().getBoolean("canEdit");
        if (!isDeleted) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 获取文件名称
     * 下载当前显示的图片
     */
    private void downloadCurrentImage() {
        int position = viewPager.getCurrentItem();
        String path = imagePaths.get(position);
        // 只有存在网址的情况下，才可以下载
        if (!path.contains("http://") && !path.contains("https://")) {
            // Local paths are not downloaded; they get the same toast as an already saved file.
            showToast(R.string.toast_file_exists);
            return;
        }
        String fileName = getFileNameFromUrl(path);
        // A derived name such as "../x.jpg" would resolve outside downloadDir and is refused with
        // the failure toast.
        if (fileName != null && !isInsideDownloadDir(fileName)) {
            showToast(R.string.toast_file_download_failure);
            return;
        }
        pendingFileName = fileName;
        String filePath = downloadDir + "/" + pendingFileName;
        // The network call is skipped when a file of that name is already saved, so an image is
        // fetched only once.
        if (!new File(filePath).exists()) {
            String url = getDownloadUrl(path);
            downloadFile(url);
        } else {
            showToast(R.string.toast_file_exists);
        }
    }

    /**
     * 判断文件是否位于下载目录之内
     *
     * @param fileName 文件名称
     */
    private boolean isInsideDownloadDir(String fileName) {
        try {
            // Both paths are canonicalised so "..", "." and symbolic links are resolved before the
            // prefix comparison.
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(downloadDir, fileName).getCanonicalPath();
            // Appending the separator makes a sibling such as "YodooImages2/x" fail, and a name
            // resolving to downloadDir itself fails too; only entries strictly below it pass.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a canonical path cannot be computed, the name is treated as outside the
            // directory.
            return false;
        }
    }

    /**
     * 下载图片
     *
     * @param url 下载地址
     */
    private void downloadFile(String url) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        showProgress(self, R.string.is_downloading).show();
        // The handler stores the response body in a temporary file handed to onSuccess; the
        // progress dialog is dismissed in both callbacks.
        httpClient.get(url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Copies the temporary file into downloadDir under the name chosen in
                // downloadCurrentImage; a false result shows the failure toast instead.
                if (CacheCleaner.copyFile(file, downloadDir, pendingFileName)) {
                    String filePath = downloadDir + "/" + pendingFileName;
                    showToast(getString(R.string.toast_file_download_success, filePath));
                    // 刷叫媒体文件
                    scanMediaFile(filePath);
                } else {
                    showToast(R.string.toast_file_download_failure);
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                throwable.printStackTrace();
                dismissProgress();
                showToast(R.string.toast_file_download_failure);
            }
        });
    }

    /**
     * 刷叫媒体文件
     *
     * @param filePath 新下载的文件路劲
     */
    private void scanMediaFile(String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        // Broadcasting the scan request lets the system media store index the new file so gallery
        // apps list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int arg0) {
        int total = imagePaths.size();
        // Positions are zero-based, so page 0 of 5 images reads "(1/5)".
        positionText.setText("(" + (arg0 + 1) + "/" + total + ")");
    }

    /**
     * 从网址中得到文件名称
     *
     * @param fileUrl 网址
     */
    private String getFileNameFromUrl(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String fileName = null;
        // 判断字符串中是否带有逗号，有则截取其中是的一段
        if (fileUrl.contains(",")) {
            // Comma-separated values are treated as "url,name" pairs by getFileNameFromPaths.
            fileName = getFileNameFromPaths(fileUrl);
        } else {
            // 如果网址中带有参数，则把请求参数截屏掉
            int index = fileUrl.indexOf("?");
            if (index > 0) {
                fileUrl = fileUrl.substring(0, index);
            }
            // 截取当前URL地址中的文件名称
            index = fileUrl.lastIndexOf("/");
            // With no "/" after index 0 the name stays null.
            if (index > 0) {
                fileName = fileUrl.substring(index + 1);
            }
        }
        return fileName;
    }

    /**
     * 从多个网址中的其中之一得到文件名称
     *
     * @param filePaths 多个网址
     */
    private String getFileNameFromPaths(String filePaths) {
        String fileName = null;
        String[] filePathArray = filePaths.split(",");
        if (filePathArray.length > 1) {
            fileName = filePathArray[1];
        } else {
            // Without a second field, for instance when a trailing comma gives an empty field that
            // split drops, the text after the last "/" is used.
            fileName = filePaths.subSequence(filePaths.lastIndexOf("/") + 1, filePaths.length()).toString();
        }
        // Names without a dot get ".jpg", so "photo" becomes "photo.jpg".
        if (!fileName.contains(".")) {
            fileName = fileName + ".jpg";
        }
        return fileName;
    }

    /**
     * 从多个网址中的其中之一得取那个文件下载的地址
     *
     * @param filePaths 多个路劲
     */
    private String getDownloadUrl(String filePaths) {
        // The first comma field is the URL; a path without commas is returned whole, query string
        // included.
        return filePaths.split(",")[0];
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The possibly shortened list goes back under PATHS with RESULT_OK, whether or not
        // anything was deleted.
        intent.putStringArrayListExtra("PATHS", imagePaths);
        setResult(RESULT_OK, intent);
        finish();
    }
}
