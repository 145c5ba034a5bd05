/*
 * Shows the current user's circles in a pull-to-refresh XListView, ten rows per page. initData
 * advances the shared page counter and fetches that page on a background thread. A Handler on the
 * UI thread then parses the JSON into circles, decides whether more pages can be pulled, and
 * either creates the adapter (page 1) or notifies it. onRefresh first clears circles and resets
 * page to 0, while onLoadMore keeps both; each runs after a one-second delay on mHandler. Three
 * category rows open the category list screen, each with its own title and category id.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.evrolia.haochuanda.adapter.MyCircleAdapter;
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

public class ChuandacircleActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{

	private ImageButton createCirecle;
	/**
	 * The one list behind MyCircleAdapter: parseJson appends to it, onRefresh clears it, and item
	 * clicks index into it, so it must stay the same instance the adapter was built with.
	 */
	private List<Map<String,String>> circles = new ArrayList<Map<String,String>>();
	ArrayList<HashMap<String, String>> bbslist = null;
	private Handler mHandler = new Handler();
	/**
	 * Number of the page last requested. initData increments it before building the URL, so 0
	 * means nothing has been requested yet and the first request asks for page=1.
	 */
	private int page=0;
	private MyCircleAdapter bbsadapter; 
	/**
	 * Row count the server reported in the last response; it is compared with circles.size() to
	 * decide whether more pages exist.
	 */
	private int total;
	private XListView mycircle_listView;
	private String userIDs;
	private ProgressDialog pdDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuandacircle);
		initview();
		  // The dialog is shown before initData starts so that the response handler has a dialog
		  // to dismiss.
		  pdDialog = ProgressDialog.show(this, null, "正在加载...", true,
	                false);
		initData();
		createCirecle = (ImageButton) findViewById(R.id.create_circle);
		createCirecle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A circle can only be created when UserGrade.isIdentify passes for this screen;
				// otherwise the identification dialog is shown instead.
				if (UserGrade.isIdentify(ChuandacircleActivity.this)) {
					startActivity(new Intent(ChuandacircleActivity.this,CreateCircleActivity.class));

				}else{
					UserGrade.createIdentifyDialog(ChuandacircleActivity.this);
				}
			}
		});
	}



	
	@Override
	protected void onRestart() {

		super.onRestart();
		  // Coming back to this screen reloads from page 1 through onRefresh, so circles created
		  // meanwhile appear; the new dialog is dismissed when that response arrives.
		  pdDialog = ProgressDialog.show(this, null, "正在加载...", true,
	                false);
		onRefresh();
	}



	private void initview() {
		// Read from the "PD" preferences, with an empty string when absent; each category screen
		// receives it as the userID extra.
		userIDs =getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", "");
		LinearLayout chuandacircleindustry=(LinearLayout) findViewById(R.id.chuandacircle_industry);
		LinearLayout chuandacircleterritory=(LinearLayout) findViewById(R.id.chuandacircle_territory);
		LinearLayout chuandacircleclass=(LinearLayout) findViewById(R.id.chuandacircle_class);
		mycircle_listView=(XListView) findViewById(R.id.mycircle_listView);
		chuandacircleindustry.setOnClickListener(this);
		chuandacircleterritory.setOnClickListener(this);
		chuandacircleclass.setOnClickListener(this);
		// Pull-to-load starts enabled; the response handler turns it off once no further rows
		// remain.
		mycircle_listView.setPullLoadEnable(true);
		mycircle_listView.setXListViewListener(ChuandacircleActivity.this);
	}

	@Override
	public void onClick(View v) {
		// All three category rows open the same list screen with the same userID but their own
		// titleName and Constant category id.
		switch (v.getId()) {
		case R.id.chuandacircle_industry:
			Intent chuandacircleindustryIntent=new Intent(ChuandacircleActivity.this,ChuandacircleindustryAvtivity.class);
			chuandacircleindustryIntent.putExtra("userID", userIDs);
			chuandacircleindustryIntent.putExtra("titleName", "行业");
			chuandacircleindustryIntent.putExtra("categoryID", Constant.INDUSTRY_CATEGORY_ID);
			startActivity(chuandacircleindustryIntent);
			break;
		case R.id.chuandacircle_territory:
			Intent chuandacircleterritoryinIntent=new Intent(ChuandacircleActivity.this,ChuandacircleindustryAvtivity.class);
			chuandacircleterritoryinIntent.putExtra("userID", userIDs);
			chuandacircleterritoryinIntent.putExtra("titleName", "地域");
			chuandacircleterritoryinIntent.putExtra("categoryID", Constant.TERRITORY_CATEGORY_ID);
			startActivity(chuandacircleterritoryinIntent);
			break;
		case R.id.chuandacircle_class:
			Intent chuandacircleclassinIntent=new Intent(ChuandacircleActivity.this,ChuandacircleindustryAvtivity.class);
			chuandacircleclassinIntent.putExtra("userID", userIDs);
			chuandacircleclassinIntent.putExtra("titleName", "年级");
			chuandacircleclassinIntent.putExtra("categoryID", Constant.CLASS_CATEGORY_ID);
			startActivity(chuandacircleclassinIntent);
			break;
		default:
			break;
		}
		
	}
	public void initData() {

		page++;
		// This local Handler is built on the UI thread, so handleMessage runs there; it is
		// separate from the mHandler field used for delayed posts.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// The thread below always sends what 0, so every response dismisses the dialog.
				if (msg.what == 0) {
	                pdDialog.dismiss();
	            }
				// A parse error is only logged; the list updates below still run with whatever
				// rows were appended before the error.
				try {
					parseJson((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				

				// More pages stay pullable while the list is non-empty and short of total: with
				// total 25, after page 1 size is 10 and loading stays on; after page 3 size is 25
				// and it turns off.
				if (circles.size() != 0 && circles.size() != total) {
					mycircle_listView.setPullLoadEnable(true);
				} else {
					mycircle_listView.setPullLoadEnable(false);
				}
				// Page 1 builds a new adapter over circles; later pages only notify, because their
				// rows were appended to the same list.
				if (page == 1) {
					bbsadapter = new MyCircleAdapter(ChuandacircleActivity.this,circles);
					mycircle_listView.setAdapter(bbsadapter);
				} else {
					bbsadapter.notifyDataSetChanged();
				}
				// The listener is set again on every response and reads circles at click time, so
				// it always sees the current rows.
				mycircle_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the list header
						Intent intent=new Intent(ChuandacircleActivity.this,MyCircleBBSActivity.class);
						intent.putExtra("title", circles.get(position-1).get("titleName").toString());
						intent.putExtra("sessionID", circles.get(position-1).get("sessionID").toString());
						intent.putExtra("userID", circles.get(position-1).get("userID").toString());
						startActivity(intent);
					}
				});
				

			}

		};
		new Thread() {
			@Override
			public void run() {
				// The page field is read on the background thread after initData has already
				// incremented it.
				String actionurl = "http://circle-server.example/bBSSessionAction!userBbsSesiongridUI.action?"
						+ "userID="
						+ ChuandacircleActivity.this.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", "")
						+ "&page=" + page + "&rows=10";
				// The HTTP call runs off the UI thread; its response string travels to the handler
				// as msg.obj.
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(actionurl)));
			}
		}.start();
	}
	/**
	 * Reads total, then appends one map per entry of rows. Keys are renamed: JSON title goes under
	 * titleName, sessionName under statement, and statement under title; the rest keep their
	 * names. getString throws on a missing field, and rows added before that point stay in
	 * circles.
	 */
	protected void parseJson(String infojson) throws Throwable {
		JSONObject jsondata = new JSONObject(infojson);
		total = jsondata.getInt("total");
		JSONArray array = jsondata.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String title = jsonObj.getString("title");
			map.put("titleName", title);
			String userID = jsonObj.getString("userID");
			map.put("userID", userID);
			String sessionName = jsonObj.getString("sessionName");
			map.put("statement", sessionName);
			String content = jsonObj.getString("statement");
			map.put("title", content);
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
	 * Ends both the refresh and load-more indicators and stamps the list with the current time as
	 * HH:mm:ss.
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
	public void onRefresh() {//顶
		// After one second this clears circles and notifies the adapter so no stale rows remain on
		// screen. It sets page to 0, so initData requests page 1 and the handler builds a fresh
		// adapter. onLoad runs as soon as the request starts, not when it finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				circles.clear();
				if (bbsadapter != null) {
					bbsadapter.notifyDataSetChanged();
				}
				page=0;
				initData();
				onLoad();
			}
		}, 1000);

	
		
	}
	@Override
	public void onLoadMore() {//底

		// After one second this requests the next page without clearing, so the new rows are
		// appended after the existing ones.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			
			}
		}, 1000);
	
		
	}

}
