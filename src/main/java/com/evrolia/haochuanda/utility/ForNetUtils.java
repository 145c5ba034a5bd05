/*
 * Passes the check to NetUtils.isOnline, so the result is true only when there is a connected
 * network.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;

import com.evrolia.haochuanda.base.NetUtils;

/**
 * 网络连接判断
 */
public class ForNetUtils {

	public static boolean isConnected(Context context) {
		return NetUtils.isOnline(context);
	}
}
