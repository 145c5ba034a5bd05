/*
 * Shows a list of members, each a map, with name, college, major, enrollment year, a head image
 * and, optionally, an add-to-circle label. The constructor's flag decides whether that label is
 * made visible on each bind. Rows are recycled through a ViewHolder held as the view's tag.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;

import java.util.List;
import java.util.Map;

public class MemberAdapter extends BaseAdapter {
	private List<Map<String, Object>> dataList;
	private Context context;
	/**
	 * When true, getView sets the add_circle view visible on every row.
	 */
	private boolean flag;

	public MemberAdapter(List<Map<String, Object>> dataList, Context context,
			boolean flag) {
		this.dataList = dataList;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.memeber_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.member_name);
			holder.grade = (TextView) convertView
					.findViewById(R.id.member_list_grade);
			holder.college = (TextView) convertView
					.findViewById(R.id.member_list_college);
			holder.year = (TextView) convertView
					.findViewById(R.id.member_list_year);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.member_list_head);
			holder.add_circle = (TextView) convertView
					.findViewById(R.id.add_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(dataList.get(position).get("customerName")
				.toString());

		holder.college.setText(dataList.get(position).get("college").toString());
		// The grade view receives the "major" value.
		holder.grade.setText(dataList.get(position).get("major").toString());
		// An empty year clears the view's text. Otherwise "2015", for example, becomes
		// "2015年入学".
		if (!"".equals(dataList.get(position).get("year").toString())) {
			holder.year.setText(dataList.get(position).get("year").toString()
					+ "年入学");
		} else {
			holder.year.setText("");
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)
				.showImageOnFail(R.drawable.hand).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The stored "customerHeadImg" path is appended to a fixed host prefix. The hand drawable
		// stands in while loading or if loading fails.
		String imgHeadUrl = "http://img-host.example"
				+ dataList.get(position).get("customerHeadImg").toString();
		ImageLoader.getInstance().displayImage(imgHeadUrl, holder.headImg,
				options);
		// When flag is false, the label keeps whatever visibility the inflated or recycled view
		// already has.
		if (flag) {
			holder.add_circle.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	public final class ViewHolder {
		public TextView grade;
		public TextView name;
		public TextView college;
		public TextView add_circle;
		public TextView year;
		public ImageView headImg;
	}
}
