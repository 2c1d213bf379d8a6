/*
 * Turns the flash of an open Camera to torch or off, only when the device supports that mode and
 * the flash is not already in it.
 */
package net.quanotec.app.yodoosaas.util;

import android.hardware.Camera;

import java.util.List;

/**
 * 扫码时打开和关闭闪光灯（手电筒模式）
 */
@SuppressWarnings("deprecation")
public class FlashUtils {

    public static void turnOn(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnOff(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A null list means the camera has no flash; skipping an unchanged mode avoids a
            // redundant setParameters call.
            if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
