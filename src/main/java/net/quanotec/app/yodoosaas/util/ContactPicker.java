package net.quanotec.app.yodoosaas.util;

import android.content.Intent;
import android.os.Bundle;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.ChooseColleaguesActivity;

/**
 * 联系人选择器
 */
public class ContactPicker {

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int requestCode) {
		// A title of 0 means no title; the final overload only looks up a string resource when the
		// id is non-zero.
		startChooseColleagues(activity, 0, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, int requestCode) {
		startChooseColleagues(activity, title, null, false, null, null, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param signleChecked
	 * @param canSelectedSelf
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, boolean signleChecked, boolean canSelectedSelf, int requestCode) {
		startChooseColleagues(activity, 0, signleChecked, canSelectedSelf, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param signleChecked
	 * @param canSelectedSelf
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, boolean signleChecked, boolean canSelectedSelf, int requestCode) {
		startChooseColleagues(activity, title, null, signleChecked, canSelectedSelf, null, null, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param groupId
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, String groupId, int requestCode) {
		startChooseColleagues(activity, 0, groupId, false, false, null, null, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param signleChecked
	 * @param newmembers
	 * @param oldmembers
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, boolean signleChecked, String[] newmembers, String[] oldmembers, int requestCode) {
		startChooseColleagues(activity, 0, signleChecked, newmembers, oldmembers, requestCode);

	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param signleChecked
	 * @param newmembers
	 * @param oldmembers
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, boolean signleChecked, String[] newmembers, String[] oldmembers, int requestCode) {
		startChooseColleagues(activity, title, null, signleChecked, newmembers, oldmembers, requestCode);

	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param groupId
	 * @param signleChecked
	 * @param newmembers
	 * @param oldmembers
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, String groupId,
			boolean signleChecked, String[] newmembers, String[] oldmembers, int requestCode) {
		startChooseColleagues(activity, title, groupId, signleChecked, false, newmembers, oldmembers, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param groupId
	 * @param signleChecked
	 * @param canSelectedSelf
	 * @param newmembers
	 * @param oldmembers
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, String groupId,
			boolean signleChecked, boolean canSelectedSelf, String[] newmembers, String[] oldmembers, int requestCode) {
		// Every overload ends up in the nine-argument version below. Omitted arrays and the group
		// id are passed as null, and omitted flags as false.
		startChooseColleagues(activity, title, groupId, signleChecked, canSelectedSelf, newmembers, oldmembers, null, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param title
	 * @param groupId
	 * @param signleChecked
	 * @param canSelectedSelf
	 * @param newmembers
	 * @param oldmembers
	 * @param requestCode
	 */
	public static void startChooseColleagues(QuanotecBaseActivity activity, int title, String groupId,
			boolean signleChecked, boolean canSelectedSelf, String[] newmembers, String[] oldmembers, String[] massControl, int requestCode) {
		// Null arguments are stored as null values under their keys. The chooser screen reads
		// these keys by name, so renaming one here changes what it receives.
		Bundle bundle = new Bundle();
		// 0 is the no-title marker used by the shorter overloads. Any other value must be a valid
		// string resource id, or getString throws.
		if (title != 0) {
			bundle.putString("title", activity.getString(title));
		}
		bundle.putString("groupId", groupId); // 群组ID
		bundle.putBoolean("signleChecked", signleChecked); // 是否单选
		bundle.putBoolean("canSelectedSelf", canSelectedSelf); // 是否能选择自己
		bundle.putStringArray("newmembers", newmembers);
		bundle.putStringArray("oldmembers", oldmembers);
		// massControl travels under the key signOutSide, the same key that startChooseWithChecked
		// uses.
		bundle.putStringArray("signOutSide", massControl);
		activity.openActivity(ChooseColleaguesActivity.class, bundle, requestCode);
	}

	/**
	 * 开始选择联系人(转发)
	 * 
	 * @param activity
	 * @param forwardMsgId
	 * @param signleChecked
	 * @param newmembers
	 * @param oldmembers
	 */
	public static void startChooseForForward(QuanotecBaseActivity activity, String forwardMsgId,
			boolean signleChecked, String[] newmembers, String[] oldmembers) {
		Bundle bundle = new Bundle();
		bundle.putString("forward_msg_id", forwardMsgId); // 转发消息id
		bundle.putBoolean("signleChecked", signleChecked); // 是否单选
		bundle.putStringArray("newmembers", newmembers);
		bundle.putStringArray("oldmembers", oldmembers);
		// This path uses the openActivity overload without a request code, unlike every other
		// entry point in this class.
		activity.openActivity(ChooseColleaguesActivity.class, bundle);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param signleChecked
	 * @param newmembers
	 * @param requestCode
	 */
	public static void startChooseSingle(QuanotecBaseActivity activity, boolean signleChecked, String[] newmembers, int requestCode) {
		startChooseSingle(activity, signleChecked, false, newmembers, requestCode);
	}

	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param signleChecked
	 * @param canSelectedSelf
	 * @param newmembers
	 * @param requestCode
	 */
	public static void startChooseSingle(QuanotecBaseActivity activity, boolean signleChecked, boolean canSelectedSelf, String[] newmembers, int requestCode) {
		// No title, group id or oldmembers key is set on this path.
		Bundle bundle = new Bundle();
		bundle.putBoolean("signleChecked", signleChecked);
		bundle.putStringArray("newmembers", newmembers);
		bundle.putBoolean("canSelectedSelf", true); // 始终可以选择自己
		activity.openActivity(ChooseColleaguesActivity.class, bundle, requestCode);
	}
	
	/**
	 * 开始选择联系人
	 * 
	 * @param activity
	 * @param newmembers
	 * @param requestCode
	 */
	public static void startChooseWithChecked(QuanotecBaseActivity activity, String[] newmembers, String[] oldmembers, String[] signOutSide, String[] chose_check, int requestCode) {
		// Only the member arrays are sent here; the title, group id and selection flags are not
		// set.
		Bundle bundle = new Bundle();
		bundle.putStringArray("newmembers", newmembers);
		bundle.putStringArray("oldmembers", oldmembers);
		bundle.putStringArray("signOutSide", signOutSide);
		bundle.putStringArray("chose_check", chose_check);
		activity.openActivity(ChooseColleaguesActivity.class, bundle, requestCode);
	}

	/**
	 * 获取已选择的联系人
	 * 
	 * @param data
	 * @return
	 */
	public static String[] getNewMembers(Intent data) {
		// A null result intent, which a cancelled pick can deliver, returns null instead of
		// throwing. Callers must handle a null array either way.
		return data == null ? null : data.getStringArrayExtra("newmembers");
	}

}
