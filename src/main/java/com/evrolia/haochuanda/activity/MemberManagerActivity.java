/*
 * Lists the members of one circle from an HTTP query and lets the user accept or refuse each one
 * by tapping its row. initData increments page, fetches the member JSON on a worker thread and
 * hands the string to a Handler on the UI thread. That Handler appends rows to dataList through
 * parseJsonBBS and then binds or refreshes the MemberAdapter. onRefresh and onLoadMore, the
 * XListView listener callbacks, both re-enter initData after a one-second delay on mHandler, and
 * refresh first clears dataList and resets page.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.MemberAdapter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberManagerActivity extends Activity implements XListView.IXListViewListener {
	private XListView mbbslist;
	/**
	 * Counts initData calls since the last reset in onRefresh; it is read only to choose between
	 * building the adapter (page 1) and notifying it.
	 */
	private int page = 0;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private MemberAdapter adapter;
	private Handler mHandler;
	/**
	 * Member count reported by the server in the last parsed response, compared with
	 * dataList.size() to decide when to stop pull-to-load.
	 */
	private int total;

	private String sessionIdC;

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manager);
		
		// Created on the UI thread, so the delayed refresh and load-more runnables touch views and
		// dataList on that thread.
		mHandler = new Handler();
		mbbslist = (XListView) findViewById(R.id.member_list);
		mbbslist.setPullLoadEnable(true);
		mbbslist.setXListViewListener(this);
		// getExtras() must be non-null: the launching Intent has to carry the sessionIdC string.
		sessionIdC = getIntent().getExtras().getString("sessionIdC");
		initData();
	}

	private void initData(){
		// Incremented before the response arrives, so the first call after a reset makes page 1
		// and the handler builds a fresh adapter.
		page++;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// A malformed or incomplete JSON string is only logged; rows parsed before the
					// failure stay in dataList, and the code below still runs.
					parseJsonBBS((String)msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Pull-to-load is switched off when nothing came back or when everything is
				// loaded, e.g. total 25 and dataList reaching 25 rows.
				if(dataList.size()==0||dataList.size()== total){
					mbbslist.setPullLoadEnable(false);
				}
				if(page == 1){
					adapter = new MemberAdapter(dataList, MemberManagerActivity.this, true);
					mbbslist.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}

				// Replaced on every response; it reads dataList at click time, so it sees the
				// current rows.
				mbbslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					private int posion;
					private TextView tView;

					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Row positions are one past dataList indices here: position 1 reads
						// dataList.get(0).
						userId = dataList.get(position-1).get("cust_userId").toString();
						LayoutInflater.from(MemberManagerActivity.this).inflate(R.layout.memeber_list_item, null);
						
						AlertDialog.Builder builder= new AlertDialog.Builder(MemberManagerActivity.this);
						//setPositiveButton()在弹出窗口上放置第一个按钮（一般为“确定”），parameters：item名（按钮上的显示文字）
						builder.setTitle("是否同意加入圈子");
						// The positive button, labelled refuse, sends circleRelation "02"; the
						// negative button, labelled agree, sends "03".
						builder.setPositiveButton("拒绝",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								map.put("sessionID", sessionIdC);
								map.put("userID", userId);
								map.put("circleRelation", "02");
								// upData only starts the POST thread, so onRefresh schedules the
								// reload one second later whether or not the POST has finished.
								upData();
								onRefresh();
							}
						});	
						builder.setNegativeButton("同意", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								map.put("sessionID", sessionIdC);
								map.put("userID", userId);
								map.put("circleRelation", "03");
								upData();
								onRefresh();
							}
						});
						builder.show();
					}

					// Shared by both buttons and by every click; each click overwrites the same
					// three keys before posting.
					Map<String,String> map = new HashMap<String, String>();
					
					public void upData() {
						Handler handler = new Handler(){
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								Boolean result = (Boolean)msg.obj;
							};
						};
						new Thread(new Runnable() {
							@Override
							public void run() {
								String url = "http://circle.example/bBSSessionAction!checkforEnterCircle.action";

								try {
									// Any exception from the POST is logged, and no message
									// reaches the handler.
									handler.sendMessage(handler.obtainMessage(0, HttpUtil.submitDataByDoPost(map, url)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
			}

		};

		new Thread() {
			public void run() {
				String url = "http://circle.example/customerAction!circleMemberGridUI.action?sessionIdC="+sessionIdC;
				handler.sendMessage(handler.obtainMessage(0,HttpUtil.queryStringForPost(url)));
			};
		}.start();
	}


	/**
	 * 解析圈子成员数据
	 * 
	 * @param infojson
	 * @throws Throwable
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject json = new JSONObject(infojson);
		// total and rows are required keys; a missing one throws before any row is added.
		total = json.getInt("total");
		JSONArray jsonItem = json.getJSONArray("rows");
		for (int i = 0; i < jsonItem.length(); i++) {
			Map<String,Object> map = new HashMap<String, Object>();
			JSONObject jb = jsonItem.getJSONObject(i);

			map.put("cust_userId", jb.getString("cust_userId"));
			map.put("customerName", jb.getString("customerName"));
			map.put("major", jb.getString("major"));
			map.put("college", jb.getString("college"));
			map.put("year", jb.getString("year"));
			map.put("customerHeadImg", jb.getString("customerHeadImg"));
			
			// Rows are appended, not replaced, so paging accumulates until onRefresh clears the
			// list.
			dataList.add(map);
		}
	}

	/**
	 * 停止刷新
	 */
	public void onLoad() {
		// Called right after initData starts its request, so both indicators stop before the new
		// rows arrive; the time is shown as HH:mm:ss, e.g. 14:05:09.
		mbbslist.stopRefresh();
		mbbslist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mbbslist.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared and notified before the reload so the adapter shows no stale rows while
				// the request is in flight.
				dataList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Reset to 0 so that initData's increment gives 1 and a new adapter is bound.
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps page counting up and leaves dataList intact, so the handler only notifies the
		// existing adapter.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}

	/** 返回按钮 */
	public void back(View v) {
		finish();
	}

	private String userId;

}
