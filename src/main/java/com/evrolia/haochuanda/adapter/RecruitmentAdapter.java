/*
 * Binds recruitment posts, each a map of strings, to a list. Each row shows title, content, the
 * poster's head image and an identity badge. Tapping the head image opens the poster's personal
 * details screen with that row's "topicUserID". Rows are recycled through a ViewHolder in the
 * view's tag, and every bind attaches a fresh click listener tied to the row's position.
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
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;
import com.evrolia.haochuanda.activity.RecruitmentActivity;
import com.evrolia.haochuanda.entity.ItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecruitmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Held by reference; getCount, getView and the click listener all index it by position.
	 */
	private ArrayList<HashMap<String, String>> recruitmentlist = null;
	private ArrayList<ItemEntity> items;
	private List<String> list = new ArrayList<String>();

	protected Context context;

	public RecruitmentAdapter(RecruitmentActivity context,
			ArrayList<HashMap<String, String>> recruitmentlist,
			ArrayList<ItemEntity> items) {
		this.context = context;
		this.recruitmentlist = recruitmentlist;
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return recruitmentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return recruitmentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_recruitment_item,
					null);
			holder = new ViewHolder();
			holder.recruitmentitemtitle = (TextView) convertView
					.findViewById(R.id.recruitment_item_title);
			holder.recruitmentitemcontent = (TextView) convertView
					.findViewById(R.id.recruitment_item_content);
			holder.titleimg = (ImageView) convertView
					.findViewById(R.id.recruitment_item_titleimg);
			holder.custIdentity = (ImageView) convertView
					.findViewById(R.id.recruitment_custIdentity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 仅当 custIdentity 为 03 时显示身份标识
		holder.custIdentity.setVisibility(View.GONE);
		if ("03".equals(recruitmentlist.get(position).get("custIdentity")
				.toString())) {
			holder.custIdentity.setVisibility(View.VISIBLE);
		}
		// Title and content must be present, since toString on a missing value throws.
		holder.recruitmentitemtitle
				.setText(recruitmentlist.get(position).get("title").toString());
		holder.recruitmentitemcontent
				.setText(recruitmentlist.get(position).get("content").toString());
		// Read without toString, so a missing key yields the text "null" after the host prefix
		// rather than an exception.
		String imgUrl = recruitmentlist.get(position).get("topicUserHead");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)
				.showImageOnFail(R.drawable.hand).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage("http://img-host.example" + imgUrl,
				holder.titleimg, options);

		// Replacing the listener on each bind makes a recycled image open the row it now shows,
		// not the row it was created for.
		holder.titleimg.setOnClickListener(new MyClick(position));
		return convertView;
	}

	/**
	 * Captures one row position at bind time. onClick looks up that row when tapped, so the list
	 * must still hold that index then.
	 */
	class MyClick implements View.OnClickListener {
		private int position;

		public MyClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PersonalDetailsActivity.class);
			intent.putExtra("topicUserID", recruitmentlist.get(position).get(
					"topicUserID"));
			// The extras are "topicUserID" from the row and "flag" set to true.
			intent.putExtra("flag", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Child views looked up once per inflated row.
	 */
	public final class ViewHolder {
		public TextView recruitmentitemtitle;
		public TextView recruitmentitemcontent;
		public ImageView titleimg;
		public ImageView custIdentity;
	}

}
