/*
 * Shows a paged list of forum topics for one board, ten per page, fetched on a background thread.
 * The response comes back as a JSON string to a main-thread Handler, which parses it, sets
 * load-more and binds the adapter. dataList and itemEntities grow in step, one entry per topic, so
 * a list position maps to the same index in both. Refresh clears both lists and restarts at page
 * 1, load-more appends the next page, and returning from another activity triggers a refresh.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.BBSAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛：Constant.BBS_SESSION_ID 版块的帖子
 */
public class BBSActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView listView;
	private BBSAdapter adapter;
	private ProgressDialog pdDialog;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private ArrayList<ItemEntity> itemEntities = new ArrayList<ItemEntity>();
	// 总条数
	private int total;
	// 当前页数
	private int page = 0;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_activity);
		listView = (XListView) findViewById(R.id.bbs_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 跳过列表头
				HashMap<String, String> map = dataList.get(position - 1);
				Intent intent = new Intent(BBSActivity.this,
						UserReplyActivity.class);
				intent.putExtra("titleName", "论坛");
				intent.putExtra("topicID", map.get("topicID"));
				intent.putExtra("title", map.get("title"));
				intent.putExtra("praisecount", map.get("praisecount"));
				intent.putExtra("content", map.get("content"));
				intent.putExtra("praise", map.get("praise"));
				// Uses the same index as dataList, because parseJsonBBS appends to both lists
				// together.
				intent.putExtra("itemEntity", itemEntities.get(position - 1));
				startActivity(intent);
			}
		});
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 发帖或回复后返回，重新加载
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		onRefresh();
	}

	private void initData() {
		page++;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				try {
					parseJsonBBS((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Load-more is turned off when nothing was loaded or every topic is already
				// loaded. For example, with total 25 it turns off once the third page brings
				// dataList to 25.
				if (dataList.size() == 0 || dataList.size() == total) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// The first page creates the adapter over the two lists. Later pages append to
				// those lists and only notify the adapter.
				if (page == 1) {
					adapter = new BBSAdapter(BBSActivity.this, dataList,
							itemEntities);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// The current user id from the "PD" preferences goes in praseUserID, or an empty
				// string if none is stored. page is read when the thread runs.
				String url = Constant.BASE_URL
						+ Constant.BBSTOPIC_URL
						+ "sessionID="
						+ Constant.BBS_SESSION_ID
						+ "&praseUserID="
						+ getSharedPreferences("PD", Context.MODE_PRIVATE)
								.getString("cust_userId", "") + "&page="
						+ page + "&rows=10";
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(url)));
			}
		}.start();
	}

	/**
	 * Reads total, then appends one map of string fields and one ItemEntity per row. A missing key
	 * throws, and rows parsed before it stay appended.
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject objectJ = new JSONObject(infojson);
		total = objectJ.getInt("total");
		JSONArray array = objectJ.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			String[] keys = { "title", "content", "createDateStr", "topicID",
					"topicUserHead", "topicUserID", "topicUserName",
					"topicReplyCount", "praisecount", "custIdentity",
					"topicClassifyStr", "topicEssence", "topicType" };
			for (String key : keys) {
				map.put(key, object.getString(key));
			}
			// true 对应 "0"（已赞），false 对应 "1"
			map.put("praise", object.getBoolean("praise") ? "0" : "1");
			itemEntities.add(new ItemEntity(getImagUrl(object
					.getString("topicImg"))));
			dataList.add(map);
		}
	}

	/**
	 * 根据逗号"，"将图片分割开
	 */
	public ArrayList<String> getImagUrl(String topicImg) {
		// StringTokenizer skips empty tokens, so an empty topicImg gives an empty list and "a,,b"
		// gives two URLs, each prefixed with BASE_URL.
		ArrayList<String> urls = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(topicImg, ",");
		while (st.hasMoreElements()) {
			urls.add(Constant.BASE_URL + st.nextToken());
		}
		return urls;
	}

	/**
	 * 发表帖子
	 */
	public void posting(View view) {
		Intent intent = new Intent(this, PostingActivity.class);
		// With flag true, PostingActivity loads a category list and requires a category before
		// posting.
		intent.putExtra("sessionID", Constant.BBS_SESSION_ID);
		intent.putExtra("flag", true);
		startActivity(intent);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		listView.setRefreshTime(sdf.format(timestr), timestr);
	}

	@Override
	public void onRefresh() {
		// After one second on the main thread, clears both lists and page so initData refetches
		// from page 1. onLoad stops the spinners at once, not when the data arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				itemEntities.clear();
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps the loaded rows and page, so initData requests the next page and appends it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
}
