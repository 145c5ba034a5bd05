/*
 * Shows one circle's forum topics in a pull-to-refresh list and loads them ten per page. initData
 * raises the page number and fetches that page on a worker thread. Its Handler then parses the
 * JSON on the UI thread into dataList and itemEntities, two lists kept index-aligned, one entry
 * per topic. Page 1 binds a new BBSAdapter, and later pages only notify it. A popup menu built
 * from moreList offers entries that depend on whether the intent's userID equals the stored
 * current user id; each entry opens another screen or posts an exit request. onRefresh resets and
 * reloads page 1, and onLoadMore appends the next page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.BBSAdapter;
import com.evrolia.haochuanda.adapter.PopAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子论坛
 * 
 */
@SuppressLint("ShowToast")
public class MyCircleBBSActivity extends Activity implements
		XListView.IXListViewListener {
	// XListView具有下拉刷新和上拉加载更多功能
	private XListView listView;
	// 定义适配器
	private BBSAdapter adapter;
	// 显示圈子名
	private TextView circleName;
	// 进度条
	private ProgressDialog pdDialog;
	// popupWindow下拉选项
	private PopupWindow pwMyPopWindow;
	/**
	 * List inside the popup, backed by a PopAdapter over moreList.
	 */
	private ListView lvPopupList;
	// 圈子名称
	private String titleName = null;
	// popupWindow选项数量
	private int row = 0;
	// Session
	private String sessionID = null;
	// UserID
	private String userID = null;
	// detail
	private List<Map<String, String>> moreList = new ArrayList<Map<String, String>>();

	/**
	 * One map per topic, appended in server order; index i here and index i in itemEntities
	 * describe the same topic.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	// 总条数
	private int total;
	// 当前页数
	private int page = 0;

	/**
	 * Created on the main thread, so the delayed refresh and load-more runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	// 图片
	private ArrayList<ItemEntity> itemEntities = new ArrayList<ItemEntity>();
	// 关于删除
	private Map<String, String> dataMap = new HashMap<String, String>();

	/**
	 * Reads the title, sessionID and userID extras; initData's request and initPopListData's owner
	 * check both depend on these, so this must run first.
	 */
	public void initView() {
		listView = (XListView) findViewById(R.id.my_circle_bbs_list);
		circleName = (TextView) findViewById(R.id.my_circle_bbs_title);

		titleName = getIntent().getExtras().getString("title");
		circleName.setText(titleName);
		sessionID = getIntent().getExtras().getString("sessionID");
		userID = getIntent().getExtras().getString("userID");
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * Order matters here: the views and extras come first, then the progress dialog, which the
	 * first response dismisses. The popup entries must be filled before iniPopupWindow wraps
	 * moreList in its adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle_bbs);
		initView();
		pdDialog = ProgressDialog.show(MyCircleBBSActivity.this, null,
				"正在加载...", true, false);
		initData();
		initPopListData();
		iniPopupWindow();
		ibOperationMore = (ImageButton) findViewById(R.id.ib_operate_more);
		ibOperationMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();
				} else {
					pwMyPopWindow.showAsDropDown(ibOperationMore);
				}
			}
		});
	}

	/**
	 * Returning to this screen reloads from scratch: a null adapter makes onRefresh skip its
	 * notify, and the page-1 response then binds a new adapter.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		pdDialog = ProgressDialog.show(MyCircleBBSActivity.this, null,
				"正在加载...", true, false);
		itemEntities = new ArrayList<ItemEntity>();
		adapter = null;
		onRefresh();
	}

	/**
	 * The page number is raised before the thread starts, so the request uses the new value; after
	 * a reset to 0, the first call asks for page 1.
	 */
	private void initData() {
		page++;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The worker below always posts with what 0, so every response dismisses the
				// dialog.
				if (msg.what == 0) {
					// 网络加载完毕后，ProgressDialog消失
					pdDialog.dismiss();
				}
				// Parse errors are only printed, so a failed or malformed response leaves the
				// lists as they were, and the list is still updated below.
				try {
					parseJsonBBS((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Load-more is turned off when nothing loaded or every row is present; for
				// example, with total 25, it stops after page 3 brings dataList to 25.
				if (dataList.size() == 0 || dataList.size() == total) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// Page 1 is the first response after a reset, so a fresh adapter is bound to the
				// shared lists; later pages just redraw.
				if (page == 1) {
					adapter = new BBSAdapter(MyCircleBBSActivity.this, dataList,
							itemEntities, false);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Set again on every response; the handler reads the lists at click time, so it
				// sees newly appended topics.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyCircleBBSActivity.this,
								UserReplyActivity.class);
						intent.putExtra("titleName", titleName);
						// The click position is one ahead of the dataList index, so position 1
						// opens the first topic.
						intent.putExtra("topicID",
								dataList.get(position - 1).get("topicID")
										.toString());
						intent.putExtra("title",
								dataList.get(position - 1).get("title")
										.toString());
						intent.putExtra("praisecount",
								dataList.get(position - 1).get("praisecount")
										.toString());
						intent.putExtra("content",
								dataList.get(position - 1).get("content")
										.toString());
						intent.putExtra("praise",
								dataList.get(position - 1).get("praise"));
						intent.putExtra("type", "quanzi");
						Bundle bundle = new Bundle();
						// itemEntities is aligned with dataList, so the same index gives this
						// topic's images.
						if (itemEntities.size() > 0) {
							bundle.putSerializable("itemEntity",
									itemEntities.get(position - 1));
							intent.putExtras(bundle);
						} else {
							bundle.putSerializable("itemEntity", null);
						}
						intent.putExtra("titleName", titleName);
						intent.putExtra("sessionID", sessionID);
						intent.putExtra("userID", userID);
						startActivity(intent);

					}
				});
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Requests the current page with a fixed size of 10 for this circle's session id.
				String url = "http://forum.example/bBSTopicAction!bbsTopicGridUI.action?sessionID="
						+ sessionID + "&page=" + page + "&rows=10";
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(url)));
			}
		}.start();
	}

	/**
	 * Appends to the existing lists rather than replacing them; onRefresh clears them. total is
	 * overwritten with each page's value. getString throws on a missing key, which stops the loop,
	 * but rows added before it stay.
	 */
	protected void parseJsonBBS(String infojson) throws Throwable {
		JSONObject objectJ = new JSONObject(infojson);
		total = objectJ.getInt("total");
		JSONArray array = objectJ.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			String title = object.getString("title");
			map.put("title", title);
			String content = object.getString("content");
			map.put("content", content);
			String createDate = object.getString("createDate");
			map.put("createDate", createDate);
			String createDateStr = object.getString("createDateStr");
			map.put("createDateStr", createDateStr);
			String topicID = object.getString("topicID");
			map.put("topicID", topicID);
			String authstrCount = object.getString("authstrCount");
			map.put("authstrCount", authstrCount);
			String topicUserHead = object.getString("topicUserHead");
			map.put("topicUserHead", topicUserHead);
			String topicUserID = object.getString("topicUserID");
			map.put("topicUserID", topicUserID);
			String topicReplyCount = object.getString("topicReplyCount");
			map.put("topicReplyCount", topicReplyCount);
			// The praise flag is stored as the string from isTrueOrFalse, not as a boolean.
			String praise = isTrueOrFalse(object.getBoolean("praise"));
			map.put("praise", praise);
			String topicImg = object.getString("topicImg");
			map.put("topicImg", topicImg);
			String praisecount = object.getString("praisecount");
			map.put("praisecount", praisecount);
			String custIdentity = object.getString("custIdentity");
			map.put("custIdentity", custIdentity);
			String topicClassifyStr = object.getString("topicClassifyStr");
			map.put("topicClassifyStr", topicClassifyStr);
			String topicReplyCount1 = object.getString("topicReplyCount");
			map.put("topicReplyCount", topicReplyCount1);

			// Each topic's image list is built from its comma-separated topicImg field.
			ItemEntity itemEntity = new ItemEntity(getImagUrl(topicImg));
			itemEntities.add(itemEntity);
			dataList.add(map);
		}
	}

	/**
	 * 根据逗号"，"将图片分割开
	 * 
	 * @param topicImg
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getImagUrl(String topicImg) {
		// Splits on commas and prefixes each path with the server host; "a.jpg,,b.jpg" yields two
		// URLs because empty tokens are skipped, and an empty string yields an empty list.
		ArrayList<String> urls = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(topicImg, ",");
		while (st.hasMoreElements()) {
			urls.add("http://forum.example" + st.nextToken());
		}
		return urls;
	}

	/**
	 * 判断是否点赞
	 * 
	 * @param value
	 * @return
	 */
	public String isTrueOrFalse(Boolean value) {
		// Maps true to "0" and false to "1"; the click handler forwards this string as the praise
		// extra.
		String isOk = null;
		if (value) {
			isOk = "0";
		} else {
			isOk = "1";
		}
		return isOk;
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	private ImageButton ibOperationMore;

	/**
	 * popupWindow下拉选项
	 * 
	 * @param view
	 */
	public void add(View view) {
		// Rebuilds the entry list and popup before toggling it, so the menu reflects the current
		// user check.
		initPopListData();
		iniPopupWindow();
		if (pwMyPopWindow.isShowing()) {
			pwMyPopWindow.dismiss();
		} else {
			pwMyPopWindow.showAsDropDown(ibOperationMore);
		}
	}

	/**
	 * 设置popupWindow
	 */
	@SuppressWarnings("deprecation")
	private void iniPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.task_detail_popupwindow, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		// Focusable so the popup takes input; together with outside-touchable below, a touch
		// outside dismisses it.
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		lvPopupList.setAdapter(new PopAdapter(this, moreList));
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch is by label text, so these strings must match exactly those added in
				// initPopListData.
				if (moreList.get(position).get("detailName").equals("发表帖子")) {
					Intent intent = new Intent(MyCircleBBSActivity.this,
							PostingActivity.class);
					// 获取从上一个页面传递过来的circleid
					intent.putExtra("sessionID", getIntent().getExtras()
							.getString("sessionID"));
					intent.putExtra("flag", false);
					// 获取当前用户信息，作为topicUserID
					String url = "http://forum.example/bBSTopicAction!addMobile.action?sessionID="
							+ getIntent().getExtras().getString("sessionID")
							+ "&topicUserID="
							+ MyCircleBBSActivity.this.getSharedPreferences("PD", Context.MODE_PRIVATE)
									.getString("cust_userId", "");
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (moreList.get(position).get("detailName")
						.equals("圈子成员")) {
					Intent friendsIntent = new Intent(MyCircleBBSActivity.this,
							CircleFriendsActivity.class);
					friendsIntent.putExtra("sessionID", sessionID);
					friendsIntent.putExtra("userID", userID);
					startActivity(friendsIntent);
				} else if (moreList.get(position).get("detailName")
						.equals("管理成员")) {
					Intent meIntent = new Intent(MyCircleBBSActivity.this,
							MemberManagerActivity.class);
					meIntent.putExtra("sessionIdC", sessionID);
					startActivity(meIntent);
				} else if (moreList.get(position).get("detailName")
						.equals("修改圈子")) {
					Intent modifiIntent = new Intent(MyCircleBBSActivity.this,
							ModificationActivity.class);
					// 标识点击“修改圈子”后的文字显示
					modifiIntent.putExtra("topname", "圈子修改");
					modifiIntent.putExtra("flag", true);
					// 标识sessionID某个圈子的固定号
					modifiIntent.putExtra("sessionIdC", sessionID);
					startActivity(modifiIntent);
				} else if (moreList.get(position).get("detailName")
						.equals("圈子信息")) {
					Intent modifiIntent = new Intent(MyCircleBBSActivity.this,
							ModificationActivity.class);
					// 标识点击“圈子信息”后的文字显示
					modifiIntent.putExtra("topname", "圈子信息");
					modifiIntent.putExtra("flag", false);
					modifiIntent.putExtra("sessionIdC", sessionID);
					startActivity(modifiIntent);
				} else if (moreList.get(position).get("detailName")
						.equals("退出圈子")) {
					// 点击退出
					upData();
				}

			}
		});
		// Measuring with unspecified specs gives the list's natural width, which then sizes the
		// popup.
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		pwMyPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		/* 设置背景图片 */
		pwMyPopWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_popupwindow));
		pwMyPopWindow.setOutsideTouchable(true);
	}

	/**
	 * 将判断获取的信息存入map中
	 */
	private void initPopListData() {
		// The current user counts as the circle owner when the intent's userID equals the stored
		// cust_userId. The owner gets five entries, including member management and editing;
		// everyone else gets four, including leaving the circle. row records that count.
		HashMap<String, String> map = new HashMap<String, String>();
		if (userID.equals(this.getSharedPreferences("PD", Context.MODE_PRIVATE)
				.getString("cust_userId", ""))) {
			// 若用户为圈主显示五行选项
			row = 5;
			map.put("detailName", "发表帖子");
			moreList.add(map);
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("detailName", "圈子成员");
			moreList.add(map1);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("detailName", "管理成员");
			moreList.add(map2);
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("detailName", "修改圈子");
			moreList.add(map3);
			map = new HashMap<String, String>();
			map.put("detailName", "圈子信息");
			moreList.add(map);
		} else {
			// 若用户不是圈主显示四行选项
			row = 4;
			map.put("detailName", "发表帖子");
			moreList.add(map);
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("detailName", "圈子成员");
			moreList.add(map1);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("detailName", "圈子信息");
			moreList.add(map2);
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("detailName", "退出圈子");
			moreList.add(map3);
		}
	}

	// 删除/退出
	public void upData() {
		// Posts this session id and the stored user id to the relation-delete endpoint. dataMap is
		// a field, so the worker thread reads the same map.
		dataMap.put("sessionID", sessionID);
		dataMap.put("userID", getSharedPreferences("PD", Context.MODE_PRIVATE).getString("cust_userId", ""));

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The cast expects submitDataByDoPost to return a Boolean success flag.
				Boolean state = (Boolean) msg.obj;
				if (state) {
					Toast.makeText(MyCircleBBSActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyCircleBBSActivity.this, "删除失败,请检查你的网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://forum.example/bBSSessionAction!deleteCircleRelation.action";
				try {
					handler.sendMessage(handler.obtainMessage(
							0,
							HttpUtil.submitDataByDoPost(dataMap, orderurl)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Stops both list indicators and stamps the refresh time as HH:mm:ss along with the raw
	 * milliseconds.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		listView.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onRefresh() {
		// Both lists are cleared together to keep them aligned, and the adapter is notified so the
		// list empties. Resetting page to 0 makes initData fetch page 1 and bind a new adapter.
		// onLoad runs as soon as the request starts, not when it returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				itemEntities.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// page is not reset, so the next page is appended after the rows already shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
}
