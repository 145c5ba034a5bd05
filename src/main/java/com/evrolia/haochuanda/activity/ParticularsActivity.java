/*
 * Lists the circles of one fixed category. initData fetches the list on a worker thread and hands
 * the JSON to a Handler on the UI thread. parseJsonBBS turns each row into a map with name,
 * statement and session id, appended to particularslist. The handler then binds a two-line
 * SimpleAdapter that shows the name above the statement.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的圈子
 */
public class ParticularsActivity extends Activity {

	private ListView mparticulars;
	private ListView particulars;
	/**
	 * One map per circle, appended in server order; sessionID is kept in each map but never
	 * displayed.
	 */
	ArrayList<HashMap<String, String>> particularslist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_particulars);
		initView();
		initData();
		
	}

	private void initView() {
		particulars = (ListView) findViewById(R.id.particulars);
	}
	private void initData() {
		// Parsing and binding share one try block, so a bad response prints the error and shows no
		// list.
		Handler mHandler = new Handler() {    
    		@Override    
    		public void handleMessage(Message msg) {    
   
    			super.handleMessage(msg);   
    			try {
					parseJsonBBS((String) msg.obj);
					// Maps sessionName to the first text line and statement to the second.
					particulars.setAdapter(new SimpleAdapter(ParticularsActivity.this, particularslist, android.R.layout.simple_list_item_2,
							new String[] { "sessionName", "statement" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				} catch (Throwable e) {
					e.printStackTrace();
				}
    			
    			
    			}   
    		};   
    		new Thread() { 
    			@Override    
    			public void run() {    
    				// Requests the circle list for a fixed categoryID query parameter.
    				mHandler.sendMessage(mHandler.obtainMessage(0,    
    						HttpUtil.queryStringForPost("http://forum.example/bBSSessionAction!datagridUI.action?categoryID=5d02c374-5391-400f-8f83-2db46d83859f"  
    							)));    
    						}    
    					}.start();     
    					
    			}
	/**
	 * Appends rather than replaces; getString throws on a missing key, which stops the loop, and
	 * the rows added before it stay in the list.
	 */
	protected void parseJsonBBS(String infojson)throws Throwable {

		JSONObject jsonObjs = new JSONObject(infojson);
		JSONArray array = jsonObjs.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String sessionName = jsonObj.getString("sessionName");
			map.put("sessionName", sessionName);
			String statement = jsonObj.getString("statement");
			map.put("statement", statement);
			String sessionID = jsonObj.getString("sessionID");
			map.put("sessionID", sessionID);
			particularslist.add(map);

		}
		
	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

}
