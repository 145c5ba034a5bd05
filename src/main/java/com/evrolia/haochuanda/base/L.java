/*
 * Thin wrappers that pass verbose and error messages with their tag straight to android.util.Log.
 */
package com.evrolia.haochuanda.base;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
