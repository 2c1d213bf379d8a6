// Stand-in for the chat SDK's com.easemob.chat.EMGroup (a chat group kept by the chat server),
// written from the app's calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	String groupName;
	String owner;
	final List<String> members = new ArrayList<String>();
	long lastModifiedTime;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public synchronized String getGroupName() {
		return groupName;
	}

	public synchronized long getLastModifiedTime() {
		return lastModifiedTime;
	}

	synchronized EMGroup copy() {
		EMGroup copy = new EMGroup(groupId);
		copy.groupName = groupName;
		copy.owner = owner;
		copy.members.addAll(members);
		copy.lastModifiedTime = lastModifiedTime;
		return copy;
	}

	@Override
	public String toString() {
		return groupName;
	}
}
