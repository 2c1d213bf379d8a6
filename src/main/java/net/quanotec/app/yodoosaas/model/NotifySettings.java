/*
 * Defines the settings contract a chat and session layer reads: stored account name and password,
 * SDK switches, whether groups, contacts and the blacklist have been synced, and new-message alert
 * options. Subclasses supply storage for every abstract getter and setter, while the SDK switches
 * carry fixed defaults a subclass may override. Sync flags are paired setters and getters that
 * resetSyncFlags clears together, and onLogout is an empty hook a subclass can fill.
 */
package net.quanotec.app.yodoosaas.model;

import android.content.Context;

/**
 * 聊天与会话模型的基类: 会话数据(环信账号、密码)的读写、SDK设置、同步状态与新消息提醒设置
 */
public abstract class NotifySettings {

	/**
	 * Set once by the constructor and left for subclasses to use; this class never reads it
	 * itself.
	 */
	protected Context context;

	public NotifySettings(Context context) {
		this.context = context;
	}

	// 会话数据

	public abstract boolean setUsername(String username);

	public abstract String getUsername();

	public abstract boolean setPassword(String password);

	public abstract String getPassword();

	/**
	 * 主进程的进程名, 即应用包名
	 */
	public abstract String getPackageName();

	// SDK设置

	public boolean isSandboxMode() {
		return false;
	}

	public boolean isDebugMode() {
		return false;
	}

	public boolean isAutoLogin() {
		return true;
	}

	public boolean isAutoAccept() {
		return false;
	}

	public boolean isAcceptInvitationAlways() {
		// Follows isAutoAccept, so a subclass that overrides only isAutoAccept changes both
		// answers.
		return isAutoAccept();
	}

	public boolean isUseRoster() {
		return true;
	}

	public boolean isRequireAck() {
		return true;
	}

	public boolean isRequireDeliveryAck() {
		return true;
	}

	// 同步状态

	public abstract void setGroupsSynced(boolean synced);

	public abstract boolean isGroupsSynced();

	public abstract void setContactsSynced(boolean synced);

	public abstract boolean isContactsSynced();

	public abstract void setBlacklistSynced(boolean synced);

	public abstract boolean isBlacklistSynced();

	/**
	 * 清除保存的全部同步状态
	 */
	public abstract void resetSyncFlags();

	// 新消息提醒

	public abstract boolean isReceiveNotify();

	public abstract void setReceiveNotify(boolean enabled);

	public abstract boolean isDetailEnabled();

	public abstract void setDetailEnabled(boolean enabled);

	public abstract boolean isToneEnabled();

	public abstract void setToneEnabled(boolean enabled);

	public abstract boolean isVibrateEnabled();

	/**
	 * 退出登录时调用
	 */
	public void onLogout() {
	}
}
