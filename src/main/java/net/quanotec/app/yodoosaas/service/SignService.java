/*
 * Sets the sign-in alarms again through a new AlarmUtil each time the service is started, such as
 * by the boot receiver, and lets the base class decide the restart behaviour.
 */
package net.quanotec.app.yodoosaas.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.quanotec.app.yodoosaas.util.AlarmUtil;

/** 开机自动启动服务 */
public class SignService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("xcs", "开机启动服务");
		new AlarmUtil(getApplicationContext()).scheduleAlarms();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
