/*
 * Binds forum topic rows to list items, each built from a string map in bbslist paired by position
 * with an ItemEntity holding its image URLs. getView inflates one of two layouts depending on flag
 * and caches child views in a ViewHolder on the row tag. It then fills the text and badge
 * visibility, loads the poster's avatar through Universal Image Loader and shows up to three
 * thumbnails in a grid. Tapping the avatar opens the poster's details through MyClick, and tapping
 * a thumbnail opens ImagePagerActivity over that topic's full image list.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.BBSActivity;
import com.evrolia.haochuanda.activity.ImagePagerActivity;
import com.evrolia.haochuanda.activity.MyCircleBBSActivity;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.MyGrideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBSAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Image data per topic; getView indexes it with the same position as bbslist, so it needs at
	 * least as many entries.
	 */
	private ArrayList<ItemEntity> items;
	private ArrayList<HashMap<String, String>> bbslist = null;
	/**
	 * Thumbnail URLs for the row bound most recently; reassigned in every getView call before use.
	 */
	private List<String> list = new ArrayList<String>();
	private String[] imgUrls = null;
	private ArrayList<String> imgurls = new ArrayList<String>();
	/**
	 * true for the main forum, which uses acticity_bbs_item and sets the type, essence and
	 * topic-type fields; the circle constructor can pass false to use bbscircle_list_item and skip
	 * those fields.
	 */
	private boolean flag = true;

	/**
	 * @param bbsActivity
	 *            传入上下文
	 * @param bbslist
	 *            传入主页对应的bbs论坛数据
	 * @param items
	 *            传入bbs对应的图片数据
	 */
	public BBSAdapter(BBSActivity bbsActivity,
			ArrayList<HashMap<String, String>> bbslist,
			ArrayList<ItemEntity> items) {
		this.context = bbsActivity;
		this.bbslist = bbslist;
		this.mInflater = LayoutInflater.from(bbsActivity);
		this.items = items;
	}

	/**
	 * 圈子bbs点击进入时使用的bbs论坛的构造器
	 * 
	 * @param bbsActivity
	 *            传入上下文
	 * @param bbslist
	 *            传入 bbs对应的数据
	 * @param items
	 *            传入bbs对应的图片数据
	 * @param flag
	 *            圈子进入bbs 为false 文字显示不同
	 */
	public BBSAdapter(MyCircleBBSActivity bbsActivity,
			ArrayList<HashMap<String, String>> bbslist,
			ArrayList<ItemEntity> items, boolean flag) {
		this.context = bbsActivity;
		this.bbslist = bbslist;
		this.mInflater = LayoutInflater.from(bbsActivity);
		this.items = items;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// Row count comes from bbslist alone; items is not consulted.
		return bbslist.size();
	}

	@Override
	public Object getItem(int position) {
		return bbslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// flag is set only in the constructors, so a recycled view always has the layout this
			// adapter inflates; inflating with a null root ignores the item layout's root layout
			// params.
			if (flag) {
				convertView = mInflater.inflate(R.layout.acticity_bbs_item,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.bbscircle_list_item,
						null);
			}
			holder = new ViewHolder();
			holder.custIdentity = (ImageView) convertView.findViewById(R.id.bbs_custIdentity);
			
			holder.bbsitemsignhead = (ImageView) convertView
					.findViewById(R.id.bbs_item_head);
			holder.bbsitemtitle = (TextView) convertView
					.findViewById(R.id.bbs_item_title);
			holder.bbsitemcontent = (TextView) convertView
					.findViewById(R.id.bbs_item_content);

			holder.bbsitemtopicEssence = (TextView) convertView
					.findViewById(R.id.bbs_item_topicEssence);
			holder.bbsitemtopicType = (TextView) convertView
					.findViewById(R.id.bbs_item_topicType);
			holder.time = (TextView) convertView.findViewById(R.id.bbs_time);
			holder.grideView = (MyGrideView) convertView
					.findViewById(R.id.bbs_image_container);
			holder.type = (TextView) convertView.findViewById(R.id.bbs_type);
			holder.bbs_support = (TextView) convertView
					.findViewById(R.id.bbs_support);
			holder.bbs_discuss = (TextView) convertView
					.findViewById(R.id.bbs_discuss);
			holder.name = (TextView) convertView.findViewById(R.id.bbs_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden first because a recycled row may still show the badge from an earlier position;
		// it is shown only when custIdentity equals "03".
		holder.custIdentity.setVisibility(View.GONE);
		if("03".equals(bbslist.get(position).get("custIdentity").toString())){
			holder.custIdentity.setVisibility(View.VISIBLE);
		}
		
		holder.bbsitemcontent
				.setText(bbslist.get(position).get("content").toString());
		holder.bbsitemtitle.setText(bbslist.get(position).get("title")
				.toString());
		holder.time.setText(bbslist.get(position).get("createDateStr"));

		if (flag) {
			holder.type.setText(bbslist.get(position).get("topicClassifyStr"));

			// Only "0" hides and "1" shows; any other value leaves the visibility from whichever
			// row this view showed last.
			if ("0".equals(bbslist.get(position).get("topicEssence").toString())) {
				holder.bbsitemtopicEssence.setVisibility(View.GONE);
			} else if ("1".equals(bbslist.get(position).get("topicEssence")
					.toString())) {
				holder.bbsitemtopicEssence.setVisibility(View.VISIBLE);
			}

			if ("0".equals(bbslist.get(position).get("topicType").toString())) {
				holder.bbsitemtopicType.setVisibility(View.GONE);
			} else if ("1".equals(bbslist.get(position).get("topicType")
					.toString())) {
				holder.bbsitemtopicType.setVisibility(View.VISIBLE);
			}
		}

		holder.name.setText(bbslist.get(position).get("topicUserName"));
		holder.bbs_support.setText(bbslist.get(position).get("praisecount"));
		holder.bbs_discuss.setText(bbslist.get(position).get("topicReplyCount"));

		// A new MyClick on each bind captures this row's position, so a recycled view opens the
		// poster of the row it now shows.
		holder.bbsitemsignhead.setOnClickListener(new MyClick(position));
		String imgUrl = bbslist.get(position).get("topicUserHead");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)/*加载图片时的图片*/
				.showImageOnFail(R.drawable.hand)  /*加载失败时的图片*/
				.cacheInMemory(true)      /*下载后是否保存在内存中*/
				.cacheOnDisk(true)        /*下载后是否保存在文件中*/
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// topicUserHead is a path appended to the server base; the hand drawable shows while
		// loading and on failure, and images are cached in memory and on disk as RGB_565.
		ImageLoader.getInstance().displayImage(
				"http://server.example" + imgUrl,
				holder.bbsitemsignhead, options);
		ItemEntity itemEntity = items.get(position);
		List<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> imgurls = itemEntity.getImageUrls();
		// at most three thumbnails are shown
		if (imageUrls.size() >= 3) {
			// subList is a view over the entity's list: five URLs give the first three here, while
			// imgurls keeps all five for the pager.
			list = imageUrls.subList(0, 3);
		} else {
			list = imageUrls;
		}

		// With no images the grid is hidden and keeps whatever adapter it had; otherwise a new
		// GridViewAdapter over the trimmed list is set on every bind.
		if (imageUrls == null || imageUrls.size() == 0) {
			holder.grideView.setVisibility(View.GONE);
		} else {
			holder.grideView.setVisibility(View.VISIBLE);
			holder.grideView.setAdapter(new GridViewAdapter(this.context, list));
		}
		// The position here is the thumbnail's index in the grid; because the grid shows the first
		// entries of imgurls, it picks the same image in the full list.
		holder.grideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, imgurls);
			}
		});
		return convertView;
	}

	/**
	 * Opens PersonalDetailsActivity with the topicUserID of the row it was created for and a flag
	 * extra of true.
	 */
	class MyClick implements View.OnClickListener {
		private int position;

		public MyClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BBSAdapter.this.context,
					PersonalDetailsActivity.class);
			intent.putExtra("topicUserID",
					bbslist.get(position).get("topicUserID"));
			intent.putExtra("flag", true);
			BBSAdapter.this.context.startActivity(intent);
		}
	}

	/**
	 * Child views looked up once per inflated row and stored on its tag, so rebinding skips
	 * findViewById.
	 */
	public final class ViewHolder {
		public ImageView custIdentity;
		public ImageView bbsitemsignhead;
		public TextView bbsitemtitle;
		public TextView bbsitemcontent;
		public TextView bbsitemtopicEssence;
		public TextView bbsitemtopicType;
		public TextView time;
		public MyGrideView grideView;
		public ImageView bbsitemsign;
		public TextView type;
		public TextView bbs_support;
		public TextView bbs_discuss;
		public TextView name;
	}

	/**
	 * Passes the full URL list and the tapped index so the pager opens at that image; context is
	 * the activity given to the constructor, which can start activities.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);

	}

}
