/*
 * Treats the user as logged in only while DemoApplication holds both a stored user name and a
 * stored password.
 */
package com.evrolia.haochuanda;

/**
 * 登录状态：保存了用户名和密码即视为已登录
 */
public class DemoHXSDKHelper {

	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return DemoApplication.getInstance().getUserName() != null
				&& DemoApplication.getInstance().getPassword() != null;
	}
}
