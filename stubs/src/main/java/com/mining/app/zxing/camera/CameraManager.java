// Stand-in for the camera part of the zxing scanner sample library (com.mining.app.zxing.camera.
// CameraManager). The camera is a device, and this plain stand-in opens none: the driver only
// remembers the preview surface and whether a preview was asked for; getCamera() gives null, so
// no preview frames come and pictures are decoded from files instead (decoding.PlanarSourceBuilder).
package com.mining.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private SurfaceHolder surfaceHolder;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Call once before get(). */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the driver on the preview surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) {
			throw new IOException("No preview surface");
		}
		// Only the surface is kept, unlike the zxing sample's CameraManager, which opens the
		// camera device here and shows its preview on this surface.
		surfaceHolder = holder;
	}

	public void closeDriver() {
		stopPreview();
		surfaceHolder = null;
	}

	/** The open camera device; none here. */
	public Camera getCamera() {
		return null;
	}

	public void startPreview() {
		if (surfaceHolder != null) {
			previewing = true;
		}
	}

	public void stopPreview() {
		previewing = false;
	}
}
