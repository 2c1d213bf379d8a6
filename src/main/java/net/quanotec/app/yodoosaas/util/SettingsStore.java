/*
 * Stores user toggles (notify, detail, sound, vibrate and others) and sync-done flags as booleans
 * in private SharedPreferences. init must run before getInstance, which throws otherwise.
 * init(context) opens the file "saveInfo" and keeps the first instance it makes. init(context,
 * phone) always replaces the instance with one over a per-phone file, so afterwards every call
 * reads and writes that phone's values. Each setter commits at once through a single shared
 * editor.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	private static SettingsStore instance = null;

	/**
	 * These key strings are what is stored on disk. Changing one leaves values under the old key
	 * unread, and its getter falls back to its default.
	 */
	private String notifyKey = "shared_key_setting_notify";
	private String detailKey = "shared_key_setting_detail";
	private String notificationKey = "shared_key_setting_notification";
	private String soundKey = "shared_key_setting_sound";
	private String vibrateKey = "shared_key_setting_vibrate";
	private String speakerKey = "shared_key_setting_speaker";
	private static String chatroomOwnerLeaveKey = "shared_key_setting_chatroom_owner_leave";

	private static String groupsSyncedKey = "SHARED_KEY_SETTING_GROUPS_SYNCED";
	private static String appGroupsSyncedKey = "SHARED_KEY_SETTING_APP_GROUPS_SYNCED";
	private static String contactSyncedKey = "SHARED_KEY_SETTING_CONTACT_SYNCED";
	private static String userSyncedKey = "SHARED_KEY_SETTING_USER_SYNCED";
	private static String delUserSyncedKey = "SHARED_KEY_SETTING_DEL_USER_SYNCED";
	private static String blacklistSyncedKey = "SHARED_KEY_SETTING_BALCKLIST_SYNCED";

	/**
	 * These are static, so each constructor call replaces the file and editor used through every
	 * existing reference to the instance.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	private SettingsStore(Context context) {
		preferences = context.getSharedPreferences("saveInfo", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@SuppressLint("CommitPrefEdits")
	private SettingsStore(Context context, String phone) {
		// A phone of "p1" selects the file "saveInfo_p1", keeping each phone's settings apart.
		preferences = context.getSharedPreferences("saveInfo_" + phone, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public synchronized static void init(Context context) {
		// Does nothing once any instance exists, including one made for a phone, so it cannot
		// switch back to the shared "saveInfo" file.
		if (instance == null) {
			instance = new SettingsStore(context);
		}
	}

	public synchronized static void init(Context context, String phone) {
		// Replaces any earlier instance without a null check. Calling it again with another phone
		// switches all later reads and writes to that phone's file.
		instance = new SettingsStore(context, phone);
	}

	public static SettingsStore getInstance() {
		if (instance == null) {
			// Any getter or setter reached before either init lands here.
			throw new RuntimeException("please init first!");
		}
		return instance;
	}

	public void setNotify(boolean isChecked) {
		editor.putBoolean(notifyKey, isChecked);
		// commit writes synchronously before returning, so a following isNotify already sees the
		// new value.
		editor.commit();
	}

	public boolean isNotify() {
		// User toggles default to true when never stored.
		return preferences.getBoolean(notifyKey, true);
	}

	public void setDetail(boolean isChecked) {
		editor.putBoolean(detailKey, isChecked);
		editor.commit();
	}

	public boolean isDetail() {
		return preferences.getBoolean(detailKey, true);
	}

	public boolean isNotification() {
		// Notification, speaker and chatroom-owner-leave have no setter in this class. They read
		// true until the file holds a value under their key.
		return preferences.getBoolean(notificationKey, true);
	}

	public void setSound(boolean isChecked) {
		editor.putBoolean(soundKey, isChecked);
		editor.commit();
	}

	public boolean isSound() {
		return preferences.getBoolean(soundKey, true);
	}

	public void setVibrate(boolean isChecked) {
		editor.putBoolean(vibrateKey, isChecked);
		editor.commit();
	}

	public boolean isVibrate() {
		return preferences.getBoolean(vibrateKey, true);
	}

	public boolean isSpeaker() {
		return preferences.getBoolean(speakerKey, true);
	}

	public boolean isChatroomOwnerLeave() {
		return preferences.getBoolean(chatroomOwnerLeaveKey, true);
	}

	public void setGroupsSynced(boolean synced) {
		editor.putBoolean(groupsSyncedKey, synced);
		editor.commit();
	}

	public boolean isGroupsSynced() {
		// Sync flags default to false, so a fresh file or a newly chosen phone file reports
		// nothing as synced.
		return preferences.getBoolean(groupsSyncedKey, false);
	}

	public void setAppGroupsSynced(boolean synced) {
		editor.putBoolean(appGroupsSyncedKey, synced);
		editor.commit();
	}

	public boolean isAppGroupsSynced() {
		return preferences.getBoolean(appGroupsSyncedKey, false);
	}

	public void setContactSynced(boolean synced) {
		editor.putBoolean(contactSyncedKey, synced);
		editor.commit();
	}

	public boolean isContactSynced() {
		return preferences.getBoolean(contactSyncedKey, false);
	}

	public void setUserSynced(boolean synced) {
		editor.putBoolean(userSyncedKey, synced);
		editor.commit();
	}

	public boolean isUserSynced() {
		return preferences.getBoolean(userSyncedKey, false);
	}

	public void setDelUserSynced(boolean synced) {
		editor.putBoolean(delUserSyncedKey, synced);
		editor.commit();
	}

	public boolean isDelUserSynced() {
		return preferences.getBoolean(delUserSyncedKey, false);
	}

	/**
	 * Like the other sync setters, this writes one flag and leaves the others untouched.
	 */
	public void setBlacklistSynced(boolean synced) {
		editor.putBoolean(blacklistSyncedKey, synced);
		editor.commit();
	}

	public boolean isBlacklistSynced() {
		return preferences.getBoolean(blacklistSyncedKey, false);
	}
}
