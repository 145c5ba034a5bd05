/*
 * Shows a paged list of star content items beneath an auto-scrolling banner, and opens
 * DetailWebActivity for a tapped row or banner. initData increments page and fetches that page of
 * ten rows on a worker thread. The reply reaches a main-thread Handler, where parseJsonStars
 * appends rows to starlist and banner entries to img_data, and then the adapter and banner are
 * updated. Pull-to-refresh resets page to 0 and clears the list before fetching again. Load-more
 * fetches the next page, and the banner timer stops in onStop and restarts in onRestart only when
 * the network is up.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.StarAdapter;
import com.evrolia.haochuanda.utility.BannerAdGallery;
import com.evrolia.haochuanda.utility.ForNetUtils;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarActivity extends Activity implements XListView.IXListViewListener {
	private String[] mris;
	private BannerAdGallery star_banner;
	protected StarAdapter staradapter;
	/**
	 * The last page requested. It starts at 0 and is incremented before each fetch, so the first
	 * request asks for page 1.
	 */
	protected int page;
	/**
	 * Total row count reported by the server, used to decide when load-more is turned off.
	 */
	private int total;
	private XListView mstarlist;
	private Handler mHandler;
	/**
	 * Local drawables passed to the banner alongside img_data.
	 */
	private int[] imageId = new int[] { R.drawable.img01, R.drawable.img02,
			R.drawable.img03, R.drawable.img04 };
	LinearLayout star_dot;
	List<String> img_url = new ArrayList<String>();
	// 明星列表
	ArrayList<HashMap<String, String>> starlist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> img_data = new ArrayList<HashMap<String, String>>();
	private String viewpagerImgUI;
	private View pagerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star);
		mHandler = new Handler();
		initView();
		initData();
	}

	private void initView() {
		FinalBitmap.create(this);
		mstarlist = (XListView) findViewById(R.id.star_list);
		mstarlist.setPullLoadEnable(true);
		mstarlist.setXListViewListener(this);
		pagerView = LayoutInflater.from(this).inflate(
				R.layout.commom_pagerview_btn, null);
		mstarlist.addHeaderView(pagerView);
		star_banner = (BannerAdGallery) pagerView.findViewById(R.id.info_banner);
		star_dot = (LinearLayout) pagerView.findViewById(R.id.info_dot);
	}

	private void initData() {
		page++;
		// 获取网络数据
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// A parse failure is only logged, yet the banner and adapter steps below still
					// run with whatever data is already held.
					parseJsonStars((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				} // 解析数据
				star_banner.start(StarActivity.this, img_data, imageId, 3000, star_dot,
						R.drawable.dot_focused, R.drawable.dot_normal);
				// Load-more is switched off when the server reports no rows or every row is
				// already held. For example, with total 25, pages of 10, 10 and 5 bring starlist
				// to 25 and disable it.
				if (total == 0 || total == starlist.size()) {
					mstarlist.setPullLoadEnable(false);
				}
				if (staradapter == null) {

					staradapter = new StarAdapter(StarActivity.this, starlist);
					mstarlist.setAdapter(staradapter);
				} else {
					staradapter.notifyDataSetChanged();
				}

				mstarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the header rows placed before the data, so the first
						// starlist entry is taken to be at position 2.
						Intent intent = new Intent(StarActivity.this,
								DetailWebActivity.class);
						intent.putExtra("title",
								starlist.get(position - 2).get("title")
										.toString());
						intent.putExtra("contentId",
								starlist.get(position - 2).get("contentId")
										.toString());
						intent.putExtra("webViewUrl",
								starlist.get(position - 2).get("webViewUrl")
										.toString());
						startActivity(intent);
					}
				});

			}
		};
		new Thread() {
			@Override
			public void run() {
				Message starMag = mHandler.obtainMessage(
						0,
						HttpUtil.queryStringForPost("http://server.example/"
								+ "cMSContentAction!datagridUI.action?channelId=2&page="
								+ page + "&rows=10"));
				mHandler.sendMessage(starMag);
			};
		}.start();
		//点击事件
		star_banner.setMyOnItemClickListener(new BannerAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {

				Intent intent = new Intent(StarActivity.this,
						DetailWebActivity.class);
				intent.putExtra("title", img_data.get(curIndex).get("title"));
				intent.putExtra("contentId", img_data.get(curIndex).get("contentId"));
				intent.putExtra("webViewUrl", img_data.get(curIndex).get("webViewUrl"));
				startActivity(intent);
			}
		});
	}

	protected void parseJsonStars(String infojson) throws Throwable {
		JSONObject jsonObject = new JSONObject(infojson);
		total = jsonObject.getInt("total");
		JSONArray array = jsonObject.getJSONArray("rows"); // 获取rows 的array
		JSONArray viwepagerImgs = jsonObject.getJSONArray("viwepagerImgs");
		// 获取轮播的图片地址
		if (viwepagerImgs != null) {
			for (int i = 0; i < viwepagerImgs.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObj = viwepagerImgs.getJSONObject(i);
				// Only entries whose "viwepagerStr" equals the marker value become banner items;
				// relative image paths are prefixed with the server address.
				if (jsonObj.getString("viwepagerStr") != null && jsonObj.getString("viwepagerStr").equals("是")) {
					// 轮播的图片路径
					viewpagerImgUI = "http://server.example" + jsonObj.getString("viewpagerImgUI");
					String contentId = jsonObj.getString("contentId");
					map.put("contentId", contentId);
					String title = jsonObj.getString("title");
					map.put("title", title);
					map.put("viewpagerImgUI", viewpagerImgUI);
					String webViewUrl = jsonObj.getString("webViewUrl");
					map.put("webViewUrl", webViewUrl);
					img_url.add(viewpagerImgUI);
					// Every qualifying URL goes into img_url, but img_data gains an entry only
					// while it is empty. It therefore holds just the first banner item, and it
					// keeps that item across pages and refreshes.
					if (img_data.size() == 0) {
						img_data.add(map);
					}
				}
			}
		}
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			
			// 获取item的图片的路径titleImg
			if (jsonObj.getString("titleImg").length() > 0) {
				String titleImgUI = jsonObj.getString("titleImgUI");
				map.put("titleImgUI", "http://server.example" + titleImgUI);
			}
			String titleImg = jsonObj.getString("titleImg"); // 获取 titleImg
			map.put("titleImg", titleImg);
			String title = jsonObj.getString("title"); // 获取 title
			map.put("title", title);
			String description = jsonObj.getString("description"); // 获取description
			map.put("description", description);
			String contentId = jsonObj.getString("contentId"); // 获取 id
			map.put("contentId", contentId);
			// Keeps the text before the first colon and turns every hyphen into a dot; a value
			// with no colon is kept whole.
			String releaseDateStr = jsonObj.getString("releaseDateStr").split(
					":")[0].replaceAll("-", "."); // 获取日期
			map.put("releaseDateStr", releaseDateStr);
			String webViewUrl = jsonObj.getString("webViewUrl");
			map.put("webViewUrl", webViewUrl);

			starlist.add(map);
		}
		// 轮播图的图片数组
		mris = new String[img_url.size()];
		img_url.toArray(mris);

	}

	@Override
	protected void onStop() {
		// Stops the banner's automatic scrolling while the screen is not visible.
		star_banner.stopTimer();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// 重新开始时判断网络，无网络不开始轮播
		if (ForNetUtils.isConnected(this)) {
			star_banner.startTimer();
		}else {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
		super.onRestart();
	}
	/**
	 * 下拉刷新的回调的方法
	 */
	@Override
	public void onRefresh() {
		// The one-second delay runs on the field handler from onCreate, on the main thread.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Clearing before notifying empties the visible list at once; page is reset so
				// initData requests page 1 again.
				starlist.clear();
				img_url.clear();
				if (staradapter != null) {
					staradapter.notifyDataSetChanged();
				}
				page = 0;
				initData();
				// onLoad runs right after initData starts its thread, so the refresh indicator
				// stops before the new page arrives.
				onLoad();
			}
		}, 1000);

	}

	private void onLoad() {
		mstarlist.stopRefresh();
		mstarlist.stopLoadMore();
		// The refresh time label shows the current time as hours, minutes and seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mstarlist.setRefreshTime(current_time, timestr);

	}

	/**
	 * 上拉加载更多的回调的方法
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// starlist is not cleared here, so the next page's rows are appended after the
				// ones already shown.
				img_url.clear();
				initData();
				onLoad();
			}
		}, 1000);
	}
}
