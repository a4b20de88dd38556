// Stand-in for the IM service SDK's group manager (com.easemob.chat.EMGroupManager): the groups of
// the logged-in user, in-process (see EMChat).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	static EMGroupManager instance = new EMGroupManager();

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups, in the order they were created. */
	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public EMGroup getGroup(String groupId) {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId))
				return group;
		}
		return null;
	}

	/** Creates a group of the logged-in user; ids are "g1", "g2", ... (apart from user ids). */
	public EMGroup createGroup(String groupName, String description) {
		EMGroup group = new EMGroup("g" + (groups.size() + 1), groupName, description);
		groups.add(group);
		return group;
	}
}
