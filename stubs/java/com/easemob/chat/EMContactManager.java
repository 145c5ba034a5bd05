/* Stand-in for the Easemob chat SDK (com.easemob): no chat service is rebuilt, so the blacklist is empty and a
 * contact request is accepted without going anywhere. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernamesFromServer() {
		return new ArrayList<String>();
	}

	public void saveBlackList(List<String> blackList) {
	}

	public void addContact(String username, String reason) {
	}
}
