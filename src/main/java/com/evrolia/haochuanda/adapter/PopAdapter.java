/*
 * Dropdown adapter in which each row shows the "detailName" value of its map. getItem returns the
 * whole map, so a click handler can read the row's other keys. The item id is the position.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolia.haochuanda.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉菜单适配器：每行一个detailName。
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public PopAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of pop_item is cast to TextView, so it must be one; a row whose map has no
			// detailName shows empty text.
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).get("detailName"));
		return convertView;
	}
}
