/*
 * Shows a paged news list with a banner header and offers an app update. initData bumps the shared
 * page counter i and fetches 15 rows on a worker thread. It hands the JSON string to a main-thread
 * handler, which parses it into infolist, img_url and img_data. Pull-to-refresh clears the data
 * and resets i, so the next fetch asks for page 1. Load-more keeps the rows and fetches the next
 * page. Row and banner taps open DetailWebActivity with title, contentId and webViewUrl.
 * upVersion, called from initView, may download an APK with a progress dialog and then hand it to
 * the installer.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.InfoAdapter;
import com.evrolia.haochuanda.utility.BannerAdGallery;
import com.evrolia.haochuanda.utility.ForNetUtils;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoActivity extends Activity implements XListView.IXListViewListener {

	private BannerAdGallery info_banner;
	private int[] imageId = new int[] {R.drawable.img01, R.drawable.img02, R.drawable.img03, R.drawable.img04, };//图片id数组

	/**
	 * Main-thread handler for the delayed refresh and load-more; initData declares its own local
	 * handler of the same name.
	 */
	private Handler mHandler;
	private View pagerView;
	private String viewpagerImgUI;
	private XListView minfolist;
	LinearLayout info_dot;
	protected InfoAdapter infoadapter;
	/**
	 * Banner image URLs, cleared before each refresh or load-more and copied into mris after
	 * parsing.
	 */
	List<String> img_url = new ArrayList<String>();
	/**
	 * One map per list row, keyed contentId, title, webViewUrl, titleImg, releaseDateStr and, when
	 * there is a title image, titleImgUI. Grows with each page and is cleared only on refresh.
	 */
	ArrayList<HashMap<String, String>> infolist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> img_data = new ArrayList<HashMap<String, String>>();
	/**
	 * Server-reported row count, compared with infolist.size() to stop load-more.
	 */
	private int total;
	private String[] mris;
	private Handler m_mainHandler;
	private ProgressDialog m_progressDlg;
	private String m_appNameStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		ViewUtils.inject(this);
		mHandler = new Handler();
		// Must run before initData, which uses minfolist and info_banner.
		initView();//加载列表页xml文件
		initData();//查询列表	
	}

	/**
	 * Reads the "updata" flag from the "VD" preferences, treating a missing flag as true. If set,
	 * it shows a dialog with the stored "upComment" text, and confirming downloads from
	 * "upDownloadUrl". The dialogs are built on getParent(), so this activity expects to be hosted
	 * in a parent activity.
	 */
	protected void upVersion() {
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(getParent());
		m_progressDlg.setTitle("正在下载...");
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setCanceledOnTouchOutside(false); 
		m_progressDlg.setIndeterminate(false);
		// The same name is used by downFile to write the file and by update to open it.
		m_appNameStr = "babyqunar.apk";
		boolean isVersion = getSharedPreferences("VD", MODE_PRIVATE).getBoolean("updata", true);
		if (isVersion) {
			getSharedPreferences("VD", MODE_PRIVATE).getString("upComment", "");
			android.app.AlertDialog.Builder builderSave = new android.app.AlertDialog.Builder(getParent());
			builderSave.setTitle("发现新版本");
			builderSave.setMessage(getSharedPreferences("VD", MODE_PRIVATE).getString("upComment", ""));
			builderSave.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					downFile(getSharedPreferences("VD", MODE_PRIVATE).getString("upDownloadUrl", ""));
				}
			});
			builderSave.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builderSave.show();
		}
	}

	/**
	 * Streams the response to external storage in 1 KB chunks on a new thread. The dialog's
	 * maximum is the content length, and progress is updated only when that length is positive. On
	 * a protocol or I/O error, the dialog is dismissed and no installer is launched.
	 */
	private void downFile(final String url){
		m_progressDlg.show();
		new Thread(){
			private long length = 0;
			private int count = 0;
			@SuppressLint("NewApi")
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					length = entity.getContentLength();
					m_progressDlg.setMax((int)length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								m_appNameStr);
						// 将该文件保存到内存卡中
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								m_progressDlg.setProgress(count);
								// 显示百分比0.00M/0.00M
								m_progressDlg.setProgressNumberFormat(String.format("%.2fM/%.2fM", count/1024f/1024f, length/1024f/1024f));
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Only reached after the whole stream has been written.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					m_progressDlg.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					m_progressDlg.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Returns to the main thread through m_mainHandler, which upVersion created there, then closes
	 * the dialog and starts the installer.
	 */
	private void down() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	void update() {
		// The package-archive MIME type on a file URI lets the system installer open the
		// downloaded APK.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), m_appNameStr)), 
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Inflates the banner layout and adds it as a list header, then offers the update.
	 */
	private void initView() {
		FinalBitmap.create(this);//初始化FinalBitmap
		minfolist = (XListView) findViewById(R.id.info_list);
		minfolist.setPullLoadEnable(true);
		minfolist.setXListViewListener(this);
		pagerView = LayoutInflater.from(this).inflate(
				R.layout.commom_pagerview_btn, null);
		minfolist.addHeaderView(pagerView);
		info_banner = (BannerAdGallery) pagerView.findViewById(R.id.info_banner);
		info_dot = (LinearLayout) pagerView.findViewById(R.id.info_dot);
		upVersion();
	}

	private void initData() {
		//加载数据
		i++;
		// Created on the main thread, so parsing and the list updates below run there.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A parse failure is only printed; rows parsed before it stay in infolist.
				try {
					String result = (String) msg.obj;
					parseJsonInfo(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// For example, with a total of 40, pages add 15, 30 and then 40 rows; at 40,
				// load-more is switched off.
				if (total == 0 || total == infolist.size()) {
					minfolist.setPullLoadEnable(false);
				}
				if (infoadapter == null) {
					minfolist.setAdapter(infoadapter);
				} else {
					infoadapter.notifyDataSetChanged();
				}
				minfolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					//列表选择
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						Intent intent = new Intent(InfoActivity.this , DetailWebActivity.class);
						// Positions count the list's leading views, so position 2 maps to infolist
						// entry 0.
						intent.putExtra("title", infolist.get(position -2).get("title").toString());
						intent.putExtra("contentId", infolist.get(position -2).get("contentId").toString());
						intent.putExtra("webViewUrl", infolist.get(position -2).get("webViewUrl").toString());
						startActivity(intent);

					}
				});
			}
		};
		new Thread() {
			public void run() {
				// Requests the page numbered i with 15 rows per page.
				mHandler.sendMessage(mHandler.obtainMessage(0, HttpUtil
						.queryStringForPost("http://app-server.example/cMSContentAction!datagridUI.action?channelId=1&page="+i+"&rows=15")));
			}
		}.start();
		info_banner.setMyOnItemClickListener(new BannerAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				Intent intent = new Intent(InfoActivity.this , DetailWebActivity.class);
				// The banner's current index is used directly as an index into img_data.
				intent.putExtra("title", img_data.get(curIndex).get("title"));
				intent.putExtra("contentId",img_data.get(curIndex).get("contentId"));
				intent.putExtra("webViewUrl", img_data.get(curIndex).get("webViewUrl"));
				startActivity(intent);
			}
		});

	}

	/**
	 * Page counter shared by initData, onRefresh and the request URL.
	 */
	private int i=0;
	/**
	 * Expects "rows", "viwepagerImgs" and "total"; the getters throw if any is missing, and
	 * initData's handler catches that. Banner entries are kept only when their viwepagerStr equals
	 * 是, with the image path prefixed by Constant.BASE_URL.
	 */
	protected void parseJsonInfo(String infojson) throws Throwable {//解析加载的json数据

		JSONObject jsonObject = new JSONObject(infojson);
		JSONArray array = jsonObject.getJSONArray("rows");
		JSONArray viwepagerImgs = jsonObject.getJSONArray("viwepagerImgs");
		total = jsonObject.getInt("total");
		if (viwepagerImgs != null) {
			for (int i = 0; i < viwepagerImgs.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObj = viwepagerImgs.getJSONObject(i);
				if (jsonObj.getString("viwepagerStr") != null) {
					if (jsonObj.getString("viwepagerStr").equals("是")) {
						viewpagerImgUI = Constant.BASE_URL + jsonObj.getString("viewpagerImgUI");
						map.put("viewpagerImgUI", viewpagerImgUI);
						String contentId = jsonObj.getString("contentId");
						map.put("contentId", contentId);
						String title = jsonObj.getString("title");
						map.put("title", title);
						String webViewUrl = jsonObj.getString("webViewUrl");
						map.put("webViewUrl", webViewUrl);
						img_url.add(viewpagerImgUI);
						if (img_data.size() == 0) {
							img_data.add(map);
						}
					}
				}
			}
		}
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String contentId = jsonObj.getString("contentId");
			map.put("contentId", contentId);
			String title = jsonObj.getString("title");
			map.put("title", title);
			String webViewUrl = jsonObj.getString("webViewUrl");
			map.put("webViewUrl", webViewUrl);
			// titleImgUI is stored, prefixed by BASE_URL, only when titleImg is non-empty;
			// titleImg itself is always stored.
			if (jsonObj.getString("titleImg").length() > 0) {
				String titleImgUI = jsonObj.getString("titleImgUI");
				map.put("titleImgUI", Constant.BASE_URL + titleImgUI);
			}
			String titleImg = jsonObj.getString("titleImg");
			map.put("titleImg", titleImg);

			map.put("releaseDateStr", jsonObj.getString("releaseDateStr"));
			infolist.add(map);
		}
		mris = img_url.toArray(new String[img_url.size()]);
	}

	//方法暂停循环
	@Override
	protected void onStop() {
		// Stops the banner's auto-scroll timer while the screen is hidden.
		info_banner.stopTimer();
		super.onStop();
	}

	//方法重新开始开时循环
	@Override
	protected void onRestart() {

		// Restarts auto-scroll only with a network connection; otherwise it shows a toast.
		if (ForNetUtils.isConnected(InfoActivity.this)) {
			info_banner.startTimer();
		} else {
			Toast.makeText(InfoActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
		super.onRestart();
	}

	@Override
	public void onRefresh() {
		// After one second, clears the rows and banner URLs and resets i to 0, so initData fetches
		// page 1. onLoad stops the spinner at once, without waiting for the response.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				infolist.clear();
				img_url.clear();
				if (infoadapter != null) {
					infoadapter.notifyDataSetChanged();
				}
				i=0;
				initData();
				onLoad();
			}
		}, 1000);

	}

	//刷新页面赋值
	private void onLoad() {

		minfolist.stopRefresh();
		minfolist.stopLoadMore();
		// Stops both list indicators and records the current time, formatted as HH:mm:ss, as the
		// last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		minfolist.setRefreshTime(current_time,timestr);
	}

	@Override
	public void onLoadMore() {
		// Keeps the rows but clears img_url, so the next response's banner entries don't pile onto
		// the previous ones. initData advances i.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				img_url.clear();
				initData();
				onLoad();
			}
		}, 1000);
	}

}
