/*
 * Binds a list of reply records, each a map of string fields, to ListView rows in the hosting
 * activity. getView inflates a row once, keeps its child views in a ViewHolder stored as the row's
 * tag, fills in the name, time and text, and loads the avatar through the shared ImageLoader.
 * Tapping the avatar runs a MyClick bound to that row's position, which opens the personal details
 * screen for the row's topicUserID. The list is kept by reference, so the owner changes it and
 * then calls notifyDataSetChanged.
 */
package com.evrolia.haochuanda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.EventInfoActivity;
import com.evrolia.haochuanda.activity.HaoChuandaActivityReply;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecruitmentInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> bbslist = null;
	/**
	 * Reassigned on every getView call before it is read, so it carries nothing from one row to
	 * the next.
	 */
	private ViewHolder holder; 
	protected Context context;
	
	/**
	 * Both constructors do the same work. The activity supplies the inflater and is also the
	 * context that MyClick starts activities from.
	 */
	public RecruitmentInfoAdapter(EventInfoActivity home,
			ArrayList<HashMap<String, String>> bbslist) {
		this.context = home;
		this.bbslist = bbslist;
		mInflater = LayoutInflater.from(home);
		
	}
	
	public RecruitmentInfoAdapter(HaoChuandaActivityReply home,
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row can be recycled, so the view lookups happen only here;
		// later binds read them back from the tag.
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
			holder.userReply=(Button)convertView.findViewById(R.id.user_reply);
			holder.userReplyList=(ListView)convertView.findViewById(R.id.user_reply_list);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each map must hold replyUserName, replytimeStr and content, because calling toString on
		// a missing key's null value throws NullPointerException.
		holder.reply_name.setText(bbslist.get(position).get("replyUserName")
				.toString());
		holder.repaly_time.setText(bbslist.get(position).get("replytimeStr")
				.toString());
		holder.repaly_content.setText(bbslist.get(position).get("content")
				.toString());
		String imgUrl = bbslist.get(position).get("replyUserHead");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.hand)
		.showImageOnFail(R.drawable.hand).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// replyUserHead is appended to a fixed host prefix. The hand drawable shows while loading
		// and on failure, and RGB_565 bitmaps use half the memory of ARGB_8888.
		ImageLoader.getInstance().displayImage(
				"http://haochuanda.example"+imgUrl, holder.re_head_img,
				options);
		// A fresh listener is set on each bind, so a recycled avatar reports the position it now
		// shows rather than the one it was created for.
		holder.re_head_img.setOnClickListener(new MyClick(position));
		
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
		public Button userReply;
		public ListView userReplyList;
		
	}
	class MyClick implements View.OnClickListener{
		private int position;
			public MyClick(int position){
				this.position=position;
			}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PersonalDetailsActivity.class);
            intent.putExtra("topicUserID", bbslist.get(position).get("topicUserID"));
            intent.putExtra("flag", true);
            context.startActivity(intent);
		}
	}
}
