/*
 * Supplies the view that ScrollableTabView.setAdapter places at each data index.
 */
package com.evrolia.haochuanda.widget;

import android.view.View;

/**
 * 为ScrollableTabView提供第position个标签的View。
 */
public interface TabAdapter {
	View getView(int position);
}
