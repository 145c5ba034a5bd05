/*
 * Supplies one Button per tab position for a scrolling tab widget. Each button is labelled with
 * the upper-cased detailName of the matching distinct title, and the titles are rebuilt on every
 * call.
 */
package com.evrolia.haochuanda.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.widget.TabAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ScrollingTabsAdapter implements TabAdapter {
	private ArrayList<HashMap<String, Object>> mtitleArr;

	private final Activity activity;

	public ScrollingTabsAdapter(final Activity act,
			ArrayList<HashMap<String, Object>> titleArr) {

		this.activity = act;
		mtitleArr = titleArr;
	}

	@Override
	public View getView(final int position) {

		Button tab = (Button) activity.getLayoutInflater().inflate(
				R.layout.tabs, null);

		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < mtitleArr.size(); i++) {
			// Concatenating with an empty string turns a missing detailName into the text null
			// instead of throwing.
			list.add(mtitleArr.get(i).get("detailName") + "");
		}
		// Keep each distinct title once, in its first order
		Set<String> tab_sets = new HashSet<String>(list);
		String[] tabs_new = new String[tab_sets.size()];
		int cnt = 0;
		for (int i = 0; i < list.size(); i++) {
			if (tab_sets.contains(list.get(i))) {
				tabs_new[cnt] = list.get(i);
				tab_sets.remove(list.get(i));
				cnt++;
			}
		}

		// Titles A, B, A, C give the tabs A, B, C, so position 2 shows C and position 3 keeps the
		// layout's default text.
		if (position < tabs_new.length) {
			tab.setText(tabs_new[position].toUpperCase());
		}
		return tab;
	}
}
