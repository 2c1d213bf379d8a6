// Stand-in for the decode loop of the zxing scanner sample library (com.mining.app.zxing.decoding.
// CaptureHandler): the scan screen's handler while its camera is open. It starts the preview on
// the camera driver and stops it on quit. The stand-in camera (camera.CameraManager) delivers no
// preview frames, so there is nothing for it to decode; pictures are decoded through
// PlanarSourceBuilder and zxing core.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.mining.app.zxing.camera.CameraManager;

import java.util.Vector;

public final class CaptureHandler extends Handler {

	private final Activity activity;

	/** decodeFormats and characterSet null: QR codes and the usual product codes, any charset. */
	public CaptureHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		CameraManager.get().startPreview();
	}

	/** Stops the preview and drops any pending message, before the camera driver closes. */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		removeCallbacksAndMessages(null);
	}
}
