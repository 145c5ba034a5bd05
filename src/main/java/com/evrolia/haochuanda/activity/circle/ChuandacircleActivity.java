/*
 * Shows the signed-in user's circles in a pull-to-refresh list that loads page by page, and sends
 * taps on three category rows and the create button to other screens. onCreate wires the views,
 * shows a blocking progress dialog and calls initData. initData bumps page, starts a request
 * through RequestCenter, and fetches the same page on a background thread whose reply reaches a
 * local Handler on the main thread. That handler parses the JSON into circles, decides whether
 * load-more stays on, and builds the adapter on page 1 or notifies it later. onRefresh and
 * onLoadMore rerun initData after a one-second delay, and onRestart refreshes when
 * Constant.isChange is set.
 */
package com.evrolia.haochuanda.activity.circle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.ChuandacircleindustryAvtivity;
import com.evrolia.haochuanda.activity.CreateCircleActivity;
import com.evrolia.haochuanda.activity.MyCircleBBSActivity;
import com.evrolia.haochuanda.adapter.MyCircleAdapter;
import com.evrolia.haochuanda.base.BaseActivity;
import com.evrolia.haochuanda.base.L;
import com.evrolia.haochuanda.base.RequestCenter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.UserGrade;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuandacircleActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageButton createCirecle;
	private ProgressDialog pdDialog;
	/**
	 * Rows backing the list, one map per circle; the adapter is built over this same list, so the
	 * display changes by clearing or appending here and then notifying the adapter.
	 */
	private List<Map<String, String>> circles = new ArrayList<Map<String, String>>();
	private MyCircleAdapter bbsadapter;
	private XListView mycircle_listView;
	ArrayList<HashMap<String, String>> bbslist = null;
	/**
	 * Main-thread handler used only to delay refresh and load-more work by one second; initData
	 * declares its own local handler for the network reply.
	 */
	private Handler mHandler = new Handler();
	private String userIDs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuandacircle);
		initview();
		// Indeterminate, non-cancelable dialog; it is dismissed when the reply handler in initData
		// gets a message with what 0, and also in doSucess.
		pdDialog = ProgressDialog.show(ChuandacircleActivity.this, null,
				 "正在加载...", true, false);
		initData();
		createCirecle = (ImageButton) findViewById(R.id.create_circle);
		createCirecle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When UserGrade.isIdentify returns true the create screen opens; otherwise
				// UserGrade shows its dialog and no activity is started.
				if (UserGrade.isIdentify(ChuandacircleActivity.this)) {
					ChuandacircleActivity.this.startActivity(new Intent(
							ChuandacircleActivity.this,
							CreateCircleActivity.class));
				} else {
					UserGrade.createIdentifyDialog(ChuandacircleActivity.this);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Constant.isChange is a shared flag; it is cleared here after the refresh is scheduled,
		// so returning again without a new change does not reload.
		if (Constant.isChange) {
			pdDialog = ProgressDialog.show(ChuandacircleActivity.this, null,
					 "正在加载...", true, false);
			onRefresh();
			Constant.isChange = false;
		}
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	/**
	 * Reads the stored user id from the "PD" preferences (empty string if absent) for the category
	 * intents, routes the three category rows to onClick and turns on pull-to-load for the list.
	 */
	private void initview() {
		userIDs = getSharedPreferences("PD", MODE_PRIVATE).getString(
				"cust_userId", "");
		LinearLayout chuandacircleindustry = (LinearLayout) findViewById(R.id.chuandacircle_industry);
		LinearLayout chuandacircleterritory = (LinearLayout) findViewById(R.id.chuandacircle_territory);
		LinearLayout chuandacircleclass = (LinearLayout) findViewById(R.id.chuandacircle_class);

		mycircle_listView = (XListView) findViewById(R.id.mycircle_listView);

		chuandacircleindustry.setOnClickListener(this);
		chuandacircleterritory.setOnClickListener(this);
		chuandacircleclass.setOnClickListener(this);
		mycircle_listView.setPullLoadEnable(true);
		mycircle_listView.setXListViewListener(this);
	}

	/**
	 * Last page requested, starting at 0; initData increments before requesting, so the first call
	 * asks for page 1, and page == 1 in the reply handler means a fresh list.
	 */
	private int page = 0;
	/**
	 * Row count the server reported in the latest reply; once circles reaches it, load-more is
	 * switched off.
	 */
	private int total;

	@Override
	public void onClick(View v) {

		// All three category rows open the same screen and differ only in the titleName and
		// categoryID extras.
		switch (v.getId()) {
		case R.id.chuandacircle_industry:

			Intent chuandacircleindustryIntent = new Intent(this,
					ChuandacircleindustryAvtivity.class);
			chuandacircleindustryIntent.putExtra("userID", userIDs);
			chuandacircleindustryIntent.putExtra("titleName", "行业");
			chuandacircleindustryIntent.putExtra("categoryID",
					Constant.INDUSTRY_CATEGORY_ID);
			startActivity(chuandacircleindustryIntent);
			break;
		case R.id.chuandacircle_territory:
			Intent chuandacircleterritoryinIntent = new Intent(this,
					ChuandacircleindustryAvtivity.class);
			chuandacircleterritoryinIntent.putExtra("userID", userIDs);
			chuandacircleterritoryinIntent.putExtra("titleName", "地域");
			chuandacircleterritoryinIntent.putExtra("categoryID",
					Constant.TERRITORY_CATEGORY_ID);
			startActivity(chuandacircleterritoryinIntent);
			break;
		case R.id.chuandacircle_class:
			Intent chuandacircleclassinIntent = new Intent(this,
					ChuandacircleindustryAvtivity.class);
			chuandacircleclassinIntent.putExtra("userID", userIDs);
			chuandacircleclassinIntent.putExtra("titleName", "年级");
			chuandacircleclassinIntent.putExtra("categoryID",
					Constant.CLASS_CATEGORY_ID);
			startActivity(chuandacircleclassinIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
		// BBSSessionAction!userBbsSesiongridUI.action?userID=XX&rows=&page=
		String userID = getSharedPreferences("PD", MODE_PRIVATE).getString(
				"cust_userId", "");

		// Incremented before the request: after a refresh sets page to 0 this yields 1, and the
		// URL then ends with page=1&rows=10.
		page++;
		RequestCenter.getMyCircle(userID, String.valueOf(page), this);

		// Created on the main thread, so handleMessage runs on the UI thread, where the views can
		// be updated.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					pdDialog.dismiss();
				}

				// A parse failure is only printed; rows parsed before it stay in circles, and the
				// list update below still runs.
				try {
					parseJson((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Load-more stays on only while some rows exist and fewer than total are loaded;
				// e.g. total 23 with 20 rows keeps it on, and 23 rows turns it off.
				if (circles.size() == 0 || circles.size() == total) {
					mycircle_listView.setPullLoadEnable(false);
				} else {
					mycircle_listView.setPullLoadEnable(true);
				}
				// Page 1 means circles was just reset or never filled, so a new adapter is
				// attached; later pages only append to the same list and notify the existing
				// adapter.
				if (page == 1) {
					bbsadapter = new MyCircleAdapter(ChuandacircleActivity.this,
							circles);
					mycircle_listView.setAdapter(bbsadapter);
				} else {
					bbsadapter.notifyDataSetChanged();
				}

				// Set again on every reply; the listener reads circles at tap time, so it uses the
				// rows current at that moment.
				mycircle_listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// position - 1 skips the list header
								Intent intent = new Intent(
										ChuandacircleActivity.this,
										MyCircleBBSActivity.class);
								intent.putExtra("title", circles
										.get(position - 1).get("titleName")
										.toString());
								intent.putExtra("sessionID", circles
										.get(position - 1).get("sessionID")
										.toString());
								intent.putExtra("userID", circles
										.get(position - 1).get("userID")
										.toString());
								startActivity(intent);
							}
						});

			}
		};
		// The HTTP call runs off the main thread and its string result goes to the handler with
		// what 0; page is read when the thread runs, after the increment above.
		new Thread() {
			@Override
			public void run() {

				String urlStr = "http://server.example"
						+ "/bBSSessionAction!userBbsSesiongridUI.action?userID="
						+ getSharedPreferences("PD", MODE_PRIVATE).getString(
								"cust_userId", "") + "&page=" + page
						+ "&rows=10";
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(urlStr)));
			}
		}.start();
	}

	/**
	 * Appends to circles and never clears it, so callers reset the list themselves. sessionName is
	 * stored as "title" (the row's title line) and statement as "statement". A missing field
	 * throws, but rows added before it stay.
	 */
	protected void parseJson(String infojson) throws Throwable {
		JSONObject object = new JSONObject(infojson);
		// total is read before the rows, so it is updated even if a later row fails to parse.
		total = object.getInt("total");
		JSONArray array = object.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String title = jsonObj.getString("title");
			// The server's title goes under titleName, which the item click in initData passes on
			// as the next screen's title.
			map.put("titleName", title);
			String userID = jsonObj.getString("userID");
			map.put("userID", userID);
			String sessionName = jsonObj.getString("sessionName");
			map.put("title", sessionName);
			String content = jsonObj.getString("statement");
			map.put("statement", content);
			String sessionID = jsonObj.getString("sessionID");
			map.put("sessionID", sessionID);
			String authstrCount = jsonObj.getString("authstrCount");
			map.put("authstrCount", authstrCount);
			String sesnImgpath = jsonObj.getString("sesnImgpath");
			map.put("sesnImgpath", sesnImgpath);
			String userCount = jsonObj.getString("userCount");
			map.put("userCount", userCount);
			circles.add(map);
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators and stamps the list with the current
	 * time formatted as HH:mm:ss, along with the raw milliseconds.
	 */
	private void onLoad() {
		mycircle_listView.stopRefresh();
		mycircle_listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mycircle_listView.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onRefresh() {
		// Clears the loaded rows (telling the list) and resets page to 0, so initData fetches page 1 again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circles.clear();
				if (bbsadapter != null) {
					bbsadapter.notifyDataSetChanged();
				}
				page = 0;
				initData();
				// onLoad runs as soon as initData has started its requests, so the indicator stops
				// before the new rows arrive.
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		// No reset here: initData increments page, so each load-more fetches the next page and
		// parseJson appends it to circles.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
	
	@Override
	public boolean doSucess(Object data, String message, String url) {
		// Logs the data, dismisses the loading dialog, then returns whatever BaseActivity's
		// doSucess returns.
		L.v("tag", "data--->"+data.toString());
			pdDialog.dismiss();	
			return super.doSucess(data, message, url);
		
		}
}
