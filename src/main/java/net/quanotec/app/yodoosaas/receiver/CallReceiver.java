/*
 * Turns an incoming-call broadcast into a call screen, picking the video or voice activity from
 * the "type" extra. It does nothing until AppController reports ready, and it passes the caller on
 * as "username" with an incoming-call flag.
 */
package net.quanotec.app.yodoosaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quanotec.app.yodoosaas.activity.VideoCallActivity;
import net.quanotec.app.yodoosaas.activity.VoiceCallActivity;
import net.quanotec.app.yodoosaas.controller.AppController;

/**
 * 来电广播接收者: 收到聊天服务的来电广播(extra "from" 为呼叫方, "type" 为 "video" 或 "voice")后打开通话界面
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 未登录时不处理来电
		if (!AppController.getInstance().isReady()) {
			return;
		}
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		// Only the exact string "video" picks the video screen; a missing, null or any other type
		// opens the voice screen.
		Class<?> target = "video".equals(type) ? VideoCallActivity.class : VoiceCallActivity.class;
		Intent callIntent = new Intent(context, target);
		callIntent.putExtra("username", from);
		callIntent.putExtra("isComingCall", true);
		// A receiver's context is not an activity, so starting one from here needs a new task.
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}
}
