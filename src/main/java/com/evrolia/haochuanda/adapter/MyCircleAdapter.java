/*
 * Lists the user's circles, each a map of strings, showing title, statement, a head image and two
 * counts rendered as short Chinese phrases. Rows are recycled through a ViewHolder kept in the
 * view's tag. Each bind sets visibility for both count views, so a recycled row never keeps a
 * previous row's state.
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

/**
 * 我的圈子适配器
 * 
 * */
public class MyCircleAdapter extends BaseAdapter {
	/**
	 * Held by reference from the constructor; positions index it directly.
	 */
	private List<Map<String, String>> circleList = null;
	protected Context context;

	public MyCircleAdapter(Context context,
			List<Map<String, String>> dataList) {
		this.context = context;
		circleList = dataList;
	}

	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleList.get(position);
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
					R.layout.circle_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.circle_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.statement);
			holder.state = (TextView) convertView
					.findViewById(R.id.circle_item_state);
			holder.bbs_headimg = (ImageView) convertView
					.findViewById(R.id.bbs_headimg);
			holder.circle_usercount = (TextView) convertView
					.findViewById(R.id.circle_usercount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(circleList.get(position).get("title").toString());
		holder.content.setText(circleList.get(position).get(
				"statement").toString());
		// A count of "0" hides the view with INVISIBLE, which keeps its space in the layout. Any
		// other value, for example "4", becomes "有4人申请加入". The test compares strings, so "00"
		// would still be shown.
		String stateString = circleList.get(position).get("authstrCount")
				.toString();
		if ("0".equals(stateString)) {
			holder.state.setVisibility(View.INVISIBLE);
		} else {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("有" + stateString + "人申请加入");
		}
		// Same rule as the pending count: "0" hides the view, and "12" gives "有12人加入".
		String userCount = circleList.get(position).get("userCount")
				.toString();
		if ("0".equals(userCount)) {
			holder.circle_usercount.setVisibility(View.INVISIBLE);
		} else {
			holder.circle_usercount.setVisibility(View.VISIBLE);
			holder.circle_usercount.setText("有" + userCount + "人加入");
		}
		// The stored "sesnImgpath" path is appended to a fixed host prefix.
		String imgPathUrl = "http://img-host.example"
				+ circleList.get(position).get("sesnImgpath").toString();

		// The hand drawable shows while loading and on failure. RGB_565 uses half the per-pixel
		// memory of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)
				.showImageOnFail(R.drawable.hand).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgPathUrl,
				holder.bbs_headimg, options);
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView state;
		public TextView circle_usercount;
		public ImageView bbs_headimg;
	}

}
