/*
 * Offers a bottom sheet with camera, gallery and cancel buttons, and turns the picked or captured
 * image into a file path for a PhotoPickDialog.SaveListener. A click starts a camera or gallery
 * activity through the host activity, and the host must then forward its onActivityResult to
 * handleActivityResult, which reads either the gallery URI or the file the camera wrote. The
 * target camera file is the only state shared between the click and the result. The host should
 * also call saveCameraFile and restoreCameraFile from its own state callbacks so that path
 * survives recreation of the activity.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.UUID;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

/**
 * Dialog：拍照或者从相册里选择
 *
 */
public class CameraEnclosureDialog extends Dialog {
    /**
     * Computed once when the class loads, so later changes to the picture root path are not picked
     * up here.
     */
    private static final String TEMP_PICTURE_DIR = PhoneUtils.getPictureRootPath() + "/tempPicture/";

    private BaseActivity activity;
    private PhotoPickDialog.SaveListener callback;
    /**
     * Set just before the camera is launched and read when its result arrives; null until a
     * capture has been started.
     */
    private File cameraFile;

    public CameraEnclosureDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        initView(activity);
    }

    /**
     * Only fills cameraFile while it is still null, so a path already set in this instance is not
     * replaced by an older saved one; a null bundle is ignored.
     */
    public void restoreCameraFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && cameraFile == null) {
            cameraFile = (File) savedInstanceState.getSerializable("CameraFile");
        }
    }

    /**
     * Stores null when no capture was started; the key must match the one restoreCameraFile reads.
     */
    public void saveCameraFile(Bundle outState) {
        outState.putSerializable("CameraFile", cameraFile);
    }

    @Override
    public void show() {
        // Stretches the window to full width and pins it to the bottom before showing, so it sits
        // as a bottom menu.
        Window window = getWindow();
        WindowManager.LayoutParams ps = window.getAttributes();
        ps.width = WindowManager.LayoutParams.FILL_PARENT;
        ps.gravity = Gravity.BOTTOM;
        window.setAttributes(ps);
        super.show();
    }

    public void setCallback(PhotoPickDialog.SaveListener callback) {
        this.callback = callback;
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out, is dropped without calling
     * the callback.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Gallery pick: 65521 is the request code used for ACTION_PICK below, and the returned
            // content URI is resolved to a path before it reaches the callback.
            case 65521:
                if (callback == null || data == null) {
                    return;
                }
                Uri uri = data.getData();
                String path = CacheCleaner.UriPathResolver.resolvePath(activity, uri);
                callback.onSave(path);
                break;
            // Camera capture (0xFFF, that is 4095): the image is not in the intent but was written
            // to cameraFile, so the file's existence is the success check.
            case 0xFFF: {
                if (callback == null) {
                    return;
                }
                // A missing file, for example when cameraFile was not restored after recreation,
                // is reported with the no-SD-card toast.
                if (cameraFile == null || !cameraFile.exists()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                String path2 = cameraFile.getAbsolutePath();
                callback.onSave(path2);
                break;
            }
        }
    }

    private void initView(Context context) {
        setContentView(R.layout.view_cost_choose_enclosure_dialog);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no SD card mounted, every button, cancel included, only shows a toast and
                // leaves the dialog open.
                if (!PhoneUtils.isSdCardMounted()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                switch (v.getId()) {
                    case R.id.btn_camera: {
                        // When permission is lacking the switch is left early, but the dialog is
                        // still dismissed below.
                        if (!checkWritePermission()) {
                            break;
                        }
                        File dir = new File(TEMP_PICTURE_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A random UUID name gives each capture its own file, such as
                        // TEMP_PICTURE_DIR plus "<uuid>.png".
                        cameraFile = new File(TEMP_PICTURE_DIR, UUID.randomUUID().toString() + ".png");
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
                            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            uri = Uri.fromFile(cameraFile);
                        }
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // 0xFFF must match the camera case in handleActivityResult.
                        activity.startActivityForResult(cameraIntent, 0xFFF);
                        break;
                    }
                    case R.id.btn_photo: {
                        if (!checkWritePermission()) {
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        activity.startActivityForResult(intent, 65521);
                        break;
                    }
                }
                // Reached by all three buttons, so cancel works simply by falling through the
                // switch.
                dismiss();
            }
        };

        Button mCancel = (Button) findViewById(R.id.btn_cancel);
        Button mCamera = (Button) findViewById(R.id.btn_camera);
        Button mPhoto = (Button) findViewById(R.id.btn_photo);

        mCancel.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mPhoto.setOnClickListener(listener);

    }

    /**
     * Returns true at once when WRITE_EXTERNAL_STORAGE is already granted; otherwise the boolean
     * from NetworkUtil.requestPermission with request code 62 decides, and a false result also
     * shows a toast asking for file access.
     */
    public boolean checkWritePermission() {
        PackageManager pkgManager = activity.getPackageManager();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean sdCardWritePermission =
                pkgManager.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (sdCardWritePermission) {
            return true;
        }

        sdCardWritePermission = NetworkUtil.requestPermission(activity, 62, new String[]{permission});
        if (!sdCardWritePermission) {
            // permission has not been granted.

            activity.showToast(activity.getString(R.string.sign_toast_please_read_file));
            return false;
        }
        return true;
    }

}
