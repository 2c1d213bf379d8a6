/*
 * Starts SignService whenever this receiver gets a broadcast, so sign-in alarms are set again, for
 * example after the device boots.
 */
package net.quanotec.app.yodoosaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quanotec.app.yodoosaas.service.SignService;

/**
 * 开机自启动闹钟服务
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, SignService.class);
		context.startService(it);
		Log.e("xcs", "开机自动服务自动启动.....");
	}
}
