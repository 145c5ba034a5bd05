/*
 * Shows a paged list of magazine articles under a rotating image banner, both filled from one
 * paged JSON endpoint. onCreate builds the list and its banner header, then initData increments
 * the page counter i, fetches that page on a background thread and hands the raw string to a
 * handler on the UI thread. The handler parses it with parseJsonMagazine into magazinelist and
 * img_data, starts the banner and binds or refreshes the adapter. Pull-to-refresh clears the lists
 * and resets i to 0 before fetching; load-more just fetches the next page, so rows accumulate
 * across calls.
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
import com.evrolia.haochuanda.adapter.MagazineAdapter;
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

public class MagazineActivity extends Activity implements XListView.IXListViewListener{
	/**
	 * Fixed set of four local drawables passed to the banner on every start call alongside the
	 * parsed img_data.
	 */
	private int[] imageId = { R.drawable.img01, R.drawable.img02,
	R.drawable.img03, R.drawable.img04 };
	private BannerAdGallery magazine_banner;// 大图滚动条
	LinearLayout magazine_dot;
	/**
	 * Banner image URLs collected by parseJsonMagazine; cleared before each refresh or load-more,
	 * so it holds only the latest response's entries.
	 */
	List<String> img_url = new ArrayList<String>();
	protected MagazineAdapter magazineadapter;
	private XListView mmagazinelist;
	private Handler mHandler;
	private String[] mris;
	private View pagerView;
	/**
	 * Article rows accumulated across pages, each a map of title, contentId, webViewUrl,
	 * releaseDateStr, titleImg and sometimes titleImgUI; the adapter reads this same list, so
	 * changes must be followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> magazinelist = new ArrayList<HashMap<String, String>>();
	/**
	 * Banner entries; never cleared here, and parseJsonMagazine adds only while it is empty, so it
	 * keeps the first banner item it received.
	 */
	ArrayList<HashMap<String, String>> img_data = new ArrayList<HashMap<String, String>>();
	/**
	 * Total row count reported by the server; compared with magazinelist.size() to decide when
	 * paging ends.
	 */
	private int total;
	private String viewpagerImgUI;
	/**
	 * Page number of the last request; initData increments it before building the query, so the
	 * first request asks for page 1, and onRefresh resets it to 0 to start over.
	 */
	private int i = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);
		// Created on the UI thread, so the delayed refresh and load-more runnables run there too.
		mHandler = new Handler();
		initView();
		initData();
	}
	private void initView() {
		FinalBitmap.create(this); // 创建FinalBitmap
		mmagazinelist = (XListView) findViewById(R.id.magazine_list);
		mmagazinelist.setPullLoadEnable(true);
		mmagazinelist.setXListViewListener(this);
		pagerView = LayoutInflater.from(this).inflate(
				R.layout.commom_pagerview_btn, null);
		// The banner layout goes in as a list header, which is why row clicks later subtract from
		// the position.
		mmagazinelist.addHeaderView(pagerView);
		magazine_banner = (BannerAdGallery) pagerView.findViewById(R.id.info_banner);
		magazine_dot = (LinearLayout) pagerView.findViewById(R.id.info_dot);
	}
    private void initData() {
    	i++; 
    	// Banner taps open the detail page for the img_data entry at the banner's current index,
    	// passing its title, contentId and webViewUrl.
    	magazine_banner
		.setMyOnItemClickListener(new BannerAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				Intent intent = new Intent(MagazineActivity.this,
						DetailWebActivity.class);
				intent.putExtra("title", img_data.get(curIndex)
						.get("title"));
				intent.putExtra("contentId",
						img_data.get(curIndex).get("contentId"));
				intent.putExtra("webViewUrl",
						img_data.get(curIndex).get("webViewUrl").toString());
				startActivity(intent);
			}
		});
		// Created on the calling thread, which is the UI thread on every path here (onCreate and
		// the mHandler runnables), so handleMessage may touch views.
		final Handler mHandler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// A parse failure is only printed; the banner and adapter steps below still run
				// with whatever the lists already hold.
				try {
					parseJsonMagazine((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				magazine_banner.start(MagazineActivity.this, img_data, imageId, 3000, magazine_dot,
						R.drawable.dot_focused, R.drawable.dot_normal);
				if (magazineadapter == null) {
					magazineadapter = new MagazineAdapter(MagazineActivity.this, magazinelist);
					mmagazinelist.setAdapter(magazineadapter);
				} else {
					magazineadapter.notifyDataSetChanged();
				}
				// Disables load-more when the server reports no rows or every row is loaded; e.g.
				// total 25 with 10 rows per page turns it off once page 3 brings the list to 25.
				if (total == 0 || total == magazinelist.size()) {
					mmagazinelist.setPullLoadEnable(false);
				}
				mmagazinelist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(
								MagazineActivity.this,
								DetailWebActivity.class);
						// position - 2 maps the list position back to magazinelist, skipping the
						// header rows placed ahead of the first article, pagerView among them.
						intent.putExtra("title", magazinelist.get(position-2)
								.get("title").toString());
						intent.putExtra("contentId", magazinelist.get(position-2)
								.get("contentId").toString());
						intent.putExtra("webViewUrl",
								magazinelist.get(position-2)
								.get("webViewUrl").toString());
						startActivity(intent);
					}
				});
			};
		};
		// The HTTP call runs off the UI thread; the raw response string goes back through
		// mHandler2 as the message obj with what 0.
		new Thread() {
			public void run() {
				// Requests page i, 10 rows per page, for channel 3; i is read when the thread
				// runs.
				Message magazineJson  = mHandler2.obtainMessage(0,
						HttpUtil.queryStringForPost("http://cms-server.example/cMSContentAction!datagridUI.action?channelId=3&page="+i+"&rows=10"));
				mHandler2.sendMessage(magazineJson);// 调用方法
		
		}}.start();
		
	}
    // 以下是使用json解析数据
  	protected void parseJsonMagazine(String infojson) throws Throwable {
  		// Expects an object with total, rows and viwepagerImgs; org.json throws if any is absent,
  		// and the handler's catch absorbs that.
  		JSONObject jsonObject = new JSONObject(infojson);
  		total = jsonObject.getInt("total");
  		final JSONArray array = jsonObject.getJSONArray("rows");
  		final JSONArray viwepagerImgs = jsonObject
  				.getJSONArray("viwepagerImgs");
  		if (viwepagerImgs != null) {
  		for (int i = 0; i < viwepagerImgs.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = viwepagerImgs.getJSONObject(i);
  			// Only images whose viwepagerStr equals the marker value are kept; their relative
  			// viewpagerImgUI path is prefixed with the server host.
  			if (jsonObj.getString("viwepagerStr") != null && 
  			   jsonObj.getString("viwepagerStr").equals("是")) {
				viewpagerImgUI = "http://cms-server.example"+jsonObj.getString("viewpagerImgUI");
				map.put("viewpagerImgUI", viewpagerImgUI);
				img_url.add(viewpagerImgUI);
				
				String contentId = jsonObj.getString("contentId");
				map.put("contentId", contentId);
				
				String title = jsonObj.getString("title");
				map.put("title", title);
				
  				String webViewUrl = jsonObj.getString("webViewUrl");
  				map.put("webViewUrl", webViewUrl);
  				
  				// Adds only while img_data is empty, so at most one entry is kept, from the first
  				// matching image; img_url still collects every match.
  				if (img_data.size() == 0) {
  				   img_data.add(map);	
				}
  		}
			
  		}
  		}
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			// titleImgUI is stored only when titleImg is non-empty, so rows without a title image
			// carry no titleImgUI key.
			if (jsonObj.getString("titleImg").length() > 0) {
				String titleImgUI = jsonObj.getString("titleImgUI");
				map.put("titleImgUI", "http://cms-server.example" + titleImgUI);
			}
			String titleImg = jsonObj.getString("titleImg");
			map.put("titleImg", titleImg);
			String title = jsonObj.getString("title");
			map.put("title", title);
			String contentId = jsonObj.getString("contentId");
			map.put("contentId", contentId);
			String releaseDateStr = jsonObj.getString("releaseDateStr");
			map.put("releaseDateStr", releaseDateStr);
			String webViewUrl = jsonObj.getString("webViewUrl");
			map.put("webViewUrl", webViewUrl);
			// Rows are appended, not replaced, so successive pages accumulate until onRefresh
			// clears the list.
			magazinelist.add(map);
		}
		mris = img_url.toArray(new String[img_url.size()]);
	}
  	
  	@Override
  	protected void onStop() {
  		// Pauses banner rotation while the screen is hidden; onRestart resumes it.
  		magazine_banner.stopTimer();
  		super.onStop();
  	}

  	@Override
  	protected void onRestart() {
  		// Resumes rotation only with a network connection; otherwise a short toast reports the
  		// network as unavailable.
  		if (ForNetUtils.isConnected(this)) {
  			magazine_banner.startTimer();
  		} else {
  			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
  		}
  		super.onRestart();
  	}
  	
	
  	@Override
  	public void onRefresh() {
  		// After a 1-second delay on the UI thread, clears the rows and banner URLs, notifies the
  		// adapter so it does not keep drawing cleared rows, resets the page counter and reloads
  		// page 1.
  		mHandler.postDelayed(new Runnable() {

  			@Override
  			public void run() {
  				magazinelist.clear();
  				img_url.clear();
  				if (magazineadapter != null) {
  					magazineadapter.notifyDataSetChanged();
  				}
  				i = 0;
  				initData();
  				// Runs right after the request is started, not when its response arrives.
  				onLoad();
  			}
  		}, 1000);
  	}

  	private void onLoad() {
  		mmagazinelist.stopRefresh();
  		mmagazinelist.stopLoadMore();
  		// Formats the current time as hours:minutes:seconds, e.g. 14:05:09, and passes it with the
  		// raw millisecond value to the list's refresh label.
  		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
  		long timestr = System.currentTimeMillis();
  		String current_time = sdf.format(timestr);
  		mmagazinelist.setRefreshTime(current_time,timestr);
  	}
  	
  	@Override
  	public void onLoadMore() {
  		mHandler.postDelayed(new Runnable() {

  			@Override
  			public void run() {
  				// Only banner URLs are cleared; magazinelist keeps earlier pages and initData
  				// fetches page i + 1.
  				img_url.clear();
  				initData();
  				onLoad();
  			}

  		}, 1000);
  	}

}
