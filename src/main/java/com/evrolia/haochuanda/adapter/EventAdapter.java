/*
 * Binds event rows (string maps) to list items that show the title, content, praise and reply
 * counts, a sign-up count and a round-cornered image loaded from a relative path. Tapping the
 * image opens PersonalDetailsActivity for that row's "topicUserID", with a "flag" extra set to
 * true.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.EventActivity;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;
import com.evrolia.haochuanda.entity.ItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> eventlist = null;
	private ArrayList<ItemEntity> items;
	private List<String> list = new ArrayList<String>();
	protected Context context;

	public EventAdapter(EventActivity eventActivity,
			ArrayList<HashMap<String, String>> eventlist, ArrayList<ItemEntity> items) {
		super();
		this.context = eventActivity;
		this.eventlist = eventlist;
		mInflater = LayoutInflater.from(eventActivity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return eventlist.size();
	}

	@Override
	public Object getItem(int position) {
		return eventlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder per call, taken either from a newly inflated row or from the tag of a
		// recycled row.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_event_item, null);
			holder = new ViewHolder();
			holder.eventitemtitle = (TextView) convertView.findViewById(R.id.event_item_title);
			holder.eventitemcontent = (TextView) convertView
					.findViewById(R.id.event_item_content);
			holder.participatecount = (TextView) convertView
					.findViewById(R.id.event_participatecount);
			holder.bbsitemsignhead = (ImageView) convertView
					.findViewById(R.id.event_item_titleimg);
			holder.bbs_support = (TextView) convertView
					.findViewById(R.id.event_support);
			holder.bbs_discuss = (TextView) convertView
					.findViewById(R.id.event_discuss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "title" and "content" must be present, because toString is called on them; the count
		// fields are passed to setText directly.
		holder.eventitemtitle.setText(eventlist.get(position).get("title").toString());
		holder.eventitemcontent.setText(eventlist.get(position).get("content").toString());
		holder.bbs_support.setText(eventlist.get(position).get("praisecount"));
		holder.bbs_discuss.setText(eventlist.get(position).get("topicReplyCount"));
		// With "participatecount" set to "12", the label reads "12人报名" (12 people signed up).
		holder.participatecount.setText(eventlist.get(position).get("participatecount")+"人报名");
		
		// A relative path; the base address is prepended when the image is requested below.
		String imgUrl = eventlist.get(position).get("topicUserHead");

		// 显示网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)// 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.hand)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 是否緩存都內存中
				.cacheOnDisk(true)// 是否緩存到sd卡上
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(25)).build();

		ImageLoader.getInstance().displayImage(
				"http://bbs.example" + imgUrl, holder.bbsitemsignhead,
				options);// 普通显示图片
		// A new listener is set on every bind, so a recycled view always opens the profile of the
		// row it currently shows.
		holder.bbsitemsignhead.setOnClickListener(new MyClick(position));
		return convertView;
	}
	/**
	 * Holds the row position it was created for and looks the user ID up in eventlist when tapped,
	 * so it reads the row as it is at click time.
	 */
	class MyClick implements View.OnClickListener{
		private int position;
		public MyClick(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, PersonalDetailsActivity.class);
			intent.putExtra("topicUserID", eventlist.get(position).get("topicUserID"));
			intent.putExtra("flag",true);
			// context is the EventActivity given to the constructor, so the activity can be
			// started from it directly.
			context.startActivity(intent);
		}
		
	}

	/**
	 * Caches each row's child views after the first inflate so later binds skip findViewById.
	 */
	public final class ViewHolder {
		public TextView eventitemtitle;
		public TextView eventitemcontent;
		public TextView participatecount;
		public ImageView bbsitemsignhead;
		public TextView bbs_support;
		public TextView bbs_discuss;
	}

}
