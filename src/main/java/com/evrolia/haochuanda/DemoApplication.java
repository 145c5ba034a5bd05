/*
 * Keeps the running application object in a static field so other code can reach it and its
 * context. When the process starts it initialises the image loader and constructs an HttpManager.
 * The login user name and password are stored in the default shared preferences. The contact map
 * is cached in memory and filled from the local user database the first time it is read after a
 * restart, and setContactList replaces the cache directly.
 */
package com.evrolia.haochuanda;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.evrolia.haochuanda.base.HttpManager;
import com.evrolia.haochuanda.db.UserDao;
import com.evrolia.haochuanda.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * 应用入口：保存登录的用户名和密码，初始化图片加载和网络请求
 */
public class DemoApplication extends Application {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/**
	 * Set in onCreate, so getContext and getInstance return null if they are called before the
	 * application has been created.
	 */
	private static DemoApplication instance;
	/** 当前用户的昵称 */
	public static String currentUserNick = "";

	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new HttpManager(); // 把上下文交给网络请求
	}

	public static Context getContext() {
		return instance;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getUserName() {
		return preferences().getString(PREF_USERNAME, null);
	}

	public void setUserName(String username) {
		preferences().edit().putString(PREF_USERNAME, username).commit();
	}

	public String getPassword() {
		return preferences().getString(PREF_PWD, null);
	}

	public void setPassword(String pwd) {
		preferences().edit().putString(PREF_PWD, pwd).commit();
	}

	/**
	 * 退出登录：忘记密码，再回调
	 */
	public void logout(EMCallBack callback) {
		// Clearing only the password is enough to end the login, because DemoHXSDKHelper.isLogined
		// needs both stored values to be non-null.
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}

	public Map<String, User> getContactList() {
		// 再次启动时内存中没有，读登录时存入数据库的联系人
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
