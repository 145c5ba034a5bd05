/*
 * Shows timeline entries as rows with a title, text and a date marker. Within a run of consecutive
 * rows that share the same dynamicDateStr, only the first row shows the marker. getView binds each
 * row through a cached ViewHolder and compares its date with the previous entry, and show fills in
 * the day and month views.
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

public class TimelineAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	/**
	 * The inflater is not set here; getView takes it from the parent's context on the first
	 * inflation.
	 */
	public TimelineAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.time_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.fragment_content);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.fragment_title);
			viewHolder.show_day = (TextView) convertView
					.findViewById(R.id.show_day);
			viewHolder.show_month = (TextView) convertView
					.findViewById(R.id.show_month);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.content.setText(list.get(position).get("content").toString());

		viewHolder.title.setText(list.get(position).get("title").toString());

		String date = list.get(position).get("dynamicDateStr").toString();

		// Position 0 has no earlier row, so it always shows its date.
		if (position != 0) {
			// 如果跟上个item的日期一样，让日和月隐藏
			if (list.get(position - 1).get("dynamicDateStr").toString()
					.equals(date)) {
				viewHolder.show_day.setVisibility(View.GONE);
				viewHolder.show_month.setVisibility(View.GONE);
			} else {
				show(viewHolder, date);
			}
		} else {
			show(viewHolder, date);
		}

		return convertView;
	}

	/**
	 * Both views are made visible first because a recycled row may still be hidden from an earlier
	 * bind. The value 今天 (today) shows only the month view, with that text. Any other date must
	 * contain a dash: for example, 12-05 shows day 12 and month 05月. A date without a dash makes
	 * dates[1] throw.
	 */
	public void show(ViewHolder viewHolder, String date) {
		viewHolder.show_day.setVisibility(View.VISIBLE);
		viewHolder.show_month.setVisibility(View.VISIBLE);
		if ("今天".equals(date)) {
			viewHolder.show_day.setVisibility(View.GONE);
			viewHolder.show_month.setText("今天");
		} else {
			viewHolder.show_day.setVisibility(View.VISIBLE);
			String[] dates = date.split("-");
			viewHolder.show_day.setText(dates[0]);
			viewHolder.show_month.setText(dates[1] + "月");
		}
	}

	static class ViewHolder {
		
		public TextView content;

		public TextView show_day;
		public TextView show_month;

		public TextView title;
	}
}
