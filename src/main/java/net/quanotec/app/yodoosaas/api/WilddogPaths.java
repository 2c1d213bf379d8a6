/*
 * Builds Wilddog database references rooted at the current user's organization code, optionally
 * narrowed to the user's id, an infos subtree and further child paths. One shared instance caches
 * orgCode and userId from UserManager when it is created. Each builder first refills these from
 * the application's current user if orgCode is empty, then chains the child segments and skips
 * empty ones. clearInstance drops the cached instance, so the next getInstance reads the user
 * again.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;
import android.text.TextUtils;

import com.wilddog.client.Wilddog;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.CredentialUtil;

public class WilddogPaths {

	private static WilddogPaths instance;

	private String orgCode;
	/**
	 * Stays 0 when no user was found at construction. The builders add the user segment only for
	 * ids above 0.
	 */
	private int userId;

	private WilddogPaths(Context context) {
		User master = UserManager.getInstance(context).getCurrentUser();
		if (master != null) {
			orgCode = master.getOrgCode();
			userId = master.getId();
		}
	}

	public static WilddogPaths getInstance(Context context) {
		if (instance == null) {
			instance = new WilddogPaths(context);
		}
		return instance;
	}

	public Wilddog getOrgRootRef() {
		return getOrgChildRef((String) null);
	}

	public Wilddog getOrgChildRef(String path) {
		loadUserIfMissing();
		Wilddog reference = new Wilddog(CredentialUtil.Wilddog.getWilddogUrl()).child(orgCode);
		if (!TextUtils.isEmpty(path)) {
			reference = reference.child(path);
		}
		return reference;
	}

	/**
	 * Reloads user data when orgCode is empty, as the org and info reference builders also do.
	 */
	public Wilddog getUserRef(String path) {
		loadUserIfMissing();
		Wilddog reference = new Wilddog(CredentialUtil.Wilddog.getWilddogUrl()).child(orgCode);
		if (userId > 0) {
			reference = reference.child(String.valueOf(userId));
		}
		if (!TextUtils.isEmpty(path)) {
			reference = reference.child(path);
		}
		return reference;
	}

	/**
	 * Example: orgCode A, userId 7, infoType t, an empty firstPath and secondPath s give the path
	 * A/7/infos/t/s.
	 */
	public Wilddog getInfoRef(String infoType, String firstPath, String secondPath) {
		loadUserIfMissing();
		Wilddog reference = new Wilddog(CredentialUtil.Wilddog.getWilddogUrl()).child(orgCode);
		if (userId > 0) {
			reference = reference.child(String.valueOf(userId));
		}
		reference = reference.child("infos");
		if (!TextUtils.isEmpty(infoType)) {
			reference = reference.child(infoType);
		}
		
		if (!TextUtils.isEmpty(firstPath)) {
			reference = reference.child(firstPath);
		}
		if (!TextUtils.isEmpty(secondPath)) {
			reference = reference.child(secondPath);
		}
		return reference;
	}

	public Wilddog getInfosRef(String type) {
		loadUserIfMissing();
		Wilddog reference = new Wilddog(CredentialUtil.Wilddog.getWilddogUrl()).child(orgCode);
		if (userId > 0) {
			reference = reference.child(String.valueOf(userId));
		}
		reference = reference.child("infos");
		if (!TextUtils.isEmpty(type)) {
			reference = reference.child(type);
		}
		return reference;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Expects the application's current user to be non-null whenever orgCode is empty.
	 */
	private void loadUserIfMissing() {
		if (TextUtils.isEmpty(orgCode)) {
			User appUser = YodooApplication.getInstance().getCurrentUser();
			orgCode = appUser.getOrgCode();
			userId = appUser.getId();
		}
	}

}
