/*
 * Reports whether external storage is mounted; read-only or any other state yields false.
 */
package com.evrolia.haochuanda.utils;

import android.os.Environment;

public class Tools {

	/**
	 * 判断SDCARD是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
