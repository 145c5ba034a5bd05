/*
 * Shows one forum topic with its replies and lets the user reply to it and praise it. onCreate
 * shows a loading dialog, then initView fills a list header from the launching Intent's extras.
 * initData then fetches a page of replies on a worker thread and passes the JSON through a Handler
 * on the UI thread, where parseJsonreply appends Reply objects to the replies list behind the
 * ExpandableListView adapter. sendreply posts a reply and, on success, inserts it at the top of
 * that same list, while flag and isReplyOutTime limit how often the user can send. onClick sends a
 * praise through upSupport and updates the count shown on the button.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.ExpandableListViewAdapter;
import com.evrolia.haochuanda.adapter.GridViewAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.entity.Reply;
import com.evrolia.haochuanda.entity.UserReply;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.MyGrideView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReplyActivity extends Activity implements View.OnClickListener{
	/**
	 * The praise count as a string from the extras, shown as the support button's text; onClick
	 * later parses that text as an integer.
	 */
	private String praisecount;
	/**
	 * "0" means this user already praised the topic and "1" means not yet; onClick changes it to
	 * "0" after a praise.
	 */
	private String isSupport;
	private TextView title;
	private TextView content;
	/**
	 * Backs the adapter built on the first page load. Parsed rows are appended at the end, and a
	 * reply the user just sent is inserted at index 0.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	
	private String userid;
	private ProgressDialog pdDialog;
	/**
	 * Overwritten for every parsed row, so the adapter receives the user ID of the last row on the
	 * first page.
	 */
	private String replyUserID;
	/**
	 * Reused across sends; each send overwrites the same keys rather than starting a new map.
	 */
	private Map<String, String> replyMap = new HashMap<String,String>();
	private EditText replyContent;
	private TextView titleName;
	private MyGrideView grideView;
	private ItemEntity itemEntity;
	private List<String> items = new ArrayList<String>();
	private String topicID;
	private Map<String, String> dataMap = new HashMap<String,String>();
	private Animation animation;
	private TextView tv_one;
	private Button re_info_support;
	private ExpandableListView replyList;
	/**
	 * True while sending is allowed. sendreply clears it and isReplyOutTime sets it back after
	 * three seconds.
	 */
	private boolean flag =true;
	private List<UserReply> userReplies;
	private ExpandableListViewAdapter adapter;
	
	public void initView(){
		 //回复标题
		titleName = (TextView) findViewById(R.id.reply_title);
		// getExtras() must be non-null, so this activity has to be started with extras, including
		// titleName, title, content, praisecount, praise, topicID and itemEntity.
		titleName.setText(getIntent().getExtras().getString("titleName"));
		 SharedPreferences sp = getSharedPreferences("PD" , MODE_PRIVATE);
		 userid = sp.getString("cust_userId", "");
		//回复内容	
		replyContent = (EditText) findViewById(R.id.reply_content);
		//回复列表
		replyList = (ExpandableListView) findViewById(R.id.reply_list);
		//添加listview头信息
		View v = LayoutInflater.from(this).inflate(R.layout.listview_head, null);
		//添加图片展示
		grideView = (MyGrideView) v.findViewById(R.id.re_head_image_container);
		//正标题
		title = (TextView) v.findViewById(R.id.title);
		title.setText((String) getIntent().getExtras().get("title"));
		//正文内容
		content = (TextView) v.findViewById(R.id.content);
		// The leading spaces indent the first line of the body text.
		content.setText("     " + (String) getIntent().getExtras().get("content"));
		
		tv_one = (TextView) v.findViewById(R.id.tv_one);
		tv_one.setVisibility(View.GONE);
		re_info_support = (Button) v.findViewById(R.id.re_info_support);
		praisecount = getIntent().getExtras().getString("praisecount");
		isSupport = getIntent().getExtras().getString("praise");//0：已赞过  1：未赞过
		topicID = getIntent().getExtras().getString("topicID");
		 itemEntity = (ItemEntity) getIntent().getSerializableExtra("itemEntity");
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		// The image URLs come from the serialized ItemEntity, so that extra must be present or
		// this line throws.
		items = itemEntity.getImageUrls();
		
		re_info_support.setText(praisecount);
		// Shows the pressed icon at startup when the topic was already praised. setBounds is
		// needed because setCompoundDrawables draws nothing without bounds.
		if("0".equals(isSupport)){
			Drawable img_off =getResources().getDrawable(R.drawable.t1_press);
            img_off.setBounds(0,0,img_off.getMinimumWidth(),img_off.getMinimumHeight());
            re_info_support.setCompoundDrawables(img_off, null, null, null);
		}
		//添加赞点击事件
		re_info_support.setOnClickListener(this);
		 // The header is added here, before initData's handler calls setAdapter, an order that
		 // ListView required on older Android versions.
		 replyList.addHeaderView(v);
				
				// With no images the grid is hidden. Otherwise tapping cell n opens the viewer at
				// index n of the same URL list.
				if (items == null || items.size() == 0) {
					grideView.setVisibility(View.GONE);
				} else {
					grideView.setAdapter(new GridViewAdapter(this,items));
					grideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						imageBrower(position, itemEntity.getImageUrls());
						}
					});
				}
	}
	//查看大图
	protected void imageBrower(int position, ArrayList<String> urls) {
		// ImagePagerActivity reads the full URL list and the start position under these two keys.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reply);
		// Not cancelable; it is dismissed only when the first reply page arrives in initData's
		// handler.
		pdDialog = ProgressDialog.show(UserReplyActivity.this, null, "正在加载...", true, false);
		initView();
		initData();
	}

	public void submit(View view){
		switch (view.getId()) {
		// Only the send button's id triggers a send; any other view passed here is ignored.
		case R.id.user_reply_send:
			sendreply();
			break;

		default:
			break;
		}
	}
	
	
	protected void sendreply() {
		String replyString = replyContent.getText().toString();
		// Example: a send at 0 s clears flag, and sends are refused until the timer restores it at
		// 3 s. A press while blocked starts another timer, but the first one still restores flag
		// at 3 s.
		if(flag){
			if("".equals(replyString)){
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			}else{
				flag = false;
				isReplyOutTime();
				replyMap.put("topicID", getIntent().getExtras().get("topicID").toString());//动态id
				replyMap.put("rsID", Constant.BBS_SESSION_ID);//板块id
				replyMap.put("replyUserID", userid);
				replyMap.put("replyTitle", getIntent().getExtras().get("title").toString());
				try {
					// The URL-encoded text is stored in the map, and on success this same encoded
					// value becomes the content of the local Reply.
					replyMap.put("content", URLEncoder.encode(replyString, "UTF-8"));//回复内容
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			// Created on the UI thread, so handleMessage runs there and may touch views.
			Handler mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
					case 0:
					// msg.obj is the result of submitDataByDoPost; anything other than
					// Boolean.TRUE counts as failure. If the POST throws, no message is sent at
					// all.
					if (!Boolean.TRUE.equals(msg.obj)) {
						Toast.makeText(UserReplyActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
						break;
					}
					String cont = replyMap.get("content");
					SharedPreferences sp = getSharedPreferences("PD", MODE_PRIVATE);
					String userName = sp.getString("customerName", "");
					SimpleDateFormat   sDateFormat=new   SimpleDateFormat("yyyy-MM-dd hh:mm:ss");     
					String date = sDateFormat.format(new Date());      
					String imgUrl = sp.getString("customerHeadImg", "");//用户头像
					replyContent.setText(null);
					// Builds a local Reply from the stored profile name and avatar, so the user's
					// reply shows at once without reloading the page.
					Reply reply = new Reply(cont,null,null,imgUrl, userid, userName, date, null, null, new ArrayList<UserReply>());
					replies.add(0, reply);
					// Sets the shared change flag in Constant after a successful reply.
					Constant.isChange = true;
					adapter.notifyDataSetChanged();
					break;
					}
				}
				};
				new Thread() {
					@Override
					public void run() {
						String urlStr = "http://forum.example/bBSReplyAction!bbsReplyUI.action?";
						try {
							mHandler.sendMessage(mHandler.obtainMessage(0,HttpUtil.submitDataByDoPost(replyMap, urlStr)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			}else {
				isReplyOutTime();
				Toast.makeText(UserReplyActivity.this, "发布过快，请稍后再试", Toast.LENGTH_SHORT).show();
			}
	}

	private int page = 0;
	//加载并解析回复
	public void initData(){
		// The counter is incremented before the request, so the first call asks for page 1 with 10
		// rows per page.
		page++;
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message message) {
				super.handleMessage(message);
				if (message.what == 0) {
					pdDialog.dismiss();
					try {
						String json = (String) message.obj;
						parseJsonreply(json);
						LayoutInflater layoutInflater = LayoutInflater.from(UserReplyActivity.this);
						// The adapter is created once, for page 1, over the shared replies list;
						// later pages only append to that list and notify the adapter.
						if(page == 1){
							adapter = new ExpandableListViewAdapter(UserReplyActivity.this, replies, layoutInflater,replyUserID);
							replyList.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}
						int groupCount = adapter.getGroupCount();
						// Every group is expanded after each load, and the group click listener
						// below returns true so that no group can be collapsed.
						for (int i = 0; i < groupCount; i++) {
							replyList.expandGroup(i);
						}
						//把goup的点击事件屏蔽，点击item不能收缩
						replyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
						{
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id){
						return true;
						}
						});
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				String urlStr = "http://forum.example/bBSReplyAction!datagridUI.action?topicID=" + getIntent().getExtras().get("topicID") + "&page=" + page + "&rows=10";//获得回复信息
				mHandler.sendMessage(mHandler.obtainMessage(0, HttpUtil.queryStringForPost(urlStr)));
			};
		}.start();
		
	}
	
	//解析回复信息
	protected void parseJsonreply(String json) throws JSONException {
		// Expects an object whose "rows" array holds replies, each with its own "toReplyList" of
		// nested replies. getString throws JSONException if any listed key is missing.
		JSONObject replyJson = new JSONObject(json);
		JSONArray array = replyJson.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObj = array.getJSONObject(i);
			String replyUserName = jsonObj.getString("replyUserName");
			String content = jsonObj.getString("content");
			String replytime = jsonObj.getString("replytimeStr");
			String replyUserHead = jsonObj.getString("replyUserHead"); //用户头像
			replyUserID = jsonObj.getString("replyUserID"); //用户ID
			String replyID = jsonObj.getString("replyID"); //回复表的id 回复要用
			String replyTitle = jsonObj.getString("replyTitle");
			String rsessionTitle = jsonObj.getString("rsessionTitle");
			JSONArray arrays = jsonObj.getJSONArray("toReplyList");
			// A new list is made for each row, so each Reply keeps only its own nested replies.
			userReplies = new ArrayList<UserReply>();
			for (int j = 0; j < arrays.length(); j++) {
				JSONObject userReply = arrays.getJSONObject(j);
				String contents = userReply.getString("content");
				String replyIDs = userReply.getString("replyID");
				String replyTitles = userReply.getString("replyTitle");
				String replyUserNames = userReply.getString("replyUserName");
				String replytimes = userReply.getString("replytime");
				String replytoUserHead = userReply.getString("replytoUserHead");
				String replytoUserID = userReply.getString("replytoUserID");
				UserReply userReplyItem = new UserReply(contents, replyIDs, replyTitles,
						replyUserNames, replytimes, replytoUserHead, replytoUserID);
				userReplies.add(userReplyItem);
			}
			String topicTitle = jsonObj.getString("topicTitle"); //正标题

			Reply replyItem = new Reply(content, replyID, replyTitle, replyUserHead, replyUserID, replyUserName,
					replytime, rsessionTitle, topicTitle, userReplies);
			replies.add(replyItem);
		}
	}

	//3秒内不允许发布回复信息
	public void isReplyOutTime(){
		// Bound to the calling UI thread, so flag is changed on the same thread that reads it in
		// sendreply.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					flag = true;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
					try {
						// The worker sleeps 3000 ms before sending the message, which sets the
						// send gate of three seconds.
						Thread.sleep(3000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}.start();
	}
	
	
	//向服务器传递赞的属性
		public void upSupport(){
			// The map is rebuilt on every call, so a praise request carries only these three
			// fields.
			dataMap = new HashMap<String,String>();
			SharedPreferences sp = getSharedPreferences("PD", MODE_PRIVATE);
			final String useId = sp.getString("cust_userId", "");
			dataMap.put("praseUserID", useId);// 用户id
			dataMap.put("clickType","01"); //01点赞
			dataMap.put("topicID", topicID);// 主题id
			
			Handler handler = new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// The Boolean result of the praise request is read here but does not change
					// the UI; onClick has already updated the count.
					Boolean result = (Boolean) msg.obj;
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					String orderurl = "http://forum.example/bBSTopicAction!bbsTopicPraiseUI.action?";
					try {
						handler.sendMessage(handler.obtainMessage(0,(HttpUtil.submitDataByDoPost(dataMap,orderurl))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.re_info_support:
			// A praise is allowed only once per screen, because isSupport switches to "0" right
			// after the request starts.
			if("1".equals(isSupport)){//点赞功能
				upSupport();
				isSupport = "0";
				tv_one.setVisibility(View.VISIBLE);
				tv_one.startAnimation(animation);
				Drawable img_off=this.getResources().getDrawable(R.drawable.t1_press);
	             img_off.setBounds(0,0,img_off.getMinimumWidth(),img_off.getMinimumHeight());
	             re_info_support.setCompoundDrawables(img_off, null, null, null);
	             // The button text must be a plain integer, such as the praisecount extra: "12"
	             // becomes "13". Text that is not a number makes parseInt throw.
	             int count = Integer.parseInt(re_info_support.getText().toString());
	             re_info_support.setText(String.valueOf((count + 1)));
				//延迟隐藏
				Handler handle=new Handler();
		        // Hides the animated indicator again 1000 ms after the tap.
		        handle.postDelayed(new Runnable(){

		        @Override
		         public void run() {
		         tv_one.setVisibility(View.GONE);
		         }
		        },1000);
		        // Sets the shared change flag in Constant after the praise.
		        Constant.isChange = true;
			}else{
				Toast.makeText(this, "已点赞", Toast.LENGTH_SHORT).show();
			}
			 break;

		default:
			break;
		}
	}
	
	public void back(View view){
		finish();
	}
}
