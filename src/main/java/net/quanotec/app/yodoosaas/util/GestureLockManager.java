/*
 * Keeps a gesture code, an is-set flag and an error count in the private preferences file
 * GestureLockPreferences, and launches GestureLockActivity with a status in a Bundle. One shared
 * instance holds one preferences object and one editor, and every setter commits at once.
 * getInstance must run before any other method.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.GestureLockActivity;

/**
 * 手势加密管理
 */
public class GestureLockManager {

	/**
	 * One instance; each getInstance call makes the activity it passes the one that opens the
	 * gesture screen.
	 */
	private static GestureLockManager instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private BaseActivity activity;

	@SuppressLint("CommitPrefEdits")
	private GestureLockManager(BaseActivity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("GestureLockPreferences", Context.MODE_PRIVATE);
		// One editor is made here and reused by every setter. Each setter calls commit, which
		// writes synchronously before returning.
		editor = preferences.edit();
	}

	public static GestureLockManager getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new GestureLockManager(activity);
		}
		instance.activity = activity;
		return instance;
	}

	/** 保存手势安全码 */
	public void saveGesture(List<Integer> gesture) {
		if (gesture != null) {
			// Digits are joined with no separator, so [1, 5, 9] is stored as "159". getGesture
			// reads it back one character per element, so the value only round-trips when every
			// element is 0 to 9.
			StringBuilder sb = new StringBuilder();
			for (Integer integer : gesture) {
				sb.append(integer);
			}
			editor.putString("gesture", sb.toString());
			editor.commit();
			// The flag is raised only for a non-null list. An empty list stores "" and still marks
			// the gesture as set.
			setIsSet(true);
		}
	}

	/** 获取手势安全码 */
	public int[] getGesture() {
		String gestureString = preferences.getString("gesture", null);
		// Stays empty when nothing is stored, including after reset.
		int[] gesture = new int[0];
		if (gestureString != null) {
			int length = gestureString.length();
			gesture = new int[length];
			for (int i = 0; i < length; i++) {
				// Each character becomes one element, so "159" gives {1, 5, 9}. A non-digit
				// character would throw NumberFormatException.
				gesture[i] = Integer.valueOf(String.valueOf(gestureString.charAt(i)));
			}
		}
		return gesture;
	}

	/** 设置手势安全码是否被设置 */
	public void setIsSet(boolean isSet) {
		editor.putBoolean("isSet", isSet);
		editor.commit();
	}

	/** 手势安全码是否被设置 */
	public boolean isSet() {
		return preferences.getBoolean("isSet", false);
	}

	/** 设置输入错误次数 */
	public void setErrorCount(int errorCount) {
		editor.putInt("errorCount", errorCount);
		editor.commit();
	}

	/** 获取输入错误次数 */
	public int getErrorCount() {
		// Falls back to 5 when no count was ever stored, which is the same value reset writes.
		return preferences.getInt("errorCount", 5);
	}

	/** 重置 */
	public void reset() {
		// Putting null removes the key, so getGesture then returns an empty array.
		editor.putString("gesture", null);
		editor.commit();
		setIsSet(false);
		setErrorCount(5);
	}

	/**
	 * 启动手势安全码界面
	 */
	public void openGestureActivity(GestureLockActivity.GestureStatus status) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("gestureStatus", status);
		// Opened from the activity of the latest getInstance call (the one being resumed).
		activity.openActivity(GestureLockActivity.class, bundle);
	}

}
