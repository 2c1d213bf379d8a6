/*
 * Persists chat settings, sync flags, the access token, device id and do-not-disturb lists in the
 * app's default SharedPreferences, so each getter reads the stored value or a fixed default.
 * Strings are written with commit, which waits and returns whether the write succeeded; booleans
 * use apply, which writes in the background and returns nothing.
 */
package net.quanotec.app.yodoosaas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认模型: 设置、同步状态与令牌保存在默认SharedPreferences中, 重启后读回
 */
public abstract class DefaultHXSDKModel extends NotifySettings {

	/**
	 * Keys in the shared default preferences file; changing one orphans the stored value, and the
	 * getter falls back to its default.
	 */
	private static final String PREF_ACCESS_TOKEN = "app_pref_access_token";
	private static final String PREF_DEVICE_ID = "app_pref_device_id";
	private static final String PREF_GROUPS_SYNCED = "app_pref_groups_synced";
	private static final String PREF_GROUP_LIST_SYNCED = "app_pref_group_list_synced";
	private static final String PREF_CONTACTS_SYNCED = "app_pref_contacts_synced";
	private static final String PREF_BLACKLIST_SYNCED = "app_pref_blacklist_synced";
	private static final String PREF_USER_LIST_SYNCED = "app_pref_user_list_synced";
	private static final String PREF_MEMBER_LIST_SYNCED = "app_pref_member_list_synced";
	private static final String PREF_RECEIVE_NOTIFY = "app_pref_receive_notify";
	private static final String PREF_DETAIL = "app_pref_notify_detail";
	private static final String PREF_TONE = "app_pref_notify_tone";
	private static final String PREF_VIBRATE = "app_pref_notify_vibrate";
	private static final String PREF_DISABLED_GROUPS = "app_pref_disabled_groups";
	private static final String PREF_DISABLED_USERS = "app_pref_disabled_users";
	private static final String PREF_CHATROOM_OWNER_LEAVE = "app_pref_chatroom_owner_leave";

	public DefaultHXSDKModel(Context context) {
		super(context);
	}

	protected SharedPreferences getPreferences() {
		// Uses the context field inherited from NotifySettings; every call reads the same default
		// file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private boolean putString(String key, String value) {
		// A null value removes the key, so a later getString returns its null default.
		return getPreferences().edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		// apply returns at once; a read right after sees the new value, but the disk write may
		// still be pending.
		getPreferences().edit().putBoolean(key, value).apply();
	}

	// 令牌与设备

	public boolean setAccessToken(String token) {
		// Returns false if the commit to disk failed.
		return putString(PREF_ACCESS_TOKEN, token);
	}

	public String getAccessToken() {
		return getPreferences().getString(PREF_ACCESS_TOKEN, null);
	}

	public boolean setDeviceId(String deviceId) {
		return putString(PREF_DEVICE_ID, deviceId);
	}

	public String getDeviceId() {
		return getPreferences().getString(PREF_DEVICE_ID, null);
	}

	// 同步状态

	@Override
	public void setGroupsSynced(boolean synced) {
		putBoolean(PREF_GROUPS_SYNCED, synced);
	}

	@Override
	public boolean isGroupsSynced() {
		// Sync flags default to false, so a fresh install or a reset reports nothing synced.
		return getPreferences().getBoolean(PREF_GROUPS_SYNCED, false);
	}

	public void setGroupListSynced(boolean synced) {
		putBoolean(PREF_GROUP_LIST_SYNCED, synced);
	}

	public boolean isGroupListSynced() {
		return getPreferences().getBoolean(PREF_GROUP_LIST_SYNCED, false);
	}

	@Override
	public void setContactsSynced(boolean synced) {
		putBoolean(PREF_CONTACTS_SYNCED, synced);
	}

	@Override
	public boolean isContactsSynced() {
		return getPreferences().getBoolean(PREF_CONTACTS_SYNCED, false);
	}

	@Override
	public void setBlacklistSynced(boolean synced) {
		putBoolean(PREF_BLACKLIST_SYNCED, synced);
	}

	@Override
	public boolean isBlacklistSynced() {
		return getPreferences().getBoolean(PREF_BLACKLIST_SYNCED, false);
	}

	public void setUserListSynced(boolean synced) {
		putBoolean(PREF_USER_LIST_SYNCED, synced);
	}

	public boolean isUserListSynced() {
		return getPreferences().getBoolean(PREF_USER_LIST_SYNCED, false);
	}

	public void setMemberListSynced(boolean synced) {
		putBoolean(PREF_MEMBER_LIST_SYNCED, synced);
	}

	public boolean isMemberListSynced() {
		return getPreferences().getBoolean(PREF_MEMBER_LIST_SYNCED, false);
	}

	@Override
	public void resetSyncFlags() {
		// Removes the keys instead of writing false, so the getters fall back to their false
		// default.
		getPreferences().edit()
				.remove(PREF_GROUPS_SYNCED)
				.remove(PREF_GROUP_LIST_SYNCED)
				.remove(PREF_CONTACTS_SYNCED)
				.remove(PREF_BLACKLIST_SYNCED)
				.remove(PREF_USER_LIST_SYNCED)
				.remove(PREF_MEMBER_LIST_SYNCED)
				.apply();
	}

	// 新消息提醒

	@Override
	public boolean isReceiveNotify() {
		// Notification options default to true until the user turns them off.
		return getPreferences().getBoolean(PREF_RECEIVE_NOTIFY, true);
	}

	@Override
	public void setReceiveNotify(boolean enabled) {
		putBoolean(PREF_RECEIVE_NOTIFY, enabled);
	}

	@Override
	public boolean isDetailEnabled() {
		return getPreferences().getBoolean(PREF_DETAIL, true);
	}

	@Override
	public void setDetailEnabled(boolean enabled) {
		putBoolean(PREF_DETAIL, enabled);
	}

	@Override
	public boolean isToneEnabled() {
		return getPreferences().getBoolean(PREF_TONE, true);
	}

	@Override
	public void setToneEnabled(boolean enabled) {
		putBoolean(PREF_TONE, enabled);
	}

	@Override
	public boolean isVibrateEnabled() {
		return getPreferences().getBoolean(PREF_VIBRATE, true);
	}

	// 免打扰

	public List<String> getDisabledGroups() {
		return getList(PREF_DISABLED_GROUPS);
	}

	public void setDisabledGroups(List<String> groupIds) {
		setList(PREF_DISABLED_GROUPS, groupIds);
	}

	public List<String> getDisabledUsers() {
		return getList(PREF_DISABLED_USERS);
	}

	public boolean isChatroomOwnerLeaveAllowed() {
		return getPreferences().getBoolean(PREF_CHATROOM_OWNER_LEAVE, true);
	}

	private List<String> getList(String key) {
		// Stored as one comma-joined string: "g1,g2" reads back as [g1, g2], and a missing or
		// empty value gives a new empty list the caller may change.
		String value = getPreferences().getString(key, null);
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(value)) {
			list.addAll(Arrays.asList(value.split(",")));
		}
		return list;
	}

	private void setList(String key, List<String> values) {
		// An empty or null list stores null, which removes the key; ids must not contain commas to
		// read back unchanged.
		String value = values == null || values.isEmpty() ? null : TextUtils.join(",", values);
		putString(key, value);
	}

	/**
	 * 退出登录: 清除环信账号与访问令牌
	 */
	@Override
	public void onLogout() {
		// setUsername comes from NotifySettings; the null token removes the stored key through
		// putString.
		setUsername(null);
		setAccessToken(null);
	}
}
