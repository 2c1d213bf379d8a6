/*
 * Turns incoming chat messages into one status-bar notification plus a vibration and tone, unless
 * the message is silent or notifications are turned off in the NotifySettings model. init must run
 * first because every path uses appContext. sendNotification keeps a running message count and
 * sender set between calls, passes them to the ChatDataListener for a summary text, and resets
 * them whenever the app is in the foreground. Tone and vibration go through notifyMessage, which
 * throttles them to at most one per second.
 */
package net.quanotec.app.yodoosaas.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.controller.AppController;

/**
 * 新消息提醒: 通知栏通知、震动与提示音. 通知的标题、内容与跳转由ChatDataListener提供
 */
public class ChatDataHelper {

	/**
	 * Every notification and its PendingIntent use this id, so each new notification replaces the
	 * previous one.
	 */
	private static final int NOTIFY_ID = 341;

	/**
	 * 两次提示音/震动之间的最小间隔(毫秒)
	 */
	private static final long TONE_INTERVAL = 1000;

	protected Context appContext;

	protected NotificationManager notificationManager;

	protected ChatDataListener dataListener;

	/**
	 * 自上次清除以来收到的消息条数与发送人
	 */
	private int messageCount;

	/**
	 * Distinct senders, so three messages from two people give fromUsers.size() 2 and messageCount
	 * 3.
	 */
	private final Set<String> fromUsers = new HashSet<String>();

	/**
	 * Time of the last tone or vibration, zero until the first.
	 */
	private long lastToneTime;

	public void init(Context context) {
		// The application context is kept when available, so this helper holds no activity.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setDataListener(ChatDataListener dataListener) {
		this.dataListener = dataListener;
	}

	/**
	 * 处理一条新消息: 静音消息与关闭了新消息通知时不提醒
	 */
	public synchronized void onNewMessage(EMMessage message) {
		if (message == null || EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}
		NotifySettings settings = AppController.getInstance().getModel();
		// A missing settings model does not block notifications; only an explicit off does.
		if (settings != null && !settings.isReceiveNotify()) {
			return;
		}
		sendNotification(message, EasyUtils.isAppRunningForeground(appContext));
		vibrateAndPlayTone(message);
	}

	/**
	 * 处理一批离线消息, 只按最后一条提醒一次
	 */
	public synchronized void onNewMessages(List<EMMessage> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		NotifySettings settings = AppController.getInstance().getModel();
		if (settings != null && !settings.isReceiveNotify()) {
			return;
		}
		// Every message but the last is only counted; the last is counted inside sendNotification,
		// so in the background a batch of 4 adds 4 to the count. In the foreground the counters
		// are reset first and the count ends at 1.
		for (int i = 0; i < messages.size() - 1; i++) {
			countMessage(messages.get(i));
		}
		EMMessage last = messages.get(messages.size() - 1);
		sendNotification(last, EasyUtils.isAppRunningForeground(appContext));
		vibrateAndPlayTone(last);
	}

	/**
	 * 记录一条新消息并提醒
	 */
	public void addMessage(EMMessage message) {
		onNewMessage(message);
	}

	/**
	 * 只震动并播放提示音, 不发通知; message可为null
	 */
	public void notifyMessage(EMMessage message) {
		if (message != null && EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}
		long now = System.currentTimeMillis();
		// E.g. a tone at 5000 ms suppresses one at 5600 ms; one at 6000 ms plays again.
		if (now - lastToneTime < TONE_INTERVAL) {
			return;
		}
		lastToneTime = now;
		NotifySettings settings = AppController.getInstance().getModel();
		try {
			// With no settings model both vibration and tone are used.
			if (settings == null || settings.isVibrateEnabled()) {
				Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					// No initial wait, 180 ms on, 80 ms off, 120 ms on; -1 plays the pattern once.
					vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
				}
			}
			if (settings == null || settings.isToneEnabled()) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(appContext, uri);
				// A tone already playing is not restarted.
				if (ringtone != null && !ringtone.isPlaying()) {
					ringtone.play();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void vibrateAndPlayTone(EMMessage message) {
		notifyMessage(message);
	}

	/**
	 * 发送通知栏通知. 前台时只提示一行文字(ticker), 后台时带上汇总内容
	 */
	protected void sendNotification(EMMessage message, boolean isForeground) {
		if (isForeground) {
			// In the foreground the summary restarts, so the count covers only messages since the
			// app was last in front.
			messageCount = 0;
			fromUsers.clear();
		}
		countMessage(message);
		PackageManager packageManager = appContext.getPackageManager();
		String appName;
		int smallIcon;
		ApplicationInfo info = appContext.getApplicationInfo();
		appName = String.valueOf(packageManager.getApplicationLabel(info));
		smallIcon = info.icon;

		String ticker = null;
		String title = appName;
		String content = null;
		Intent intent = null;
		if (dataListener != null) {
			ticker = dataListener.getDisplayedText(message);
			String customTitle = dataListener.getTitle(message);
			if (customTitle != null) {
				title = customTitle;
			}
			content = dataListener.getLatestText(message, fromUsers.size(), messageCount);
			int icon = dataListener.getSmallIcon(message);
			if (icon != 0) {
				smallIcon = icon;
			}
			intent = dataListener.getLaunchIntent(message);
		}
		if (intent == null) {
			// Without a listener intent the notification opens the app's launch activity.
			intent = packageManager.getLaunchIntentForPackage(appContext.getPackageName());
		}
		if (ticker == null) {
			ticker = appName;
		}
		if (content == null) {
			content = ticker;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(smallIcon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(isForeground ? ticker : content);
		if (intent != null) {
			// FLAG_UPDATE_CURRENT makes the single pending intent carry the latest intent's
			// extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
		}
		if (notificationManager != null) {
			notificationManager.notify(NOTIFY_ID, builder.build());
		}
	}

	private void countMessage(EMMessage message) {
		messageCount++;
		if (message != null && message.getFrom() != null) {
			fromUsers.add(message.getFrom());
		}
	}

	/**
	 * 通知内容提供者
	 */
	public interface ChatDataListener {

		/**
		 * 通知栏滚动显示的文字
		 */
		String getDisplayedText(EMMessage message);

		/**
		 * 通知的内容, 汇总了发送人数与消息条数
		 */
		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		/**
		 * 通知的标题, null时使用应用名
		 */
		String getTitle(EMMessage message);

		/**
		 * 通知的小图标, 0时使用应用图标
		 */
		int getSmallIcon(EMMessage message);

		/**
		 * 点击通知打开的界面
		 */
		Intent getLaunchIntent(EMMessage message);
	}
}
