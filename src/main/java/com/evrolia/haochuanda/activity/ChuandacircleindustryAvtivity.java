/*
 * Lists the circles of one category in a pull-to-refresh XListView, ten per page, using the
 * categoryID, titleName and userID extras of the launching Intent. initData bumps the page counter
 * and fetches that page on a background thread. A Handler on the UI thread appends the rows
 * through parseJsonBBS, toggles pull-to-load against the server total, and creates or notifies the
 * adapter. Refresh and load-more both run after a one-second delay on mHandler; refresh first
 * clears the list and resets the page.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.ChuandacircleiAdapter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuandacircleindustryAvtivity extends Activity implements XListView.IXListViewListener{

	private TextView titleName;
	private ArrayList<HashMap<String, String>> chuandacircleindustrylist =new ArrayList<HashMap<String, String>>();
	/**
	 * Page last requested; 0 until the first initData, which asks for page 1.
	 */
	private int page=0;
	private ChuandacircleiAdapter chuandacircleindustryAdapter; 
	private String categoryID;
	private int total;
	private Handler mHandler;
	private XListView mbbslist;
	private ProgressDialog pdDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuandacircleindustry);
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		// Must exist before the list can call onRefresh or onLoadMore, which post delayed work on
		// it.
		mHandler = new Handler();
		initView();
		initData();

	}

	private void initView() {
		titleName=(TextView) findViewById(R.id.name_title);
		mbbslist=(XListView) findViewById(R.id.chuandacircleindustry_listView);
		mbbslist.setPullLoadEnable(true);
		mbbslist.setXListViewListener(ChuandacircleindustryAvtivity.this);
		// The launching Intent must carry extras; categoryID is kept here for the request URL.
		categoryID = this.getIntent().getExtras().getString("categoryID");
		titleName.setText(this.getIntent().getExtras().getString("titleName"));
	}
	@SuppressLint("HandlerLeak") private void initData() {

		page++;
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// The request thread always sends what 0, so each response closes the dialog.
				if (msg.what == 0) {
					pdDialog.dismiss();
				}
				try {
					parseJsonBBS((String) msg.obj);
					// With total 10, page 1 fills the list to 10 and pull-to-load is switched off;
					// an empty result also switches it off.
					if (chuandacircleindustrylist.size() != 0 && chuandacircleindustrylist.size() != total) {
						mbbslist.setPullLoadEnable(true);
					} else {
						mbbslist.setPullLoadEnable(false);
					}
					// Only page 1 creates the adapter, passing it the userID extra; later pages
					// notify it of appended rows.
					if (page == 1) {
						chuandacircleindustryAdapter = new ChuandacircleiAdapter(ChuandacircleindustryAvtivity.this,
								chuandacircleindustrylist,ChuandacircleindustryAvtivity.this.getIntent().getExtras().getString("userID"));
						mbbslist.setAdapter(chuandacircleindustryAdapter);
					} else {
						chuandacircleindustryAdapter.notifyDataSetChanged();
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		};
		new Thread() {
			@Override
			public void run() {
				// The URL combines the category id, the userID extra and the already incremented
				// page number.
				String url = "http://circle-server.example/bBSSessionAction!datagridUI.action?"
						+ "categoryID="
						+ categoryID
						+ "&userID="
						+ ChuandacircleindustryAvtivity.this.getIntent().getExtras().getString("userID")
						+ "&page=" + page + "&rows=10";
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(url)));
			}
		}.start();
	}
	
	/**
	 * Appends one map per rows entry, keeping the JSON field names as keys, and stores the
	 * reported total for the paging check.
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject datagr = new JSONObject(infojson);
		total = datagr.getInt("total");
		JSONArray array = datagr.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String sessionName = jsonObj.getString("sessionName");
			map.put("sessionName", sessionName);
			String statement = jsonObj.getString("statement");
			map.put("statement", statement);
			String circleRelation = jsonObj.getString("circleRelation");
			map.put("circleRelation", circleRelation);
			String sessionID = jsonObj.getString("sessionID");
			map.put("sessionID", sessionID);
			String sesnImgpath = jsonObj.getString("sesnImgpath");
			map.put("sesnImgpath", sesnImgpath);
			chuandacircleindustrylist.add(map);
		}
	}
	@SuppressLint("SimpleDateFormat") public void onLoad() {
		mbbslist.stopRefresh();
		mbbslist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mbbslist.setRefreshTime(current_time, timestr);
	}
	public void back(View v) {
		
		finish();
	}
	@Override
	public void onRefresh() {//顶部刷新成功该方法执行

		
		// onLoad runs here at once and again after the delayed reload starts, so the refresh
		// indicator is stopped both times.
		onLoad();
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chuandacircleindustrylist.clear();
				if (chuandacircleindustryAdapter != null) {
					chuandacircleindustryAdapter.notifyDataSetChanged();
				}
				page=0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {//加载
		// After one second this fetches the next page; its rows are appended to the current list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			
			}
		}, 1000);
	
	}
	
}
