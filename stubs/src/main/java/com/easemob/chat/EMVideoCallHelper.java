// Stand-in for the chat SDK's com.easemob.chat.EMVideoCallHelper (video rendering of a call),
// written from the app's calls. A plain stand-in: there is no camera or media service here, so it
// only keeps the surface the far side would be drawn on and its size.
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {

	private static final EMVideoCallHelper instance = new EMVideoCallHelper();

	private SurfaceView surfaceView;
	private int width;
	private int height;
	private int format;

	public static EMVideoCallHelper getInstance() {
		return instance;
	}

	public synchronized void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public synchronized void onWindowResize(int width, int height, int format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}
}
