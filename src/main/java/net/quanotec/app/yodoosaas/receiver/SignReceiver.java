/*
 * Handles a fired sign-in alarm. It switches off the stored SignRemark for the current alarm id,
 * posts a notification that opens SignActivity with that id, and then asks AlarmUtil to schedule
 * the next alarms.
 */
package net.quanotec.app.yodoosaas.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.yodoo.fkb.brcc.android.R;

import java.sql.SQLException;

import net.quanotec.app.yodoosaas.activity.SignActivity;
import net.quanotec.app.yodoosaas.entity.SignRemark;
import net.quanotec.app.yodoosaas.sign.SignDatabaseHelper;
import net.quanotec.app.yodoosaas.util.AlarmUtil;

/** 签到提醒闹钟广播，弹出签到通知并重新设置闹钟 */
public class SignReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager;
	@Override
	public void onReceive(Context context, Intent intent) { 
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the shared AlarmUtil instance; when it is zero or negative the
		// database step is skipped, but the notification still carries that id.
		int id=AlarmUtil.getInstance(context).alarmId;
		if(id>0){
			SignDatabaseHelper helper = SignDatabaseHelper.getInstance(context);
			try {
				SignRemark signRemark = helper.getSignRemarkDao().queryForId(id);
				if(signRemark!=null){
					// Saved as not open; a missing row or an SQLException only skips this step,
					// and the notification is still shown.
					signRemark.setOpen(false);
					helper.getSignRemarkDao().update(signRemark);					
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		Intent i=new Intent(context,SignActivity.class);
		i.putExtra("id", id);
		// Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping opens SignActivity with the newest id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getResources().getString(R.string.label_sign_notification))
				.setContentText(context.getResources().getString(R.string.label_new_sign_warn))
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		// Notification id 1 makes each new reminder replace the previous one instead of stacking.
		notificationManager
				.notify(1, builder.build());	
		// Rescheduled after notifying so the next alarm is set even when the database update
		// failed.
		AlarmUtil.getInstance(context).scheduleAlarms();
	}
}
