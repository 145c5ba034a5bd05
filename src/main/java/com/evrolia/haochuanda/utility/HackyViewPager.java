/*
 * ViewPager for the image viewer that adds only the constructor used when inflating from XML and
 * changes no behaviour.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 看大图用的ViewPager。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
