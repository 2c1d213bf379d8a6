/*
 * Shows a full-width bottom sheet with camera, attachment and cancel buttons, and reports the
 * chosen source to a registered listener as an integer code. The constructor inflates the layout,
 * pins the window to the bottom edge and sends every button to the dialog's single click handler.
 * Any button click closes the sheet, but only the camera and attachment buttons produce a
 * callback. A separate storage-permission check uses the owning activity for the package manager,
 * the permission request and the toast.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class AttachPickDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the permission check, which needs the activity's package manager, package name and
     * toast.
     */
    private BaseActivity activity;
    private AttachPickListener listener;

    public AttachPickDialog(BaseActivity context) {
        super(context, R.style.bottom_menu);
        activity = context;
        View contentView = View.inflate(context, R.layout.view_pop_icon, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // MATCH_PARENT width with BOTTOM gravity makes the dialog sit as a full-width strip along
        // the bottom of the screen.
        window.setAttributes(params);

        Button cameraButton = (Button) contentView.findViewById(R.id.btn_camera);
        cameraButton.setText(context.getResources().getString(R.string.attach_take_pic));
        cameraButton.setOnClickListener(this);
        Button photoButton = (Button) contentView.findViewById(R.id.btn_photo);
        photoButton.setText(context.getResources().getString(R.string.lable_enclosure));
        photoButton.setOnClickListener(this);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(AttachPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Camera sends 4098 and attachment sends 4099, passed to the listener unchanged. Cancel
        // and any other view fall to default. With no listener set no callback is made, yet the
        // sheet still closes below.
        switch (v.getId()) {
            case R.id.btn_camera:
                if (listener != null) {
                    listener.onAttachTypeSelected(4098);
                }
                break;
            case R.id.btn_photo:
                if (listener != null) {
                    listener.onAttachTypeSelected(4099);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * 执行请求读外存权限
     */
    public boolean checkStoragePermission() {
        int permission = activity.getPackageManager().checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", activity.getPackageName());
        boolean hasStoragePermission = (permission == PackageManager.PERMISSION_GRANTED);
        // The && short-circuits, so a request is made only when the permission is missing. If it
        // is granted, the result is true. If it is missing and the request call returns true, the
        // result is also true. If it is missing and the call returns false, a toast is shown and
        // the result is false.
        if (!hasStoragePermission
                && !NetworkUtil.requestPermissions(activity, 62, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            activity.showToast(activity.getString(R.string.sign_toast_please_read_file));
        } else {
            hasStoragePermission = true;
        }
        return hasStoragePermission;
    }

    public interface AttachPickListener {
        void onAttachTypeSelected(int type);
    }
}
