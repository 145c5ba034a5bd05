/* Stand-in for the Easemob chat SDK (com.easemob): no chat service is rebuilt, so sign-in and sign-out report
 * success at once and there are no conversations to load. */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void loadAllConversations() {
	}
}
