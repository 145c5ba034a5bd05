/*
 * Offers buttons that open the other discovery screens and shows a list of public-benefit items
 * fetched ten at a time. The adapter is bound once in onCreate to datalist. Each response is
 * parsed on the main thread into that same list, then load-more is set and the adapter is
 * notified. Tapping an item opens a two-choice dialog that leads to its detail screen or its
 * comment screen, passing the item's fields as extras.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现：各栏目入口和公益列表
 */
public class FindActivity extends Activity implements XListView.IXListViewListener {
	private XListView commonweallist;
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private Handler mHandler = new Handler();
	/**
	 * Raised before each fetch, so the first request is page 1; onRefresh resets it to 0.
	 */
	private int page = 0;
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		commonweallist = (XListView) findViewById(R.id.find_commonweal_list);
		commonweallist.setPullLoadEnable(true);
		commonweallist.setXListViewListener(this);
		adapter = new SimpleAdapter(this, datalist, R.layout.find_commonweal_item,
				new String[] { "title", "createDate" }, new int[] { R.id.find_item_title, R.id.find_item_date });
		commonweallist.setAdapter(adapter);
		commonweallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是列表头
				if (position != 0) {
					// Rows follow the header, so position 1 is datalist index 0.
					showItem(datalist.get(position - 1));
				}
			}
		});
		initData();
	}

	private void initData() {
		page++;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					total = object.getInt("total");
					JSONArray array = object.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("contentId", jsonObj.getString("contentId"));
						map.put("title", jsonObj.getString("title"));
						map.put("content", jsonObj.getString("content"));
						map.put("createDate", jsonObj.getString("createDate"));
						datalist.add(map);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// Load-more stays on while fewer rows than total are loaded. For example, total 23
				// turns it off once the third page brings datalist to 23. If parsing fails, the
				// flag is still set, using the previous total.
				commonweallist.setPullLoadEnable(total != datalist.size());
				adapter.notifyDataSetChanged();
			}
		};
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost("http://api.example"
						+ Constant.BENEFIT_URL + "page=" + page + "&rows=10")));
			}
		}.start();
	}

	/**
	 * 公益条目：查看详情或评论
	 */
	private void showItem(final HashMap<String, String> item) {
		// 作为标签页内的界面，对话框建在父界面上
		new AlertDialog.Builder(getParent() != null ? getParent() : this).setTitle(item.get("title"))
				.setItems(new String[] { "查看详情", "查看评论" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Choice 0 opens the detail screen with gongyi set to true. Choice 1 opens
						// the comment screen with the item's content and date. Both screens get
						// the title and contentId.
						if (which == 0) {
							intent = new Intent(FindActivity.this, PostingDetailsActivity.class);
							intent.putExtra("gongyi", true);
						} else {
							intent = new Intent(FindActivity.this, HaoChuandaActivityReply.class);
							intent.putExtra("content", item.get("content"));
							intent.putExtra("createDate", item.get("createDate"));
						}
						intent.putExtra("title", item.get("title"));
						intent.putExtra("contentId", item.get("contentId"));
						startActivity(intent);
					}
				}).show();
	}

	public void star(View v) {
		startActivity(new Intent(this, StarActivity.class));
	}

	public void magazine(View v) {
		startActivity(new Intent(this, MagazineActivity.class));
	}

	public void event(View v) {
		startActivity(new Intent(this, EventActivity.class));
	}

	public void schoolmate(View v) {
		startActivity(new Intent(this, LocalSchoolmatenActivity.class));
	}

	public void recruitment(View v) {
		Intent intent = new Intent(this, RecruitmentActivity.class);
		// The URL extra is the topic path plus the recruitment session id and the stored user id,
		// with no host prefixed. sessionID and titleName are passed as separate extras.
		intent.putExtra("url", Constant.BBSTOPIC_URL + Constant.RECRUITMENT_SESSION_ID + "&praseUserID="
				+ getSharedPreferences("PD", MODE_PRIVATE).getString("cust_userId", ""));
		intent.putExtra("sessionID", Constant.RECRUITMENT_SESSION_ID);
		intent.putExtra("titleName", "招聘信息");
		startActivity(intent);
	}

	private void onLoad() {
		commonweallist.stopRefresh();
		commonweallist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		commonweallist.setRefreshTime(sdf.format(timestr), timestr);
	}

	@Override
	public void onRefresh() {
		// After one second on the main thread, clears datalist and page so initData refetches from
		// page 1. onLoad stops the spinners at once, not when the data arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				datalist.clear();
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps the rows and page, so the next page is fetched and appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
}
