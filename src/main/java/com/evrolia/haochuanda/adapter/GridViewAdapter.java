/*
 * Grid adapter that shows one thumbnail per address in imageUrls, loaded with Universal Image
 * Loader. getItem returns the address and the item id is the position. getView reuses a recycled
 * cell when it has one and always starts a load for the current address.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrolia.haochuanda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片缩略图网格适配器：每个地址一张缩略图。
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;

	public GridViewAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of grid_image_item is cast to ImageView below, so that layout's root must
			// be an ImageView.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_image_item, parent, false);
		}
		// Shows default_title while loading and when loading fails, caches in memory and on disk,
		// and decodes as RGB_565, which stores two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_title)
				.showImageOnFail(R.drawable.default_title)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imageUrls.get(position),
				(ImageView) convertView, options);
		return convertView;
	}
}
