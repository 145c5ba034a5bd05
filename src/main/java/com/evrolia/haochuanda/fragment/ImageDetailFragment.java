/*
 * One page of the full-size image viewer. newInstance stores the image address in the fragment
 * arguments under "url", and onCreateView reads it back and loads it with ImageLoader. Keeping the
 * address in the arguments rather than a field means the system can restore it when it recreates
 * the fragment.
 */
package com.evrolia.haochuanda.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrolia.haochuanda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看大图的一页：显示一张网络图片。
 */
public class ImageDetailFragment extends Fragment {

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of image_detail_fragment is cast to ImageView and returned as the page view, so
		// that layout must be a single ImageView.
		ImageView image = (ImageView) inflater.inflate(R.layout.image_detail_fragment, container, false);
		// Unlike the grid thumbnails, no RGB_565 is set, so the large image is decoded at the
		// loader's default quality.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_title)
				.showImageOnFail(R.drawable.default_title)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), image, options);
		return image;
	}
}
