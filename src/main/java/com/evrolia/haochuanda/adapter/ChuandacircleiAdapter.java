/*
 * Binds a list of circle rows (string maps) to list items that show a title, a statement, a
 * remotely loaded image and a relation tag whose text, colour and background follow the row's
 * "circleRelation" code. Tapping the tag on rows coded "00" or "01" flips the code in the row map,
 * then fills the shared dataMap with the user and session IDs. It then calls upData, which posts
 * those parameters on a worker thread and toasts the Boolean result back on the thread that
 * created its Handler. The list is redrawn at once, without waiting for the server.
 */
package com.evrolia.haochuanda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.ChuandacircleindustryAvtivity;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChuandacircleiAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> chuandacirclelist = null;
	/**
	 * One entry per row position, each set to false by init; being static, it is shared by all
	 * instances and replaced each time an adapter is constructed.
	 */
	public static Map<Integer, Boolean> isChecked;
	/**
	 * Reassigned on every getView call, so it refers only to the row currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Request parameters from the most recent tag click; btClick must fill it before calling
	 * upData, which reads it.
	 */
	private Map<String, String> dataMap;
	protected Context context;
	private String userId;

	public ChuandacircleiAdapter(
			ChuandacircleindustryAvtivity chuandacircleindustryAvtivity,
			ArrayList<HashMap<String, String>> chuandacirclelist, String userId) {
		super();
		this.context = chuandacircleindustryAvtivity;
		this.chuandacirclelist = chuandacirclelist;
		mInflater = LayoutInflater.from(chuandacircleindustryAvtivity);
		this.userId = userId;
		// Must run after chuandacirclelist is assigned, because init sizes isChecked from it.
		init();
	}

	@Override
	public int getCount() {
		return chuandacirclelist.size();
	}

	@Override
	public Object getItem(int position) {
		return chuandacirclelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Seeds isChecked with false for positions 0 to size-1; an empty list leaves it empty.
	 */
	private void init() {
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < chuandacirclelist.size(); i++) {
			isChecked.put(i, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.acticity_chuandacircle_item, null);
			holder = new ViewHolder();

			holder.chuandacircleitemsignhead = (ImageView) convertView
					.findViewById(R.id.chuandacircle_item_head);
			holder.chuandacircleitemtitle = (TextView) convertView
					.findViewById(R.id.chuandacircle_item_title);
			holder.chuandacircleitemcontent = (TextView) convertView
					.findViewById(R.id.chuandacircle_item_content);
			holder.chuandacircleitemrelationtape = (TextView) convertView
					.findViewById(R.id.chuandacircle_item_relation_tape);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row must hold "sessionName", "statement" and "sesnImgpath", because toString is
		// called on the looked-up values.
		holder.chuandacircleitemtitle.setText(chuandacirclelist.get(position)
				.get("sessionName").toString());
		holder.chuandacircleitemcontent.setText(chuandacirclelist.get(position)
				.get("statement").toString());
		// The row carries only a relative image path, which is appended to the server's base
		// address.
		String imgPathUrl = "http://bbs.example"
				+ chuandacirclelist.get(position).get("sesnImgpath")
						.toString();
		// 显示网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hand)// 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.hand)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 是否緩存都內存中
				.cacheOnDisk(true)// 是否緩存到sd卡上
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(imgPathUrl,
				holder.chuandacircleitemsignhead, options);// 普通显示图片
		// Codes map to labels: "00" apply to join, "01" cancel application, "02" rejected, "03"
		// joined. Any other value, including null, matches no branch, so a recycled view keeps the
		// tag it last showed.
		String Relation = chuandacirclelist.get(position).get(
				"circleRelation");
		// Each clickable branch installs a new btClick bound to this position, replacing the
		// listener left on a recycled view.
		if ("00".equals(Relation)) {
			holder.chuandacircleitemrelationtape
					.setOnClickListener(new btClick(position));
			holder.chuandacircleitemrelationtape.setText("申请加入");
			holder.chuandacircleitemrelationtape.setTextColor(Color
					.parseColor("#70A287"));
			holder.chuandacircleitemrelationtape
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.rect_00));
		} else if ("01".equals(Relation)) {
			holder.chuandacircleitemrelationtape
					.setOnClickListener(new btClick(position));
			holder.chuandacircleitemrelationtape.setText("取消申请");
			holder.chuandacircleitemrelationtape.setTextColor(Color
					.parseColor("#B7464A"));
			holder.chuandacircleitemrelationtape
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.rect_01));
		} else if ("02".equals(Relation)) {
			holder.chuandacircleitemrelationtape
					.setOnClickListener(new btClick(position));
			holder.chuandacircleitemrelationtape.setText("被拒绝");
			holder.chuandacircleitemrelationtape.setTextColor(Color
					.parseColor("#6B6B6B"));
			holder.chuandacircleitemrelationtape
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.rect_02));
		} else if ("03".equals(Relation)) {
			// The "03" branch sets no listener and marks the tag not clickable.
			holder.chuandacircleitemrelationtape.setText("已加入");
			holder.chuandacircleitemrelationtape.setTextColor(Color
					.parseColor("#E5E5E5"));
			holder.chuandacircleitemrelationtape
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.rect_03));
			holder.chuandacircleitemrelationtape.setClickable(false);
		}

		return convertView;

	}

	/**
	 * Starts the request and returns at once; the toast appears later, when the worker thread's
	 * message reaches the Handler.
	 */
	public void upData(final String url) {
		// Captures the current dataMap now, so a later click that replaces dataMap does not change
		// the parameters of this request.
		final Map<String, String> params = dataMap;
		// The Handler is bound to the thread that calls upData, which is the UI thread when
		// reached from a click, so the toast can be shown from handleMessage.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Boolean state = (Boolean) msg.obj;
				if (state) {
					Toast.makeText(context, "申请成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				}
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The POST result is wrapped as msg.obj and cast to Boolean in handleMessage.
					// If the call throws, the exception is only printed, no message is sent and no
					// toast appears.
					handler.sendMessage(handler.obtainMessage(0, HttpUtil.submitDataByDoPost(params, url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Caches the child views found once per inflated row, so rebinding does not repeat
	 * findViewById.
	 */
	public final class ViewHolder {
		public ImageView chuandacircleitemsignhead;
		public ImageView chuandacircleitemsign;
		public TextView chuandacircleitemtitle;
		public TextView chuandacircleitemcontent;
		public TextView chuandacircleitemrelationtape;
		public TextView ceshi_button;
	}

	class btClick implements View.OnClickListener {

		private int position;

		public btClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// map is the same object held in the list, so put changes the row in place, and the
			// set call stores that same reference back.
			HashMap<String, String> map = chuandacirclelist.get(position);
			dataMap = new HashMap<String, String>();
			dataMap.put("userID", userId);
			dataMap.put("sessionID", chuandacirclelist.get(position).get("sessionID"));
			String url = "";
			// Toggles the code: "00" becomes "01" with the apply URL, and "01" becomes "00" with
			// the cancel URL.
			if (map.get("circleRelation").equals("00")) {
				map.put("circleRelation", "01");
				chuandacirclelist.set(position, map);
				url = "http://bbs.example/bBSSessionAction!applyforEnterCircle.action";
			} else if (map.get("circleRelation").equals("01")) {
				map.put("circleRelation", "00");
				chuandacirclelist.set(position, map);
				url = "http://bbs.example/bBSSessionAction!cancelCircleRelation.action";
			}
			// Must follow the dataMap assignment above. The redraw shows the new code immediately,
			// and a failed request only toasts without restoring the old code.
			upData(url);
			ChuandacircleiAdapter.this.notifyDataSetChanged();
		}

	}

}
