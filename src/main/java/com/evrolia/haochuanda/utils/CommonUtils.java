/*
 * Passes the check to NetUtils.isOnline, so the result is true only when there is a connected
 * network.
 */
package com.evrolia.haochuanda.utils;

import android.content.Context;

import com.evrolia.haochuanda.base.NetUtils;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		return NetUtils.isOnline(context);
	}
}
