/*
 * ImageView subclass that adds only the constructor used when inflating from XML and behaves as a
 * plain ImageView.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的ImageView。
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
