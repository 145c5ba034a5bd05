/*
 * GridView for use inside list rows: onMeasure swaps the height spec for AT_MOST with a very large
 * size, so the grid measures tall enough to show all its rows instead of scrolling inside the row.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的GridView：量出全部行的高度，不自己滚动。
 */
public class MyGrideView extends GridView {

	public MyGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits, because MeasureSpec uses the top
		// two bits of the int for the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
