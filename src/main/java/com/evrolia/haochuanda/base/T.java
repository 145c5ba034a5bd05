/*
 * Builds and shows a Toast in one call; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.evrolia.haochuanda.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class T {

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
