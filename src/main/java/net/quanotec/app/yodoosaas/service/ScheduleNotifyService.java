/*
 * Background service that pops up schedule reminders. Each start either queries this month's
 * reminder schedules from the server or goes straight to checkSchedules. Server success and
 * failure both lead to checkSchedules. checkSchedules reads the PushRegistry cache for the current
 * time key and hands due schedules to a main-thread handler. The handler shows one system-level
 * dialog per schedule and can also store the reminder as an incoming chat message.
 */
package net.quanotec.app.yodoosaas.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RemindType;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.SystemPropUtils;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 日程通知提醒Service
 */
public class ScheduleNotifyService extends Service implements HttpRequest.ResponseCallback<List<Schedule>> {
	/**
	 * Holds one open dialog per schedule, keyed by Schedule's own equality; entries are added
	 * after show and removed on dismiss, which stops duplicate pop-ups.
	 */
	private Map<Schedule, IOSDialog> dialogs = new HashMap<>();
	private PushRegistry scheduleManager;

	/**
	 * Bound to the main looper because checkSchedules may run on a worker thread, while dialogs
	 * must be built and shown on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Schedule schedule = (Schedule) msg.obj;
			showScheduleDialog(schedule);

			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logDebug("onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logDebug("----------------------------------onStartCommand----------------------------------");

		int onStartCommand;
		// When the app is not ready or there is no network, the else branch still runs
		// checkSchedules on a new thread; that method re-checks isReady and does nothing if the
		// app is still not ready.
		if (AppController.getInstance().isReady() && NetworkUtil.isNetworkAvailable(this)) {
			final YodooApplication application = YodooApplication.getInstance();
			// An empty session id triggers a fresh login with the stored mobile and password; no
			// callback is passed, so its result is not awaited.
			if (TextUtils.isEmpty(application.getSessionId())) {
				YodooApi.getInstance(getApplicationContext()).login(
						application.getCurrentUser().getMobile(), application.getPassword(), null);
			}
			scheduleManager = PushRegistry.getInstance(getApplicationContext());

			final String yearMonth = new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(System
					.currentTimeMillis());
			// A sticky restart delivers a null intent, which counts as false here, so only the
			// local cache is checked; the extra key is read exactly as spelled.
			boolean isGetScheduleFromServer = intent != null ? intent.getBooleanExtra("neetGetSchedule", false)
					: false;
			logDebug("isGetScheduleFromServer:" + isGetScheduleFromServer);
			// Both branches end in checkSchedules: the server path gets there through onSuccess or
			// onFailure, and the local path calls onSuccess(null) directly.
			if (isGetScheduleFromServer) {
				// 从服务器获取本月的日程表数据
				YodooApi.getInstance(getApplicationContext()).queryRemindSchedules(yearMonth, this);
			} else {
				// 直接检查本地缓存的日程提醒
				onSuccess(null);

			}

			onStartCommand = super.onStartCommand(intent, START_STICKY, startId);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					checkSchedules();
				}
			}).start();
			onStartCommand = super.onStartCommand(intent, START_STICKY, startId);
		}
		return onStartCommand;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");
		// Cleared on teardown; checkSchedules fetches the registry again whenever this field is
		// null.
		scheduleManager = null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		logDebug("onTaskRemoved");
		scheduleManager = null;
	}

	@Override
	public void onSuccess(List<Schedule> response) {
		checkSchedules();
	}

	@Override
	public void onFailure(int code, String error) {
		// A failed query falls back to checking the cached schedules, the same as a success.
		onSuccess(null);
	};

	/**
	 * Logs only after CommonConfig is initialized and only for non-null messages.
	 */
	public static void logDebug(Object message) {
		if (CommonConfig.initialized && message != null) {
			Log.d(ScheduleNotifyService.class.getSimpleName(), message.toString());
		}
	}

	// 日程通知弹窗提醒
	private void showScheduleDialog(final Schedule schedule) {
		// Skips schedules that already have an open dialog, so repeated checks within the same
		// time slot show it once.
		if (!dialogs.containsKey(schedule)) {
			// Recorded as shown in the registry before the dialog is built.
			scheduleManager.markShown(schedule);
			final IOSDialog dialog = new IOSDialog(getApplicationContext(),
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			dialog.setPositiveButton(R.string.btn_go_look, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The detail screen gets the current time, or one day later for ONE_DAY
					// reminders: 1*24*3600*1000 = 86,400,000 ms, which fits in an int.
					long triggerTime = new Date().getTime();
					if (schedule.getWarn() == RemindType.ONE_DAY.getValue()) {
						triggerTime += 1 * 24 * 3600 * 1000;
					}
					ActivityUtils.openScheduleDetail(getApplicationContext(), schedule, triggerTime);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogs.remove(schedule);
				}
			});
			// Maps the warn type to a label: FIVE_MINUTES → notifies[0] through ONE_DAY →
			// notifies[5], and any other value falls back to notifies[0]; the array needs at least
			// six entries.
			final int warn = schedule.getWarn();
			String scheduleName = schedule.getName();
			String[] notifies = getApplicationContext().getResources().getStringArray(R.array.schedule_notifies);
			String warnLabel = warn == RemindType.FIVE_MINUTES.getValue() ? notifies[0] : warn == RemindType.TEN_MINUTES
					.getValue() ? notifies[1] : warn == RemindType.HALF_HOUR.getValue() ? notifies[2] : warn == RemindType.ONE_HOUR
					.getValue() ? notifies[3] : warn == RemindType.TWO_HOUR.getValue() ? notifies[4] : warn == RemindType.ONE_DAY
					.getValue() ? notifies[5] : notifies[0];
			String message = getApplicationContext().getString(R.string.lable_schedule_notify_prompt, scheduleName,
					warnLabel);
			dialog.setMessage(message);
			dialog.setNeutralButton(R.string.btn_i_know, null);
			Window window = dialog.getWindow();
			// A dialog built from the application context has no activity window, so it needs a
			// system window type; MIUI gets TYPE_TOAST and all other systems get
			// TYPE_SYSTEM_ALERT.
			if (!SystemPropUtils.isMiui()) {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_TOAST);
			}
			dialog.show();

			// 发送消息
			if (AppController.getInstance().isSchedulePushEnabled()) {
				int userId = schedule.getUserId();
				UserManager manager = UserManager.getInstance(getApplicationContext());
				User user = manager.getUserById(userId);
				String myId = manager.getCurrentUserId();
				sendScheduleMessage(schedule, message, user.getEasemobId(), myId);
			}

			// Stored after show so the dismiss listener has an entry to remove.
			dialogs.put(schedule, dialog);
		}
	}

	private void sendScheduleMessage(Schedule schedule, String message, String sender, String reciever) {
		// Built as a received message and saved locally rather than sent, so it shows as incoming;
		// a random UUID keeps its id unique.
		EMMessage scheduleMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		scheduleMessage.setChatType(EMMessage.ChatType.Chat);
		scheduleMessage.setFrom(sender);
		scheduleMessage.setTo(reciever);
		scheduleMessage.setAttribute("isSchedule", true);
		scheduleMessage.setAttribute("schedule", JsonUtil.toJson(schedule));
		scheduleMessage.setMsgId(UUID.randomUUID().toString());
		TextMessageBody body = new TextMessageBody(message);
		scheduleMessage.addBody(body);
		EMChatManager.getInstance().saveMessage(scheduleMessage);
		AppController.getInstance().getChatHelper().addMessage(scheduleMessage);
		// Announces the new message with a broadcast using a fixed action string.
		getApplicationContext().sendBroadcast(new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"));
	}

	/**
	 * Synchronized because it runs both from the main-thread callback path and from the worker
	 * thread started in onStartCommand.
	 */
	private synchronized void checkSchedules() {
		if (AppController.getInstance().isReady()) {
			if (scheduleManager == null) {
				scheduleManager = PushRegistry.getInstance(getApplicationContext());
			}

			// 获取当前时间
			String curTimeStr = scheduleManager.formatKey(new Date());
			logDebug("现在时间-->" + curTimeStr);

			// 获取缓存日程表
			List<Schedule> calendarSchedules = scheduleManager.getScheduleCache().get(curTimeStr);
			logDebug("缓存的本地日程是否为空：" + (calendarSchedules == null));

			// 判断是否提醒弹窗
			if (calendarSchedules != null) {
				for (Schedule schedule : calendarSchedules) {
					int index = schedule.getIndex();
					int warn = schedule.getWarn();
					logDebug("index-->" + index);

					// Only schedules with index 0, not already notified, and with a reminder type
					// other than NONE are checked.
					if (index == 0 && !scheduleManager.isNotified(schedule) && warn != RemindType.NONE.getValue()) {
						long startTime = scheduleManager.getScheduleTime(schedule);

						// 提醒时间与当前时间一致则弹窗提示
						if (curTimeStr.equals(scheduleManager.formatTime(startTime))) {
							logDebug("日程时间到了------>" + curTimeStr);
							// The schedule travels in msg.obj to the main-thread handler, which
							// shows the dialog.
							Message message = new Message();
							message.obj = schedule;

							// 通过handle消息更新ui
							handler.sendMessage(message);
						}

						logDebug(scheduleManager.formatTime(startTime) + "<-->" + curTimeStr);
					}
				}
			}
		}
	}

}
