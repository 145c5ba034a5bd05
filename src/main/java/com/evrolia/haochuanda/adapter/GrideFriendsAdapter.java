/*
 * Grid adapter for circle members, where each item is a map with a relative avatar path under
 * "customerHeadImg" and a display name under "customerName". getView inflates or reuses a
 * grid_friends_item cell, then loads the avatar from a fixed host plus that path and sets the
 * name. getItem returns the whole map, and the item id is the position.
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

import com.evrolia.haochuanda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 圈子成员网格适配器：头像（customerHeadImg）和名字（customerName）。
 */
public class GrideFriendsAdapter extends BaseAdapter {
	private List<HashMap<String, String>> dataList;
	private Context context;

	public GrideFriendsAdapter(List<HashMap<String, String>> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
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
		if (convertView == null) {
			// A recycled cell is rebound completely below, so nothing from its previous member
			// remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_friends_item, parent, false);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.grid_friends_head);
		TextView name = (TextView) convertView.findViewById(R.id.grid_friends_name);
		// The hand drawable shows while the avatar loads and when it fails; RGB_565 halves bitmap
		// memory compared with ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)
				.showImageOnFail(R.drawable.hand).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// 头像是路径，接在主机后面
		ImageLoader.getInstance().displayImage("http://circle-server.example"
				+ dataList.get(position).get("customerHeadImg"), head, options);
		// String concatenation turns a missing customerHeadImg key into the literal text "null"
		// after the host, while a missing name leaves the TextView empty.
		name.setText(dataList.get(position).get("customerName"));
		return convertView;
	}
}
