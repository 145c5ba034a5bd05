/* Stand-in for the Easemob chat SDK (com.easemob): no chat service is rebuilt, so there are no groups. */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public void getGroupsFromServer() {
	}
}
