/*
 * Binds news rows, each a string-keyed map, to a list, choosing per row between a text layout with
 * a thumbnail and a picture layout with an image grid by the row's "tplContent" value. getView
 * reuses row views through a ViewHolder kept as the view's tag and hides whichever layout is not
 * used. In the picture layout, taps pass the row's full URL and caption lists to imageBrower,
 * which starts the image pager.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.ImagePagerActivity;
import com.evrolia.haochuanda.activity.MainActivity;
import com.evrolia.haochuanda.utility.MyGrideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资讯信息列表适配器
 * 
 * */
public class InfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, Object>> infolist = null;
	/**
	 * Reassigned on each picture-layout bind to the first three or fewer URLs of that row, and
	 * handed to the grid's adapter.
	 */
	private List<String> list = new ArrayList<String>();
	protected Context context;

	public InfoAdapter(MainActivity context,
			ArrayList<HashMap<String, Object>> infolist) {
		this.context = context;
		this.infolist = infolist;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infolist.size();
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.acticity_info_item, null);
			holder = new ViewHolder();
			holder.infoitemtitleimg = (ImageView) convertView
					.findViewById(R.id.info_item_titleimg);
			holder.info_item_tplContent_text_rl = (RelativeLayout) convertView
					.findViewById(R.id.info_item_tplContent_text_rl);
			holder.info_item_tplContent_img_rl = (RelativeLayout) convertView
					.findViewById(R.id.info_item_tplContent_img_rl);
			holder.infoitemtitleimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.infoitemtitle = (TextView) convertView
					.findViewById(R.id.info_item_title);
			holder.infoitemtitlenew = (TextView) convertView
					.findViewById(R.id.info_item_title_new);
			holder.info_image_container = (MyGrideView) convertView
					.findViewById(R.id.info_image_container);
			holder.infoitemabstract = (TextView) convertView
					.findViewById(R.id.info_item_abstract);
			holder.infoitemtime = (TextView) convertView
					.findViewById(R.id.info_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "1" and "3" select the text layout; any other value, for example "2", selects the
		// picture layout. The key must be present, since equals is called on its value.
		if (infolist.get(position).get("tplContent").equals("1")
				|| infolist.get(position).get("tplContent").equals("3")) {
			holder.info_item_tplContent_text_rl.setVisibility(View.VISIBLE);
			holder.info_item_tplContent_img_rl.setVisibility(View.GONE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_title)
					.showImageOnFail(R.drawable.default_title)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The "titleImgUI" path is appended to a fixed host prefix; the default title drawable
			// shows while loading or on failure.
			ImageLoader.getInstance().displayImage(
					"http://img-host.example"
							+ infolist.get(position).get("titleImgUI"),
					holder.infoitemtitleimg, options);
			// Appending "" turns a missing value into the text "null" instead of throwing.
			holder.infoitemtitle.setText(infolist.get(position).get("title")
					+ "");
			holder.infoitemabstract.setText(infolist.get(position).get(
					"description")
					+ "");
			holder.infoitemtime.setText(infolist.get(position).get(
					"releaseDateStr")
					+ "");
		} else {
			holder.info_item_tplContent_text_rl.setVisibility(View.GONE);
			holder.info_item_tplContent_img_rl.setVisibility(View.VISIBLE);
			holder.infoitemtitlenew.setText(infolist.get(position).get("title")
					+ "");
			// Each entry of "contentImgList" holds "imgUrl" and "description"; the loop fills two
			// parallel lists so index i of each describes the same image.
			final ArrayList<HashMap<String, Object>> imageUrlsarr = (ArrayList<HashMap<String, Object>>) infolist
					.get(position).get("contentImgList");
			final ArrayList<String> imageUrls = new ArrayList<String>();
			final ArrayList<String> imageText = new ArrayList<String>();
			for (int i = 0; i < imageUrlsarr.size(); i++) {
				imageUrls.add(imageUrlsarr.get(i).get("imgUrl") + "");
				imageText.add(imageUrlsarr.get(i).get("description") + "");
			}
			// The grid shows at most three images: five URLs give indices 0 to 2, and two URLs
			// give both. The pager still gets the full lists.
			if (imageUrls.size() >= 3) {
				list = imageUrls.subList(0, 3);
			} else {
				list = imageUrls;
			}
			if (imageUrls != null && imageUrls.size() != 0) {
				holder.info_image_container.setVisibility(View.VISIBLE);
				holder.info_image_container.setAdapter(new GridViewAdapter(
						context, list));
			} else {
				holder.info_image_container.setVisibility(View.GONE);
			}
			// Set on every bind so a recycled view opens the images of its current row; the grid
			// list is a prefix of imageUrls, so itemPosition is also the image's index there.
			holder.info_image_container
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int itemPosition, long id) {
							if ((imageUrls != null && imageUrls.size() != 0)) {
								imageBrower(itemPosition, imageUrls, imageText);
							} else {
								Toast.makeText(context, "资讯图片获取失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			// A tap on the picture container opens the pager at the first image.
			holder.info_item_tplContent_img_rl
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((imageUrls != null && imageUrls.size() != 0)) {
								imageBrower(0, imageUrls, imageText);
							} else {
								Toast.makeText(context, "资讯图片获取失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

		return convertView;
	}

	/**
	 * Puts the URL list, the start index and the caption list, which line up by position, into an
	 * Intent and starts ImagePagerActivity from the adapter's context.
	 */
	protected void imageBrower(int position, ArrayList<String> urls,
			ArrayList<String> imageText) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_text", imageText);
		context.startActivity(intent);
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		public ImageView infoitemtitleimg;
		public TextView infoitemtitle;
		public TextView infoitemtitlenew;
		public TextView infoitemabstract;
		public TextView infoitemtime;
		public RelativeLayout info_item_tplContent_text_rl;
		public RelativeLayout info_item_tplContent_img_rl;
		public MyGrideView info_image_container;
	}

}
