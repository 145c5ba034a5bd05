/*
 * Adapts a list of magazine rows, each a map of strings, to a list view. Every row shows its title
 * and a cover image loaded from the row's "titleImgUI" value. Row views are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.evrolia.haochuanda.activity.MagazineActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MagazineAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Held by reference; its size is the row count, and positions index it directly.
	 */
	private ArrayList<HashMap<String, String>> magazinelist = null;
	protected Context context;

	public MagazineAdapter(MagazineActivity context,
			ArrayList<HashMap<String, String>> magazinelist) {
		this.context = context;
		this.magazinelist = magazinelist;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return magazinelist.size();
	}

	@Override
	public Object getItem(int position) {
		return magazinelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.acticity_magazine_item, null);
			holder = new ViewHolder();
			holder.magazineitemtitleimg = (ImageView) convertView
					.findViewById(R.id.magazine_item_titleimg);
			holder.magazineitemtitle = (TextView) convertView
					.findViewById(R.id.magazine_item_title);
			holder.magazineitemabstract = (TextView) convertView
					.findViewById(R.id.magazine_item_abstract);
			holder.magazineitempress = (TextView) convertView
					.findViewById(R.id.magazine_item_press);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Calling toString on the title requires the key to be present in every row.
		holder.magazineitemtitle
				.setText(magazinelist.get(position).get("title").toString());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_title)
				.showImageOnFail(R.drawable.default_title).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The URL is used as stored, with no host prefix. The default title drawable shows while
		// loading or on failure, and images are cached in memory and on disk.
		ImageLoader.getInstance().displayImage(
				magazinelist.get(position).get("titleImgUI"),
				holder.magazineitemtitleimg, options);
		return convertView;
	}

	/**
	 * Caches the looked-up child views of one row so recycling skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView magazineitemtitleimg;
		public TextView magazineitemtitle;
		public TextView magazineitemabstract;
		public TextView magazineitemtime;
		public TextView magazineitempress;
	}

}
