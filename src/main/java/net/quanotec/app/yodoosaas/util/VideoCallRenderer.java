/*
 * Holds the camera used for the local preview of a video call. refresh opens the camera lazily and
 * points its preview at the local surface, release stops and frees it, and a plain flag records
 * whether the call is up.
 */
package net.quanotec.app.yodoosaas.util;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

/**
 * 视频通话中本地摄像头的预览：在本地画面上显示前置摄像头，并记录通话是否已经建立。
 */
@SuppressWarnings("deprecation")
public class VideoCallRenderer {

    private final EMVideoCallHelper callHelper;
    private final SurfaceHolder localHolder;
    private Camera camera;
    private boolean callActive;

    public VideoCallRenderer(EMVideoCallHelper callHelper, SurfaceHolder localHolder) {
        this.callHelper = callHelper;
        this.localHolder = localHolder;
    }

    public boolean isCallActive() {
        return callActive;
    }

    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
    }

    /**
     * 本地画面尺寸变化后重新开始预览；还没有打开摄像头时先打开
     */
    public void refresh() {
        try {
            if (camera == null) {
                camera = openFrontCamera();
            }
            if (camera == null) {
                return;
            }
            // The preview is stopped before the display changes and then restarted on the current
            // surface; any failure is only logged.
            camera.stopPreview();
            camera.setPreviewDisplay(localHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        // With no front camera the first camera is used; with no camera at all null is returned,
        // and refresh then does nothing.
        return Camera.getNumberOfCameras() > 0 ? Camera.open(0) : null;
    }

    /**
     * 停止预览并释放摄像头
     */
    public void release() {
        callActive = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            // Clearing the field lets a later refresh open the camera again.
            camera = null;
        }
    }
}
