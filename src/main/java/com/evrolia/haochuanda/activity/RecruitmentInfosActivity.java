/*
 * Shows one forum topic and its replies. The topic's title, content, image URLs and praise state
 * come from the launching Intent, and they are drawn in a list header. Replies are fetched 10 at a
 * time on a background thread. They are parsed into replylist and handed to the list on the main
 * thread. Pull-to-refresh clears the list and resets page before loading again, while load-more
 * fetches the next page. Sending a reply posts a form and then triggers a refresh. The praise
 * button posts once and updates the count on screen.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.GridViewAdapter;
import com.evrolia.haochuanda.adapter.RecruitmentInfoAdapter;
import com.evrolia.haochuanda.adapter.RecruitmentInfosAdapter;
import com.evrolia.haochuanda.entity.ItemEntity;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.MyGrideView;
import com.evrolia.haochuanda.utility.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentInfosActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener {

	private RecruitmentInfoAdapter adapter;
	/**
	 * Replies gathered across all loaded pages, each map keyed replyUserName, content, replytime
	 * and replyUserHead. The same list instance is passed to the adapter, so it is only cleared
	 * and refilled, never replaced.
	 */
	private ArrayList<HashMap<String, String>> replylist = new ArrayList<HashMap<String, String>>();
	/**
	 * page is the number of the last page requested and is incremented before each request. total
	 * is the server's reply count, which is compared with replylist.size() to decide whether
	 * load-more stays enabled.
	 */
	private int page, total;
	/**
	 * Created in onCreate on the main thread, so the delayed runnables in onRefresh and onLoadMore
	 * run on the UI thread.
	 */
	private Handler mHandler;
	private XListView recruitmrnt_info;
	private MyGrideView grideView;
	private List<String> items = new ArrayList<String>();
	private Map<String, String> replyMap = new HashMap<String, String>();
	private Button btn_send;
	private EditText kb_reply_et;
	private TextView titleName;
	/**
	 * True while a reply may be sent. sendreply clears it, and isReplyOutTime sets it back 3
	 * seconds later.
	 */
	private boolean flag = true;

	private TextView title;
	private TextView content;
	private String userid;
	private ProgressDialog pdDialog;
	// 是否已经点赞
	private String isSupport;
	private ItemEntity itemEntity;
	private String topicID;
	private Button support;
	private TextView tv_one;
	// 获取到的json对象
	protected JSONObject jsonObject;
	// 帖子回复适配器
	protected RecruitmentInfosAdapter recruitmentinfoadapter;
	private Animation animation;
	// 点赞按钮
	private Button re_info_support;
	private Map<String, String> dataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitment_info);
		mHandler = new Handler();

		userid = getSharedPreferences("PD", Context.MODE_PRIVATE).getString(
				"cust_userId", "");

		// Must run before initData and the setText calls below, because it reads the Intent extras
		// and creates title, content and the list from the layouts.
		initView();
		// Not cancelable by the user; the initData handler dismisses it when a page response
		// arrives.
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		initData();
		title.setText((String) getIntent().getExtras().get("title"));
		content.setText((String) getIntent().getExtras().get("content"));
		
		
		re_info_support.setOnClickListener(this);
		// items is the image URL list from itemEntity. With no images the grid in the header is
		// hidden.
		if (items != null && items.size() != 0) {
			grideView.setAdapter(new GridViewAdapter(this, items));
			grideView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The tapped grid position is used as the start index in the image
							// pager.
							imageBrower(position,
									itemEntity.getImageUrls());

						}
					});
		} else {
			grideView.setVisibility(View.GONE);
		}
	}

	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * The page++ comes first, so after onRefresh sets page to 0 the request is for page 1. The
	 * worker thread reads page when it builds the URL and hands the raw response to the local
	 * handler, which runs on the main thread.
	 */
	private void initData() {
		page++;

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Each response is sent with what 0, so this runs on every load; dismissing an
				// already dismissed dialog has no further effect.
				if (msg.what == 0) {
					pdDialog.dismiss();
				}
				// A parse error is only logged, so any rows added before the failure stay, and the
				// list state below is still updated.
				try {
					parseJsonreply((String) msg.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Example: with total 23, after pages 1 to 3 replylist holds 10+10+3 = 23 rows, so
				// load-more is switched off. A total of 0 also switches it off.
				if (total == 0 || total == replylist.size()) {
					recruitmrnt_info.setPullLoadEnable(false);
				} else {
					recruitmrnt_info.setPullLoadEnable(true);
				}

				// Page 1 means a first load or a refresh, so a new adapter is built around
				// replylist; later pages only notify the existing adapter.
				if (page == 1) {
					recruitmentinfoadapter = new RecruitmentInfosAdapter(
							RecruitmentInfosActivity.this, replylist);
					recruitmrnt_info.setAdapter(recruitmentinfoadapter);
				} else {
					recruitmentinfoadapter.notifyDataSetChanged();
				}
			}
		};

		new Thread() {
			public void run() {
				String urlStr = "http://forum.example/"
						+ "bBSReplyAction!datagridUI.action?topicID="
						+ getIntent().getExtras().get("topicID") + "&page="
						+ page + "&rows=" + 10;
				mHandler.sendMessage((mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(urlStr))));

			};
		}.start();
	}

	/**
	 * Expects an object with an integer "total" and an array "rows". It appends rows to replylist
	 * without clearing it, and a missing key throws partway through the loop.
	 */
	protected void parseJsonreply(String obj) throws JSONException {
		// 所有数据信息
		JSONObject reply = new JSONObject(obj);
		// 条目数量
		total = reply.getInt("total");
		// 获取回复数组数据信息
		JSONArray array = reply.getJSONArray("rows");

		// 遍历装载到集合
		for (int i = 0; i < array.length(); i++) {

			// 把json格式转换成集合的数据格式

			HashMap<String, String> map = new HashMap<String, String>();

			// 把Json串转换成Json对象便于获取值
			JSONObject jsonObj = array.getJSONObject(i);

			String replyUserName = jsonObj.getString("replyUserName");
			map.put("replyUserName", replyUserName);
			String content = jsonObj.getString("content");
			map.put("content", content);

			String replytime = jsonObj.getString("replytime");
			map.put("replytime", replytime);

			String replyUserHead = jsonObj.getString("replyUserHead");
			map.put("replyUserHead", replyUserHead);

			replylist.add(map);
		}

	}

	/**
	 * Requires the Intent to carry extras and a Serializable "itemEntity"; its image list feeds
	 * the header grid.
	 */
	public void initView() {

		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		isSupport = getIntent().getExtras().getString("praise");
		topicID = getIntent().getExtras().getString("topicID");
		itemEntity = (ItemEntity) getIntent().getSerializableExtra(
				"itemEntity");
		items = itemEntity.getImageUrls();

		recruitmrnt_info = (XListView) findViewById(R.id.recruitmrnt_info);
		recruitmrnt_info.setPullLoadEnable(true);
		recruitmrnt_info.setXListViewListener(this);

		// Inflated with no parent and later added as the list header. Title, content, image grid
		// and praise button live here, while the reply box and send button are found in the
		// activity layout.
		View v = LayoutInflater.from(this).inflate(
				R.layout.listview_head, null);
		kb_reply_et = (EditText) findViewById(R.id.kb_reply_et);
		grideView = (MyGrideView) v.findViewById(R.id.re_head_image_container);
		title = (TextView) v.findViewById(R.id.title);
		content = (TextView) v.findViewById(R.id.content);

		tv_one = (TextView) v.findViewById(R.id.tv_one);
		tv_one.setVisibility(View.GONE);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		
		re_info_support = (Button) v.findViewById(R.id.re_info_support);
		re_info_support.setText(getIntent().getExtras().getString("praisecount"));

		// "0" means the topic is already praised, so the pressed icon is shown from the start.
		if ("0".equals(isSupport)) {
			Drawable drawable = getResources().getDrawable(R.drawable.t1_press);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			re_info_support.setCompoundDrawables(drawable, null, null, null);
		}

		recruitmrnt_info.addHeaderView(v);

		titleName = (TextView) findViewById(R.id.discuss_titleName);
		titleName.setText(getIntent().getExtras().getString("titleName"));
	
		
		// 发送回复
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onRefresh reloads from page 1 after a 1-second delay, independent of whether the
				// reply post has finished.
				sendreply();
				onRefresh();
			}
		});

	}
	
	/**
	 * Uses a main-thread handler so that flag is reset on the UI thread 3 seconds after the call.
	 */
	public void isReplyOutTime() {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					flag = true;
				}
			}
		};
		new Thread() {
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

	/**
	 * Empty input shows a toast and leaves flag unchanged. While flag is false, each attempt is
	 * refused and starts another 3-second timer; the earlier timer still resets flag when it
	 * fires.
	 */
	protected void sendreply() {
		String replyContent = kb_reply_et.getText().toString();
		if (flag) {
			if ("".equals(replyContent)) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			} else {
				flag = false;
				isReplyOutTime();
				replyMap.put("topicID", getIntent().getExtras().get("topicID")
						.toString());
				replyMap.put("rsID", Constant.BBS_SESSION_ID);
				replyMap.put("replyUserID", userid);
				replyMap.put("replyTitle", getIntent().getExtras().get("title")
						.toString());
				replyMap.put("content", replyContent);
				
				final Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The input is cleared only when submitDataByDoPost yields Boolean.TRUE;
						// any other result leaves the text in place.
						if (Boolean.TRUE.equals(msg.obj)) {
							kb_reply_et.setText(null);
						}
					}
				};
				new Thread() {
					public void run() {
						String urlStr = "http://forum.example/"
								+ "bBSReplyAction!bbsReplyUI.action?";

						try {
							mHandler.sendMessage((mHandler.obtainMessage(0,
									HttpUtil.submitDataByDoPost(replyMap,
											urlStr))));
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		} else {
			isReplyOutTime();
			Toast.makeText(this, "发布过快，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				replylist.clear();
				if (recruitmentinfoadapter != null) {
					recruitmentinfoadapter.notifyDataSetChanged();
				}
				page = 0;
				initData();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Ends both the refresh and the load-more indicators and records the current time, formatted
	 * as HH:mm:ss.
	 */
	private void onLoad() {
		recruitmrnt_info.stopRefresh();
		recruitmrnt_info.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		recruitmrnt_info.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				initData();

				onLoad();
			}
		}, 1000);
	}

	/**
	 * Posts a praise with clickType "01" for this topic and user. The handler receives the result
	 * but takes no action on it.
	 */
	public void upSupport() {
		dataMap = new HashMap<String, String>();

		dataMap.put("praseUserID", getSharedPreferences("PD",
				Context.MODE_PRIVATE).getString("cust_userId", ""));
		dataMap.put("clickType", "01");
		dataMap.put("topicID", topicID);

		// 创建Handler对象并重写HandleMessage方法
		Handler handler = new Handler() {
			// 在这个方法中处理主线程应该干的
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Boolean obj = (Boolean) msg.obj;

			}

		};
		// 子线程联网请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://forum.example/"
						+ "bBSTopicAction!bbsTopicPraiseUI.action?";

				try {
					handler.sendMessage(handler.obtainMessage(0,
							HttpUtil.submitDataByDoPost(
									dataMap, orderurl)));
				} catch (Exception e) {
					// 捕获异常打印到logcat：E/System.err﹕
					e.printStackTrace();
				}
			}
		}).start();

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.re_info_support:
			// "1" means not yet praised. The state switches to "0" locally right away, so a second
			// tap only shows a toast. The count is parsed from the button's text, which starts as
			// the "praisecount" extra, and goes up by one; tv_one animates and hides after 1
			// second.
			if ("1".equals(isSupport)) {
				upSupport();
				isSupport = "0";
				tv_one.setVisibility(View.VISIBLE);
				tv_one.startAnimation(animation);
				Drawable drawable = getResources().getDrawable(
						R.drawable.t1_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				re_info_support.setCompoundDrawables(drawable, null, null, null);
				int count = Integer.parseInt(re_info_support.getText().toString());
				re_info_support.setText(String.valueOf(count + 1));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tv_one.setVisibility(View.GONE);
										
					}
				}, 1000);
			}else {
				Toast.makeText(this, "已点赞", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}

}
