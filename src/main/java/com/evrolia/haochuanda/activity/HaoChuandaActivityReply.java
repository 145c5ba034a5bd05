/*
 * Shows one post with its replies and lets the user add a reply. Title, text, date and contentId
 * come from the launching intent's extras. Replies are fetched ten per page on a worker thread,
 * returned through a Handler, parsed into replylist and shown in an XListView through
 * RecruitmentInfoAdapter. The field i is the page number shared by initData, onRefresh and
 * onLoadMore. Sending a reply posts a form, and flag blocks another send for about three seconds.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.RecruitmentInfoAdapter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaoChuandaActivityReply extends Activity implements XListView.IXListViewListener {
	private TextView bbs_reply_title;
	private TextView bbs_repaly_content;
	private TextView bbs_repaly_createData;
	private Button bbs_btn_send;
	/**
	 * Holds every loaded page in order; parseJsonreply appends, and only onRefresh clears it.
	 */
	ArrayList<HashMap<String, String>> replylist = new ArrayList<HashMap<String, String>>();
	private RecruitmentInfoAdapter recruitmentinfoadapter;
	private XListView replyMessage;
	/**
	 * Page number: initData raises it before each request, so the first load asks for page 1.
	 */
	private int i;
	private JSONObject jsonObject;
	/**
	 * Used only to delay refresh and load-more by one second; sendreply and initData make their
	 * own local handlers.
	 */
	private Handler mHandler = new Handler();
	private Map<String, String> dataMap = new HashMap<>();
	private String contentId;
	private String replyTitle;
	private EditText bbs_reply_et;
	/**
	 * True when a reply may be sent. sendreply sets it false and isReplyOutTime sets it back three
	 * seconds later.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hao_chuanda_activity_reply);
		initView();
		initData();
	}
	/**
	 * Sleeps three seconds on a new thread, then clears the block on the main thread through the
	 * Handler. If the sleep is interrupted, flag stays false until a later call resets it.
	 */
	public void isReplyOutTime(){
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					flag = true;
				}
			}
		};
		new Thread(){
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void initView(){
		bbs_reply_et = (EditText) findViewById(R.id.bbs_reply_et);
		bbs_btn_send = (Button) findViewById(R.id.bbs_btn_send);
		replyMessage = (XListView) findViewById(R.id.bbs_repaly_info);
		replyMessage.setPullLoadEnable(true);
		replyMessage.setXListViewListener(this); 
		bbs_reply_title = (TextView) findViewById(R.id.bbs_reply_title);
		bbs_repaly_content = (TextView) findViewById(R.id.bbs_repaly_content);
		bbs_repaly_createData = (TextView) findViewById(R.id.bbs_repaly_createData);
		// getExtras() is used directly, so this screen expects to be started with title, content,
		// createDate and contentId extras.
		replyTitle = getIntent().getExtras().getString("title");
		bbs_reply_title.setText(replyTitle);
		bbs_repaly_content.setText((String)getIntent().getExtras().get("content"));
		bbs_repaly_createData.setText((String)getIntent().getExtras().get("createDate"));
		contentId = getIntent().getExtras().getString("contentId"); 
		bbs_btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendreply();
			}			
		});
	
	}
	protected void sendreply() {
		String replyContent = bbs_reply_et.getText().toString();
		// While blocked, another tap shows the too-fast toast and starts one more three-second
		// timer that also sets flag back to true.
		if(flag){
		if("".equals(replyContent)){
			Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
		}else{
			flag = false;
			isReplyOutTime();
		// dataMap is a field, so each send overwrites the same four keys.
		dataMap.put("contentId",getIntent().getExtras().getString("contentId"));
		dataMap.put("replyTitle",replyTitle);
		dataMap.put("replyContent",bbs_reply_et.getText().toString());
		dataMap.put("replyUserID",this.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", ""));
	
		final Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// 接收提交结果并更新界面
				super.handleMessage(msg);
				// The post result is cast to Boolean. On true the input is cleared and the list
				// reloads from page 1.
				Boolean state = (Boolean) msg.obj;
				if(state){
					
					Toast.makeText(HaoChuandaActivityReply.this.getApplicationContext(), "评论成功", Toast.LENGTH_LONG).show();
					bbs_reply_et.setText(null);
					onRefresh();
				}
			};
		};
		new Thread(){
			public void run() {
				String urlStr = "http://api.example/commonwealAction!addReplyUI.action";
				try {
					// An exception from the post is logged, no message reaches the handler, and
					// the user sees nothing.
					mHandler.sendMessage(mHandler.obtainMessage(0, HttpUtil.submitDataByDoPost(dataMap, urlStr)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		}
		}else{
			
			// 判断时间
			isReplyOutTime();
			Toast.makeText(this, "发布过快，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() { 
		// Raised before the thread starts, so the URL and the i==1 test in the handler see the
		// same page number.
		i++;
		     final Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							try {
							
								// A parse failure is logged and the adapter step below still runs
								// with whatever replylist holds.
								parseJsonreply((String) msg.obj);

								} catch (Throwable e) {
								e.printStackTrace();
							}
												
							// Page 1 builds a new adapter; later pages only notify it, because
							// parseJsonreply appended to the same list.
							if (i==1) {  
								recruitmentinfoadapter = new RecruitmentInfoAdapter(HaoChuandaActivityReply.this, replylist);
								replyMessage.setAdapter(recruitmentinfoadapter); 
							}else{
								recruitmentinfoadapter.notifyDataSetChanged();
							}
						}
		  };
		  new Thread() {
			   @Override
				public void run() {
				// Asks for ten rows of the given page, e.g. i=3 fetches replies 21 to 30.
				String  infoUrlStr = "http://api.example/commonwealAction!comnwealReplyGridUI.action?contentId="+contentId+"&page="+i+"&rows=10";
				     mHandler.sendMessage(mHandler.obtainMessage(0, HttpUtil.queryStringForPost(infoUrlStr)));
				       
				 }
		    }.start();
	}

	protected void parseJsonreply(String obj) throws JSONException {
		  
		// Each row becomes a map with the keys replyUserName, content, replytimeStr and
		// replyUserHead. A row missing any of them throws and stops the rest of the page.
		JSONArray array = new JSONObject(obj).getJSONArray("rows");
	    // This loop counter is local and hides the page field i, so parsing leaves the page number
	    // alone.
	    for (int i = 0; i < array.length(); i++) {
	     	HashMap<String, String> map = new HashMap<String, String>(); 
	     	JSONObject jsonObj = array.getJSONObject(i);
	     	String replyUserName = jsonObj.getString("replyUserName");
	     	map.put("replyUserName", replyUserName);
	     	String content = jsonObj.getString("replyContent");
	     	map.put("content", content);
	     	String replytime = jsonObj.getString("replytime");
	     	map.put("replytimeStr", replytime);
	     	String replyUserHead = jsonObj.getString("replyUserHead");
	     	map.put("replyUserHead", replyUserHead);
	     	replylist.add(map);
	     }
	}
	
	public void back(View view) {
		finish();
	}

	/**
	 * Ends both pull indicators and stamps the current time as HH:mm:ss.
	 */
	private void onLoad() {
		replyMessage.stopRefresh();
		replyMessage.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr= System.currentTimeMillis();
	    String current_time = sdf.format(timestr);
	    replyMessage.setRefreshTime(current_time,timestr);
	}
	@Override
	public void onRefresh() { 
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing and notifying first empties the shown list. Setting i to 0 makes
				// initData request page 1 and build a new adapter.
				replylist.clear();
				if (recruitmentinfoadapter != null) {
					recruitmentinfoadapter.notifyDataSetChanged();
				}
				i=0;
				initData();
				onLoad();
		}}, 1000);
	}

	@Override
	public void onLoadMore() { 
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			
				// Keeps i, so initData fetches the next page and appends it.
				initData();
				onLoad();
		}}, 1000);
	}
}
