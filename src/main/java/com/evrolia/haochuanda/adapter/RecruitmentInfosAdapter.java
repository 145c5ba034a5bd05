/*
 * Binds reply records, each a map of string fields, to ListView rows for any of three host
 * activities, with no click handling. getView inflates the recruitment row layout once per
 * recycled view and keeps its child views in a ViewHolder tag. It then fills in the name, time and
 * text and loads a rounded avatar through the ImageLoader singleton. The list is kept by
 * reference, so callers change it and then notify the adapter.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.EventInfoActivity;
import com.evrolia.haochuanda.activity.HaoChuandaActivityReply;
import com.evrolia.haochuanda.activity.RecruitmentInfosActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecruitmentInfosAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> bbslist = null;
	protected Context context;
	
	/**
	 * The three constructors are identical apart from the activity type they accept; that activity
	 * supplies the inflater.
	 */
	public RecruitmentInfosAdapter(EventInfoActivity home,
			ArrayList<HashMap<String, String>> bbslist) {
		this.context = home;
		this.bbslist = bbslist;
		mInflater = LayoutInflater.from(home);
		
	}
	
	public RecruitmentInfosAdapter(HaoChuandaActivityReply home,
			ArrayList<HashMap<String, String>> bbslist) {
		this.context = home;
		this.bbslist = bbslist;
		mInflater = LayoutInflater.from(home);
		
	}
	public RecruitmentInfosAdapter(RecruitmentInfosActivity home,
			ArrayList<HashMap<String, String>> bbslist) {
		this.context = home;
		this.bbslist = bbslist;
		mInflater = LayoutInflater.from(home);
		
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.activity_recruitment_item, null);
			holder = new ViewHolder();
			holder.reply_name = (TextView) convertView
					.findViewById(R.id.reply_name);
			holder.repaly_time = (TextView) convertView
					.findViewById(R.id.repaly_time);
			holder.repaly_content = (TextView) convertView
					.findViewById(R.id.repaly_content);
			holder.re_head_img=(ImageView)convertView.findViewById(R.id.re_head_img);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.reply_name.setText(bbslist.get(position).get("replyUserName")
				.toString());
		// The time comes from the replytime key. As with the other fields, a missing key makes
		// toString throw NullPointerException.
		holder.repaly_time.setText(bbslist.get(position).get("replytime")
				.toString());
		holder.repaly_content.setText(bbslist.get(position).get("content")
				.toString());
		String imgUrl = bbslist.get(position).get("replyUserHead");
		// RoundedBitmapDisplayer(25) rounds the avatar's corners with a 25 pixel radius. The rest
		// is the hand placeholder, memory and disk caching, and RGB_565 bitmaps that take half the
		// memory of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.hand)
		.showImageOnFail(R.drawable.hand).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(25))
		.build();
		// replyUserHead is appended to a fixed host prefix, so a null value puts the text null
		// into the address.
		ImageLoader.getInstance().displayImage(
				"http://haochuanda.example"+imgUrl, holder.re_head_img,
				options);
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView bbsitemtitle;
		public ImageView bbsitemsign; 
		public TextView bbsitemcontent; 
		public TextView reply_name;
		public TextView repaly_time;
		public TextView repaly_content;
		public ImageView re_head_img;
		
	}
}
