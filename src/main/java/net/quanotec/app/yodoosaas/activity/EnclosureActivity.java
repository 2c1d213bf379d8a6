/*
 * Keeps the list of attachments for a schedule and hands it back to the caller. The list arrives
 * as comma-joined URLs under "scheduleFile", with a matching comma-joined "etags" string. fileUrls
 * holds the order and etagMap pairs each URL with its etag. New attachments come from a camera
 * shot that is uploaded through YodooApi, and uploadCallback3 appends the returned URL and etag.
 * Each change to the list calls refreshEnclosures, which splits image URLs from other files to
 * rebuild both sections. The complete button joins both lists back into comma strings in the same
 * order and finishes with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.util.FileNameUtils;
import net.quanotec.app.yodoosaas.util.ListViewBuilder;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.AttachPickDialog;

public class EnclosureActivity extends BaseActivity implements HttpRequest.ResponseCallback<PostFile>, AttachPickDialog.AttachPickListener {

    @ViewInject(R.id.ll_enclosures)
    private LinearLayout enclosuresLayout;

    @ViewInject(R.id.ll_common_file)
    private View commonFileLayout;

    @ViewInject(R.id.ll_image_file)
    private View imageFileLayout;

    @ViewInject(R.id.line_enclosure)
    private View enclosureLine;

    @ViewInject(R.id.ll_enclosure_image)
    private LinearLayout enclosureImageLayout;

    private AttachPickDialog filePicker;
    private File cameraImageFile;
    /**
     * Holds the attachments in display order, and this order also sets the order of the returned
     * strings.
     */
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Maps each attachment URL to its etag; the returned etag string is rebuilt from it by looking
     * up fileUrls in order.
     */
    private Map<String, String> etagMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        filePicker = new AttachPickDialog(EnclosureActivity.this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        setTitle(R.string.title_add_enclosure);

        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_complete);

        //获取值
        Bundle bundle = getIntentBundle();
        String scheduleFile = bundle.getString("scheduleFile");

        if (!TextUtils.isEmpty(scheduleFile)) {

            //清空从前数据
            fileUrls.clear();

            //分割数据
            String[] urls = scheduleFile.split(",");

            //填充数据
            for (String url : urls) {
                // Empty pieces from input such as "a,,b" are skipped, and each kept piece is
                // turned into a full URL by NetworkUtil.toUrl.
                if (!TextUtils.isEmpty(url)) {
                    String newUrl = NetworkUtil.toUrl(url);
                    fileUrls.add(newUrl);
                }
            }

            String etags = bundle.getString("etags");
            if (!TextUtils.isEmpty(etags)) {
                String[] eTagArray = etags.split(",");
                // Pairs etags by position, so the i-th etag goes with the i-th URL added to
                // fileUrls above.
                for (int i = 0; i < eTagArray.length; i++) {
                    etagMap.put(fileUrls.get(i), eTagArray[i]);
                }
            }

            refreshEnclosures();
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        filePicker.setListener(this);
    }

    /**
     * Receives results of uploadFile below; on success it records both the URL and its etag, and
     * on failure it only closes the progress dialog.
     */
    private HttpRequest.ResponseCallback<PostFile> uploadCallback3 = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile postFile) {
            String url = postFile.getUrl();
            logError("oss url ==" + url);
            dismissProgress();
            fileUrls.add(url);
            etagMap.put(url, postFile.getEtag());
            // refreshEnclosures touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshEnclosures();
                }
            });
        }

        @Override
        public void onFailure(int code, String url) {
            dismissProgress();
        }
    };

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);

        //获取附件列表
        String urls = "";
        // Joins with commas and no trailing separator, for example ["a", "b"] becomes "a,b", and
        // an empty list gives "".
        for (int i = 0; i < fileUrls.size(); i++) {
            if (i != 0) {
                urls += ",";
            }
            urls += fileUrls.get(i);
        }

        Intent intent = new Intent();
        intent.putExtra("scheduleFile", urls);

        String etags = "";
        for (int j = 0; j < fileUrls.size(); j++) {
            if (j != 0) {
                etags += ",";
            }
            // A URL with no etag entry appends the text "null", so the etag string always has as
            // many entries as there are URLs.
            etags += etagMap.get(fileUrls.get(j));
        }
        intent.putExtra("etags", etags);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choose_file:
                // Caps the list at 10 attachments before the picker can open.
                if (fileUrls.size() >= 10) {
                    showToast(R.string.toast_enclosure_max_count_, 10);
                    return;
                }

                // The picker is only shown when its storage permission check passes.
                if (filePicker != null && filePicker.checkStoragePermission()) {
                    filePicker.show();
                }
                break;
        }
    }

    /**
     * Uploads are routed to uploadCallback3, not to this activity's own onSuccess, so both the URL
     * and the etag are stored.
     */
    @Override
    public void uploadFile(final String filePath) {
        super.uploadFile(filePath);
        showProgress(self, R.string.Is_uploading).show();
        YodooApi.getInstance(self).uploadFile(filePath, 10, "schedule", uploadCallback3);
    }

    /**
     * Appends only the URL, so a file added through this path has no etag entry.
     */
    @Override
    public void onSuccess(PostFile postFile) {

        dismissProgress();
        fileUrls.add(postFile.getUrl());
        refreshEnclosures();
    }

    @Override
    public void onFailure(int code, String url) {
        dismissProgress();
    }

    /**
     * Keeps every non-image attachment and only those images still present in files, in their old
     * order; for example [doc.pdf, a.jpg, b.jpg] with files [b.jpg] becomes [doc.pdf, b.jpg].
     */
    @Override
    public void onImagesSelected(ArrayList<String> files) {
        List<String> orderFileUrls = new ArrayList<>();
        for (String fileUrl : fileUrls) {
            if (FileNameUtils.isImage(fileUrl) && files.contains(fileUrl)) {
                orderFileUrls.add(fileUrl);
            } else if (!FileNameUtils.isImage(fileUrl)) {
                orderFileUrls.add(fileUrl);
            }
        }

        fileUrls.clear();
        fileUrls.addAll(orderFileUrls);

        refreshEnclosures();
    }

    /**
     * Rebuilds both sections from fileUrls on every call, so it must run after each change to the
     * list.
     */
    private void refreshEnclosures() {

        final List<String> commonFiles = new ArrayList<>();
        final List<String> imageFiles = new ArrayList<>();
        for (String fileUrl : fileUrls) {
            if (FileNameUtils.isImage(fileUrl)) {
                imageFiles.add(fileUrl);
            } else {
                commonFiles.add(fileUrl);
            }
        }

        if (commonFiles.size() > 0) {
            commonFileLayout.setVisibility(View.VISIBLE);
            showEnclosureList(commonFiles, enclosuresLayout, false, new ListViewBuilder.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // Tapping a file removes it by value and rebuilds; its etagMap entry stays,
                    // but only URLs still in fileUrls are read when returning.
                    fileUrls.remove(commonFiles.get(position));
                    refreshEnclosures();
                }
            });
        } else {
            commonFileLayout.setVisibility(View.GONE);
        }

        if (imageFiles.size() > 0) {
            imageFileLayout.setVisibility(View.VISIBLE);
            // The grid width is the screen width minus the layout's horizontal padding, for
            // example 1080 - 24 - 24 = 1032 px.
            int width = screenWidth - enclosureImageLayout.getPaddingLeft() - enclosureImageLayout.getPaddingRight();
            showImageGrid(imageFiles, enclosureImageLayout, width, true);
        } else {
            imageFileLayout.setVisibility(View.GONE);
        }

        // The divider is shown whenever either section has items.
        if (commonFiles.size() > 0 || imageFiles.size() > 0) {
            enclosureLine.setVisibility(View.VISIBLE);
        } else {
            enclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * Built once when the activity is created, from the app root path.
     */
    private String tempDir = PhoneUtils.getAppRootPath() + "/fileTemp/";

    /**
     * With camera permission it creates the temp folder, names the shot by the current time in
     * milliseconds, and starts the capture with request code 4095. Without the permission it asks
     * for it with that same code.
     */
    private void openCamera() {
        int checkPermission = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
        boolean hasPermission = checkPermission == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            if (TextUtils.isEmpty(tempDir)) {
                showToast(R.string.toast_no_sdcard);
            } else {
                File temp = new File(tempDir);
                if (!temp.exists()) {
                    temp.mkdir();
                }
                cameraImageFile = new File(tempDir, System.currentTimeMillis() + ".png");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri cameraUri;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, cameraImageFile.getAbsolutePath());
                    cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else { // 否则使用Uri.fromFile(file)方法获取Uri
                    cameraUri = Uri.fromFile(cameraImageFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, 4095);
            }
        } else {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            boolean requestPermissions = NetworkUtil.requestPermissions(EnclosureActivity.this, 4095, permissions);
            if (!requestPermissions) {
                showToast(getString(R.string.sign_toast_please_start_pic));
            }
        }
    }

    @Override
    public void onAttachTypeSelected(int attachType) {
        // Type 4098 asks for camera permission with code 51 and opens the camera only if the call
        // returns true, while type 4099 opens the permission settings.
        if (attachType == 4098) {
            boolean hasPermissions = NetworkUtil.requestPermissions(this, 51, new String[]{Manifest.permission.CAMERA});
            if (hasPermissions) {
                openCamera();
            }
        } else if (attachType == 4099) {
            NetworkUtil.openPermissionSettings(self);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and only request 4095 is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4095://拍摄
                    // Uploads only if the camera actually wrote the file; otherwise it shows the
                    // no-sdcard toast.
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        String cameraPath = cameraImageFile.getAbsolutePath();
                        logError("enclosure camer path==" + cameraPath);
                        uploadFile(cameraPath);
                    } else {
                        showToast(R.string.toast_no_sdcard);
                    }
                    break;
            }
        }
    }

}
