/*
 * Lets the user attach either a camera photo or a picked file, and hands its path to a
 * PhotoPickDialog.SaveListener. The camera button first checks the CAMERA runtime permission; if
 * it is missing, the host must route the request result to handlePermissionResult, which then
 * calls launchCamera. The picker and the camera are started with request codes 66 and 67, and the
 * host forwards onActivityResult to handleActivityResult. cameraFile links launchCamera to that
 * result, and saveCameraFile and restoreCameraFile keep it across recreation.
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
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

/**
 * Dialog：拍照或者从相册里选择
 *
 */
public class FileEnclosureDialog extends Dialog {

    private BaseActivity activity;
    /**
     * False by default, so the photo button opens the image gallery; when true it opens a chooser
     * for any openable file type.
     */
    private boolean useGetContent = false;
    private PhotoPickDialog.SaveListener callback;
    /**
     * Path the camera is told to write to; only launchCamera sets it.
     */
    private File cameraFile;

    public FileEnclosureDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        initView(activity);
    }

    public void restoreCameraFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && cameraFile == null) {
            // The key differs from the one CameraEnclosureDialog uses, so both dialogs can save
            // into the same bundle without clashing.
            cameraFile = (File) savedInstanceState.getSerializable("fileCameraFile");
        }
    }

    public void saveCameraFile(Bundle outState) {
        outState.putSerializable("fileCameraFile", cameraFile);
    }

    @Override
    public void show() {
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

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both picker paths use 66, so this one branch resolves the returned content URI to a
            // path.
            case 66:
                if (data != null) {
                    Uri uri = data.getData();
                    String path = CacheCleaner.UriPathResolver.resolvePath(activity, uri);
                    if (callback != null) {
                        callback.onSave(path);
                    }
                }
                break;
            case 67: {
                // The camera returns no data, so success is judged by whether the target file now
                // exists; otherwise the no-SD-card toast is shown.
                if (cameraFile != null && cameraFile.exists()) {
                    String path2 = cameraFile.getAbsolutePath();
                    if (callback != null) {
                        callback.onSave(path2);
                    }
                } else {
                    activity.showToast(R.string.toast_no_sdcard);
                }
                break;
            }
        }

    }

    private void initView(Context context) {
        setContentView(R.layout.view_cost_choose_enclosure_dialog);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a mounted SD card no button acts and the dialog stays open, cancel
                // included.
                if (!PhoneUtils.isSdCardMounted()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                switch (v.getId()) {
                    case R.id.btn_camera: {
                        // The dialog is dismissed right after this call, while a permission prompt
                        // may still be pending.
                        requestCameraPermission();
                        break;
                    }
                    case R.id.btn_photo: {
                        if (useGetContent) {
                            Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Accepts any MIME type, wrapped in a chooser whose title comes from
                            // resources.
                            photoIntent.setType("*/*");

                            String title = activity.getString(R.string.title_choose_file);
                            activity.startActivityForResult(Intent.createChooser(photoIntent, title), 66);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");

                            activity.startActivityForResult(intent, 66);
                        }
                        break;
                    }
                }
                // This is also the whole effect of the cancel button, which matches no case.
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

    public void requestCameraPermission() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // On grant the camera starts at once; otherwise the answer arrives later through the
        // host's permission callback with REQUEST_CODE_CAMERA.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            //no permission, un-granted. request permission
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            //permission granted, call camera.
            launchCamera();
        }

    }

    private static final int REQUEST_CODE_CAMERA = 51;

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted; otherwise
     * NetworkUtil.requestPermission with code 62 decides, and a false outcome shows a toast.
     */
    public boolean checkWritePermission() {
        PackageManager pkgManager = activity.getPackageManager();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int readSmsPermission =
                pkgManager.checkPermission(permission, activity.getPackageName());

        boolean sdCardWritePermission = readSmsPermission == PackageManager.PERMISSION_GRANTED;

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

    /**
     * Only REQUEST_CODE_CAMERA is handled and other request codes are ignored, so the host can
     * pass every permission result here.
     */
    public void handlePermissionResult(int requestCode,
                                       int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, launch the camera.
                    launchCamera();


                } else {
                    // permission denied, show warning
                    activity.showToast(activity.getString(R.string.sign_toast_please_start_pic));
                }
                break;
            }
        }
    }

    public void launchCamera() {
        // The fileTemp folder under the file root is created on first use.
        String savePath = PhoneUtils.getFileRootPath() + "/fileTemp/";
        File f = new File(savePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Names follow the capture time to the second: eight date digits, an underscore, six time
        // digits, then ".jpg". Two captures in the same second therefore reuse one name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename = timeStampFormat.format(new Date());
        cameraFile = new File(savePath, filename + ".jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
            uri = activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
        } else {
            uri = Uri.fromFile(cameraFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 67 must match the camera branch in handleActivityResult.
        activity.startActivityForResult(cameraIntent, 67);
    }

    public void setUseGetContent(boolean useGetContent) {
        this.useGetContent = useGetContent;
    }
}
