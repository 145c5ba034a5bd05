/*
 * Shows one event: a header built from intent extras with praise and sign-up buttons, followed by
 * a list of replies fetched ten at a time. Praise, sign-up and reply each post a form on a
 * background thread and handle the Boolean result in a main-thread Handler. Praise and sign-up
 * change local state and counts only on success, and a successful reply clears the input and
 * reloads the replies from page 1. Paging uses the same page, total and load-more steps as the
 * other list screens.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.RecruitmentInfosAdapter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情：点赞、报名、回复
 */
public class EventInfoActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView replyListView;
	private RecruitmentInfosAdapter adapter;
	private ArrayList<HashMap<String, String>> replylist = new ArrayList<HashMap<String, String>>();
	/**
	 * page is incremented before each fetch, so the first request asks for page 1. total is the
	 * reply count from the last parsed response.
	 */
	private int page = 0, total;
	private Handler mHandler = new Handler();
	private ProgressDialog pdDialog;
	private EditText replyEt;
	private Button praiseBtn, participateBtn;
	private String userid, topicID;
	// "0" 已赞（已报名），"1" 未赞（未报名）
	private String praise, participate;
	/**
	 * Shown on the buttons and raised locally after a successful click, not refetched.
	 */
	private int praisecount, participatecount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_info_activity);
		Bundle extras = getIntent().getExtras();
		userid = getSharedPreferences("PD", Context.MODE_PRIVATE).getString(
				"cust_userId", "");
		topicID = extras.getString("topicID");
		praise = extras.getString("praise");
		participate = extras.getString("participate");
		// The intent must carry extras with numeric praisecount and participatecount strings, or
		// parseInt throws.
		praisecount = Integer.parseInt(extras.getString("praisecount"));
		participatecount = Integer.parseInt(extras.getString("participatecount"));

		replyListView = (XListView) findViewById(R.id.event_info_list);
		replyEt = (EditText) findViewById(R.id.event_info_reply_et);
		View head = LayoutInflater.from(this).inflate(R.layout.event_info_head,
				null);
		((TextView) head.findViewById(R.id.event_info_title)).setText(extras
				.getString("title"));
		((TextView) head.findViewById(R.id.event_info_date)).setText(extras
				.getString("createDate"));
		((TextView) head.findViewById(R.id.event_info_content)).setText(extras
				.getString("content"));
		praiseBtn = (Button) head.findViewById(R.id.event_info_praise);
		participateBtn = (Button) head.findViewById(R.id.event_info_participate);
		showCounts();
		praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "1" (not yet praised) sends a request. Any other value, including null,
				// shows the already-praised toast.
				if ("1".equals(praise)) {
					upClick("01");
				} else {
					Toast.makeText(EventInfoActivity.this, "已点赞",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		participateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(participate)) {
					// Sign-up follows the same rule, using clickType "02".
					upClick("02");
				} else {
					Toast.makeText(EventInfoActivity.this, "已报名",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		replyListView.addHeaderView(head);
		replyListView.setPullLoadEnable(true);
		replyListView.setXListViewListener(this);
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		initData();
	}

	private void showCounts() {
		// For example, praise "0" with 12 praises shows "已赞 12", and "1" shows "赞 12".
		praiseBtn.setText(("0".equals(praise) ? "已赞 " : "赞 ") + praisecount);
		participateBtn.setText(("0".equals(participate) ? "已报名 " : "报名 ")
				+ participatecount);
	}

	/**
	 * 点赞（clickType 01）或报名（clickType 02）
	 */
	private void upClick(final String clickType) {
		final Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("praseUserID", userid);
		dataMap.put("clickType", clickType);
		dataMap.put("topicID", topicID);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success the clicked kind is marked done and its count rises by one, for
				// example from 12 to 13. On failure nothing changes and no message is shown.
				if (Boolean.TRUE.equals(msg.obj)) {
					if ("01".equals(clickType)) {
						praise = "0";
						praisecount++;
					} else {
						participate = "0";
						participatecount++;
					}
					showCounts();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String url = "http://forum.example/bBSTopicAction!bbsTopicPraiseUI.action?";
				try {
					handler.sendMessage(handler.obtainMessage(0,
							HttpUtil.submitDataByDoPost(dataMap, url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initData() {
		page++;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				try {
					parseJsonreply((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Load-more stays on only while fewer than total replies are loaded. It is turned
				// off when total is 0 or when replylist has reached total.
				if (total == 0 || total == replylist.size()) {
					replyListView.setPullLoadEnable(false);
				} else {
					replyListView.setPullLoadEnable(true);
				}
				// Page 1 builds a new adapter over replylist; later pages only notify it, because
				// their rows were appended.
				if (page == 1) {
					adapter = new RecruitmentInfosAdapter(
							EventInfoActivity.this, replylist);
					replyListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String url = "http://forum.example/bBSReplyAction!datagridUI.action?topicID="
						+ topicID + "&page=" + page + "&rows=10";
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(url)));
			}
		}.start();
	}

	/**
	 * Appends one map per row and stores replytimeStr under the key replytime. A missing key
	 * throws, and earlier rows stay added.
	 */
	protected void parseJsonreply(String obj) throws Throwable {
		JSONObject reply = new JSONObject(obj);
		total = reply.getInt("total");
		JSONArray array = reply.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObj = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("replyUserName", jsonObj.getString("replyUserName"));
			map.put("content", jsonObj.getString("content"));
			map.put("replytime", jsonObj.getString("replytimeStr"));
			map.put("replyUserHead", jsonObj.getString("replyUserHead"));
			replylist.add(map);
		}
	}

	/**
	 * 发送回复
	 */
	public void submit(View view) {
		String replyContent = replyEt.getText().toString();
		if ("".equals(replyContent)) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> replyMap = new HashMap<String, String>();
		replyMap.put("topicID", topicID);
		// Replies are posted under the event session id, with the title taken from the launching
		// intent.
		replyMap.put("rsID", Constant.EVENT_SESSION_ID);
		replyMap.put("replyUserID", userid);
		replyMap.put("replyTitle", getIntent().getExtras().getString("title"));
		replyMap.put("content", replyContent);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (Boolean.TRUE.equals(msg.obj)) {
					replyEt.setText(null);
					// onRefresh clears the list and reloads from page 1 after its one-second
					// delay, so the new reply shows after that reload.
					onRefresh();
				} else {
					Toast.makeText(EventInfoActivity.this, "回复失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String url = "http://forum.example/bBSReplyAction!bbsReplyUI.action?";
				try {
					handler.sendMessage(handler.obtainMessage(0,
							HttpUtil.submitDataByDoPost(replyMap, url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void back(View view) {
		finish();
	}

	private void onLoad() {
		replyListView.stopRefresh();
		replyListView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		replyListView.setRefreshTime(sdf.format(timestr), timestr);
	}

	/**
	 * Clears replylist and page before initData so the refetch replaces the list. No progress
	 * dialog is shown for a refresh.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				replylist.clear();
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps the loaded replies and page, so the next page is requested and appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
}
