/*
 * Renders circle topic rows, each a map of strings, using the same row layout as the circle list.
 * It adds a rounded poster head image and shows only the pending-application count. Rows are
 * recycled through a ViewHolder stored as the view's tag.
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

import java.util.List;
import java.util.Map;

public class MyCircleBBSAdapter extends BaseAdapter {
	
	private List<Map<String,String>> circleList = null;
	protected Context context;

	public MyCircleBBSAdapter(Context context,List<Map<String,String>> dataList){
		this.context = context;
		circleList = dataList;
	}

	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_list_item,null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.circle_title);
			holder.content = (TextView) convertView.findViewById(R.id.statement);
			holder.state = (TextView) convertView.findViewById(R.id.circle_item_state);
			holder.bbs_headimg = (ImageView) convertView.findViewById(R.id.bbs_headimg);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title view receives the "statement" value, and the content view receives "title".
		holder.title.setText(circleList.get(position).get("statement").toString());
		holder.content.setText(circleList.get(position).get("title").toString());
		String stateString = circleList.get(position).get("authstrCount").toString();
		// A count of "0" hides the view with GONE, so it takes no space; otherwise "3" becomes
		// "有3人申请加入". The layout's user-count view is not touched here.
		if("0".equals(stateString)){
			holder.state.setVisibility(View.GONE);
		}else {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("有"+stateString+"人申请加入");	
		}
		// The "topicUserHead" path is appended to a fixed host prefix.
		String imgPathUrl = "http://img-host.example"+circleList.get(position).get("topicUserHead").toString();
		
		// RoundedBitmapDisplayer(25) draws the loaded bitmap with corners of radius 25 pixels. The
		// hand drawable shows while loading or on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)
				.showImageOnFail(R.drawable.hand).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(25))
				.build();
		ImageLoader.getInstance().displayImage(imgPathUrl,
				holder.bbs_headimg, options);
		return convertView;
	}
	
	/**
	 * Child views looked up once per inflated row.
	 */
	public final class ViewHolder {

		public TextView title;
		public TextView content;
		public TextView state;
		public ImageView bbs_headimg;
	}

}
