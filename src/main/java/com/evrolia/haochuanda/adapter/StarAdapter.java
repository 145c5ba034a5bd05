/*
 * Binds a list of star entries, each a map of string fields, to ListView rows for StarActivity.
 * getView inflates the star row layout once per recycled view and caches its child views in a
 * ViewHolder tag. It then sets two text lines and loads the entry's picture through the
 * ImageLoader singleton.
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
import com.evrolia.haochuanda.activity.StarActivity;
import com.evrolia.haochuanda.utility.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class StarAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> starlist = null;
	protected Context context;
	
	
	public StarAdapter(StarActivity activityActivity,
			ArrayList<HashMap<String, String>> starlist) {
		this.context = activityActivity;
		this.starlist = starlist;
		mInflater = LayoutInflater.from(activityActivity);
		
	}
	@Override
	public int getCount() {
		return starlist.size();
	}

	@Override
	public Object getItem(int position) {
		return starlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means nothing can be recycled, so the view lookups happen only here;
		// later binds read them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_star_item, null);
			holder = new ViewHolder();
			holder.staritemnameimg=(ImageView)convertView.findViewById(R.id.star_item_nameimg);
			holder.staritemname = (TextView) convertView
					.findViewById(R.id.star_item_name);
			holder.staritemposition = (TextView) convertView
					.findViewById(R.id.star_item_position);
			holder.staritemabstract = (TextView) convertView
					.findViewById(R.id.star_item_abstract);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name line shows the description field and the position line shows the title. Both
		// keys must be present, or toString throws NullPointerException.
		holder.staritemname.setText(starlist.get(position).get("description").toString());
		holder.staritemposition.setText(starlist.get(position).get("title").toString());
		

		// The options are rebuilt on every bind: default_title shows while loading and on failure,
		// images are cached in memory and on disk, and bitmaps are decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_title)
        .showImageOnFail(R.drawable.default_title)
        .cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
		// titleImgUI is used as the full image address, without the host prefix that the reply
		// adapters add.
		ImageLoader.getInstance().displayImage(starlist.get(position).get("titleImgUI"), holder.staritemnameimg, options);
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView staritemtitle;
		public TextView staritemname;
		public TextView staritemposition;
		public TextView staritemtime;
		public NetImageView staritemtitleimg;
		public TextView staritemabstract;
		public ImageView staritemnameimg;
		
	}
}
