/*
 * Callback receiving the clicked list row, the inner widget and its position.
 */
package com.evrolia.haochuanda.utils;

import android.view.View;

/**
 * 文件名：ListItemClickHelp.java
 *
 */
public interface ListItemClickHelp {
	void onClick(View item, View widget, int position);
}
