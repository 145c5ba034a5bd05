/*
 * Shows the members of the circle named by the Intent's sessionID in a GridView, and can post a
 * deleteCircleRelation request for that session and the stored user id. initView must run first:
 * it reads the extras and preferences, fills dataMap and binds the views that initData and the
 * delete button rely on. initData fetches the member list on a background thread and builds the
 * adapter on the UI thread. Tapping a member opens PersonalDetailsActivity for that member's
 * cust_userId.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.GrideFriendsAdapter;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFriendsActivity extends Activity {
	private GridView gView;
	private String sessionID;
	private String memberId;
	private String userID;
	private GrideFriendsAdapter adapter;
	/**
	 * Form body for the delete request: sessionID from the Intent and userID from the "PD"
	 * preferences.
	 */
	private Map<String,String> dataMap =new HashMap<String, String>();
	/**
	 * Filled by parseJsonBBS; grid positions index straight into it.
	 */
	private List<HashMap<String, String>> dataList=new ArrayList<HashMap<String, String>>();
	private Button delete;
	public void initView(){
		memberId=this.getIntent().getExtras().getString("userID");
		sessionID=this.getIntent().getExtras().getString("sessionID");
		userID=this.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", "");
		dataMap.put("sessionID", sessionID);
		dataMap.put("userID", userID);
		gView=(GridView) findViewById(R.id.grid);
		delete=(Button) findViewById(R.id.delete_e);
		// The delete button is hidden when the Intent's userID equals the stored user id. equals
		// is called on the extra, so that extra must be present.
		if (memberId.equals(userID)) {
			delete.setVisibility(View.GONE);
		}
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent=new Intent(CircleFriendsActivity.this,PersonalDetailsActivity.class);
				// The member's cust_userId is passed as topicUserID, together with flag true.
				intent.putExtra("topicUserID", dataList.get(position).get("cust_userId"));
				intent.putExtra("flag", true);
				startActivity(intent);
			}
		});
	}
	public void initData() {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				try {
					parseJsonBBS((String) msg.obj);
					 // The adapter is rebuilt over dataList after each parse, and the grid is
					 // given the new one.
					 adapter=new GrideFriendsAdapter(dataList,CircleFriendsActivity.this);
					gView.setAdapter(adapter);
				} catch (Throwable e) {

					e.printStackTrace();
				}
			}

		};
		new Thread() {
			@Override
			public void run() {

				// Only the session id is sent; the response is expected to contain a rows array.
				String url="http://circle-server.example/customerAction!circleMemberUI.action?sessionIdC="+sessionID;
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(url)));
			}
		}.start();
	}

	/**
	 * Appends each member's head image, name and cust_userId to dataList under the same keys.
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject datagr = new JSONObject(infojson);

		JSONArray array = datagr.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObj = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			String customerHeadImg=jsonObj.getString("customerHeadImg");
			map.put("customerHeadImg", customerHeadImg);
			String customerName=jsonObj.getString("customerName");
			map.put("customerName", customerName);
			String cust_userId=jsonObj.getString("cust_userId");
			map.put("cust_userId", cust_userId);
			dataList.add(map);
		}
	

	}
	public void upData(){
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is cast to Boolean: true shows the success toast and closes the screen,
				// false shows the failure toast. If the post throws, the error is only logged and
				// no message is sent.
				Boolean state=(Boolean) msg.obj;
				if (state) {
					Toast.makeText(CircleFriendsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(CircleFriendsActivity.this, "删除失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(
				new Runnable() {

					@Override
					public void run() {
						String orderurl = "http://circle-server.example/bBSSessionAction!deleteCircleRelation.action";
						try {
							handler.sendMessage(handler.obtainMessage(0,
									HttpUtil.submitDataByDoPost(dataMap, orderurl)));
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}).start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_friends);
		
		initView();
		initData();
		// Tapping delete starts upData in the background; this screen meanwhile opens the circle
		// ChuandacircleActivity with flag true and finishes straight away.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				upData();
				Intent intent=new Intent(CircleFriendsActivity.this, com.evrolia.haochuanda.activity.circle.ChuandacircleActivity.class);
				intent.putExtra("flag", true);
				startActivity(intent);
				finish();
			}
		});
	}

	public void back(View v) {
		finish();
	}




}
