/*
 * Shows event topics in an XListView with pull-to-refresh and load-more. initData() increments
 * page and fetches that page of 10 rows on a worker thread. A UI-thread Handler then parses the
 * JSON into the shared eventlist and itemEntities, shows the total, and either builds the adapter
 * (page 1) or notifies it. onRefresh() clears the list and sets page to 0 before calling
 * initData(); onLoadMore() just calls it again, so page always names the last page requested.
 * Tapping a row opens EventInfoActivity with that row's fields.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.EventAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.UserGrade;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class EventActivity extends Activity implements XListView.IXListViewListener{
	/**
	 * Grows across pages; each map holds one topic's fields as strings, keyed by their JSON names.
	 */
	ArrayList<HashMap<String, String>> eventlist = new ArrayList<HashMap<String, String>>();
	private EventAdapter eventadapter;
	private ArrayList<ItemEntity> itemEntities;
	private ProgressDialog pdDialog;
	private XListView meventlist;
	private TextView eventCount;
	/**
	 * Total reported by the server; once eventlist reaches it, load-more is turned off.
	 */
	private int total;
	private String eventCountS = "0";
	/**
	 * Last page requested; 0 means none yet, because initData() increments before fetching.
	 */
	private int page = 0;  
	private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		// This field handler only schedules the delayed refresh and load-more runs; replies go to
		// a local Handler in initData().
		mHandler = new Handler();
		initView();
		// Non-cancelable dialog, dismissed by the first reply handled in initData().
		pdDialog = ProgressDialog.show(EventActivity.this, null, "正在加载...", true, false);
		initData();
	}
	private void initView() {
		meventlist = (XListView) findViewById(R.id.event_list);
		eventCount = (TextView) findViewById(R.id.event_head_count);
		meventlist.setPullLoadEnable(true);
		meventlist.setXListViewListener(this);
	}
	private void initData() {
		page++;  
		// Created on the UI thread, and it shadows the field of the same name.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before parsing so that a parse failure cannot leave the dialog
				// showing.
				pdDialog.dismiss();
				try {
					parseJsonEvents((String) msg.obj);
					eventCount.setText(eventCountS);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				 // Example: total 25 after three pages of 10 gives 25 entries and turns load-more
				 // off, while after two pages there are 20 entries and it stays on; a total of 0
				 // also turns it off.
				 if (total == 0 || total == eventlist.size()){  
	                meventlist.setPullLoadEnable(false);  
	            } else {
	                meventlist.setPullLoadEnable(true);
	            }
				// Page 1, from the first load or a refresh, gets a new adapter; later pages only
				// append to eventlist.
				if (page == 1) {  
					eventadapter = new EventAdapter(EventActivity.this,eventlist, itemEntities);
					meventlist.setAdapter(eventadapter); 
	             } else {   
	            	 eventadapter.notifyDataSetChanged();  
	             }
				meventlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) { 
						// 第 0 行是列表头
						if(position != 0){
							Intent mintent = new Intent(EventActivity.this,EventInfoActivity.class);
							// position-1 converts a list row to its eventlist index, so row 3
							// reads the map at index 2.
							mintent.putExtra("title", eventlist.get(position-1).get("title"));  
							mintent.putExtra("content", eventlist.get(position-1).get("content"));  
							mintent.putExtra("createDate", eventlist.get(position-1).get("createDate"));  
							mintent.putExtra("topicReplyCount", eventlist.get(position-1).get("topicReplyCount"));  
							mintent.putExtra("praisecount", eventlist.get(position-1).get("praisecount"));  
							mintent.putExtra("praise", eventlist.get(position-1).get("praise"));  
							mintent.putExtra("participate", eventlist.get(position-1).get("participate"));  
							mintent.putExtra("topicID", eventlist.get(position-1).get("topicID"));  
							mintent.putExtra("participatecount", eventlist.get(position-1).get("participatecount"));  
							mintent.putExtra("topicUserID", eventlist.get(position-1).get("topicUserID"));   
							mintent.putExtra("flag", true); 
							startActivity(mintent);
						}
					}              
				});
			}
		};
		new Thread() {
			public void run() {
				// Requests page "page" with 10 rows, with the user id from the "PD" preferences as
				// praseUserID; page is read here after initData() has incremented it.
				String urlString = "http://service.example/bBSTopicAction!bbsTopicGridUI.action?sessionID=" + Constant.EVENT_SESSION_ID + "&praseUserID="
				        +getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", "")+"&page="+page+"&rows="+10;
				// The blocking result is posted as what 0; if it is not valid JSON, the failure is
				// caught in handleMessage.
				mHandler.sendMessage(mHandler.obtainMessage(0, HttpUtil.queryStringForPost(urlString)));
			}
		}.start();
	}
	protected void parseJsonEvents(String infojson) throws Throwable {
		// A new itemEntities list is made for each page, while eventlist keeps appending.
		itemEntities = new ArrayList<ItemEntity>();
		JSONObject object = new JSONObject(infojson);
		JSONArray array = object.getJSONArray("rows");
		eventCountS = object.getString("total");
		total = object.getInt("total");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String title = jsonObj.getString("title");
			map.put("title", title);
			String content = jsonObj.getString("content");
			map.put("content", content);
			// Keeps the second space-separated part, so "day time" yields "time"; a value with no
			// space throws, which stops the rest of this page from being parsed but keeps the rows
			// already added.
			String createDate = jsonObj.getString("createDate").split(" ")[1];
			map.put("createDate", createDate);
			String topicUserName = jsonObj.getString("topicUserName");
			map.put("topicUserName", topicUserName);
			String topicReplyCount = jsonObj.getString("topicReplyCount");
			map.put("topicReplyCount", topicReplyCount);
			String praisecount = jsonObj.getString("praisecount");
			map.put("praisecount", praisecount);
			String participatecount = jsonObj.getString("participatecount");
			map.put("participatecount", participatecount);
			String topicID = jsonObj.getString("topicID");
			map.put("topicID", topicID);
			// Stored as "0" or "1" strings so they fit the string map and the intent extras.
			map.put("praise", isTrueOrFalse(jsonObj.getBoolean("praise")));
			map.put("participate", isTrueOrFalse(jsonObj.getBoolean("participate")));
			String topicUserHead = jsonObj.getString("topicUserHead");
			map.put("topicUserHead", topicUserHead);
			String topicUserID = jsonObj.getString("topicUserID");
			map.put("topicUserID", topicUserID);
			String topicImg = jsonObj.getString("topicImg");
			map.put("topicImg", topicImg);
			eventlist.add(map);
			// The server sends relative head and image paths, and the service host is prefixed to
			// them.
			ItemEntity itemEntity = new ItemEntity("http://service.example"+topicUserHead, title, content, getImagUrl(topicImg));
			itemEntities.add(itemEntity);
		}
	}
	public ArrayList<String> getImagUrl(String topicImg){
		ArrayList<String> urls = new ArrayList<String>();
		// Splits on commas; StringTokenizer skips empty tokens, so "a,,b" gives two URLs and an
		// empty string gives none.
		StringTokenizer st = new StringTokenizer(topicImg,",");
		while (st.hasMoreElements()) {
			String element = st.nextToken();
			urls.add("http://service.example"+element);
		}
		return urls;
	}
	// true 对应 "0"，false 对应 "1"
	public String isTrueOrFalse(Boolean value){
		String isOk;
		if(value){isOk = "0";}else{isOk = "1";}return isOk;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen always reloads from page 1; the reply handler dismisses this
		// new dialog.
		pdDialog = ProgressDialog.show(EventActivity.this, null, "正在加载...", true, false);
		onRefresh();
	}
	public void posting(View v){
		if(UserGrade.isIdentify(EventActivity.this)){
			Intent intent = new Intent(EventActivity.this, NopicturePostContentActivity.class);
			// Posting needs an identified user; otherwise UserGrade shows its identification
			// dialog.
			intent.putExtra("url", "http://service.example/app/bBSTopicAction!addMobile.action?sessionID=" + Constant.EVENT_SESSION_ID + "&topicUserID="+
					getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", ""));
			startActivity(intent);
		}else{
			UserGrade.createIdentifyDialog(EventActivity.this);
		}
	}
	public void back(View v){
		finish();
	}
	/**
	 * Stops both XListView spinners and stamps the current time as the last refresh; it runs right
	 * after the request starts, not when the reply arrives.
	 */
	private void onLoad() {  
        meventlist.stopRefresh();  
        meventlist.stopLoadMore();  
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");  
        long timestr = System.currentTimeMillis();  
        String current_time = sdf.format(timestr);  
        meventlist.setRefreshTime(current_time, timestr);  
    }
	@Override
	public void onRefresh() {
		// After one second, clears the list and resets page so that initData() fetches page 1 and
		// builds a new adapter.
		mHandler.postDelayed(new Runnable() {
            @Override
              public void run() {  
                eventlist.clear();  
                if (eventadapter != null) {
                    eventadapter.notifyDataSetChanged();
                }
                page = 0;  
                initData();  
                onLoad();  
            }  
        }, 1000); 
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {  
			@Override
            public void run() {  
            	// page advances inside initData(), so each load-more fetches the next page.
            	initData();  
                onLoad();    
            }  
        }, 1000);
	}
}
