/*
 * Shows a horizontally scrolling row of tabs, one built by the adapter for each data entry.
 * Selecting a tab marks only that tab as selected and asks MainActivity to load that entry's list
 * by its detailID and detailType. setAdapter rebuilds the whole row and selects the given position
 * at once, so a load starts without any tap.
 */
package com.evrolia.haochuanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrolia.haochuanda.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可横向滚动的分类标签条：每个分类一个标签；选中一个标签（以及setAdapter选中的那个）
 * 就让MainActivity加载该分类（detailID、detailType）的资讯。
 */
public class ScrollableTabView extends HorizontalScrollView {

	private final LinearLayout mTabs;

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs);
	}

	/**
	 * 把第position个标签标为当前标签。
	 */
	public void setViewPage(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// Only the tab at position ends up selected; a position outside the row leaves no tab
			// selected.
			mTabs.getChildAt(i).setSelected(i == position);
		}
	}

	public void setAdapter(TabAdapter adapter,
			final ArrayList<HashMap<String, Object>> data, int position) {
		mTabs.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			final int index = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(data, index);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// position must index data; with empty data, the data.get call in selectTab throws.
		selectTab(data, position);
	}

	private void selectTab(ArrayList<HashMap<String, Object>> data, int position) {
		// The view's context must be a MainActivity. Map values become strings through + "", so a
		// missing key is passed on as "null".
		setViewPage(position);
		((MainActivity) getContext()).loadLvNewsData(
				data.get(position).get("detailID") + "",
				data.get(position).get("detailType") + "", position);
	}
}
