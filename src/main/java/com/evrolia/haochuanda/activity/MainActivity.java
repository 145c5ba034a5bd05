/*
 * Home screen with a scrollable row of category tabs above a paged article list that has a
 * rotating banner header; on start it also offers an app update. Requests go through RequestCenter
 * with this activity as the HttpCallBack. doSucess routes each reply by its URL path, building the
 * tabs from the classification reply and passing article-page replies to upView, while doFailure
 * rolls the page counter back. loadLvNewsData switches channelId and reruns onRefresh, which
 * restarts paging. upVersion reads update info from the VD preferences; if the user confirms,
 * downFile downloads the APK on a worker thread, then down and update hand it to the system
 * installer on the UI thread.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.adapter.InfoAdapter;
import com.evrolia.haochuanda.adapter.ScrollingTabsAdapter;
import com.evrolia.haochuanda.base.HttpCallBack;
import com.evrolia.haochuanda.base.RequestCenter;
import com.evrolia.haochuanda.utility.BannerAdGallery;
import com.evrolia.haochuanda.utility.ForNetUtils;
import com.evrolia.haochuanda.utility.XListView;
import com.evrolia.haochuanda.utils.ProductDataCenter;
import com.evrolia.haochuanda.widget.ScrollableTabView;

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

public class MainActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener, HttpCallBack {
	// 相关图片集合与数据集合
	private int[] imageId = { R.drawable.img01, R.drawable.img02,
			R.drawable.img03, R.drawable.img04 };
	private BannerAdGallery info_banner;// 首页大图滚动条
	LinearLayout info_dot;
	List<String> img_url = new ArrayList<String>();
	protected InfoAdapter infoadapter;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private XListView minfolist;
	private Handler mHandler;
	private String[] mris;// 用于保存信息广告图片地址
	private View pagerView;// 广告轮播ViewPager容器
	private ScrollableTabView mScrollableTabView;
	/**
	 * Latest reply map stored by doSucess; upView reads its data entry, so it must be set before
	 * upView runs.
	 */
	private HashMap<String, Object> resultData;
	private ProgressDialog pdDialog;

	/**
	 * Rows of the most recent page only; infoalllist accumulates every page and backs the adapter.
	 */
	ArrayList<HashMap<String, Object>> infolist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Adapter-backed list of every loaded row; cleared only by onRefresh.
	 */
	ArrayList<HashMap<String, Object>> infoalllist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Banner entries, replaced wholesale by each page reply in upView.
	 */
	ArrayList<HashMap<String, Object>> img_data = new ArrayList<HashMap<String, Object>>();
	private int total;// 用于保存信息列表总条数
	/**
	 * Page number of the last request; incremented before each request and decremented by
	 * doFailure, so a retry asks for the same page.
	 */
	private int i = 0;
	int startLeft;
	/**
	 * Category whose articles are requested; starts at 1 and is changed by loadLvNewsData.
	 */
	private String channelId = "1";
	private Handler m_mainHandler;
	private ProgressDialog m_progressDlg;
	private String m_appNameStr;

	private boolean showHeaderView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHandler = new Handler();
		// 首页导航菜单分組
		initTitle();
		// onCreate itself starts no article request; initData runs only from onRefresh and
		// onLoadMore.
		initeViews();
		upVersion();
	}

	private void initTitle() {
		// 获取分类和标签数据
		RequestCenter.getClassification(this);
	}

	@SuppressLint("InflateParams")
	private void initeViews() {

		ProductDataCenter.getInstance().getTopTitleData();

		FinalBitmap.create(this); // 创建FinalBitmap
		minfolist = (XListView) findViewById(R.id.info_list);
		minfolist.setPullLoadEnable(true);
		minfolist.setXListViewListener(this);
		pagerView = LayoutInflater.from(this).inflate(
				R.layout.commom_pagerview_btn, null);
		minfolist.addHeaderView(pagerView);
		info_banner = (BannerAdGallery) pagerView
				.findViewById(R.id.info_banner);
		info_dot = (LinearLayout) pagerView.findViewById(R.id.info_dot);
	}

	private void initData() {
		i++;
		// The reply arrives in doSucess or doFailure, identified by the datagridUINew path.
		RequestCenter.getdatagridUINew(channelId, i, this);
	}

	@Override
	protected void onStop() {
		info_banner.stopTimer();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		if (ForNetUtils.isConnected(this)) {
			info_banner.startTimer();
		} else {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
		super.onRestart();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clears the accumulated rows and banner URLs and notifies the adapter, then
				// resets i to 0 so initData requests page 1; all of this runs after a 1-second
				// delay.
				infoalllist.clear();
				img_url.clear();
				if (infoadapter != null) {
					infoadapter.notifyDataSetChanged();
				}
				i = 0;
				initData();
				// Runs right after the request is started, not when its reply arrives.
				onLoad();
			}
		}, 1000);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		minfolist.stopRefresh();
		minfolist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);

		minfolist.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Keeps infoalllist and requests the next page, which upView appends.
				img_url.clear();
				initData();
				onLoad();
			}

		}, 1000);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public void loadLvNewsData(String detailID, String detailType, int position) {
		// Re-enables load-more in case the previous channel turned it off, then shows a modal,
		// non-cancelable progress dialog that doSucess or doFailure dismisses.
		minfolist.setPullLoadEnable(true);
		channelId = detailID;
		pdDialog = ProgressDialog.show(this, null, "正在加载...", true, false);
		// onRefresh clears the old channel's rows and restarts paging at page 1 for the new
		// channelId.
		onRefresh();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean doSucess(Object data, String message, String url) {
		// Replies to both request kinds land here; the url argument tells them apart.
		resultData = (HashMap<String, Object>) data;
		// A code that is not an Integer skips all handling; an Integer other than 1 shows the
		// server's message as a toast.
		if (resultData.get("code") instanceof Integer) {
			if (((Integer) resultData.get("code")).intValue() == 1) {
				if ("/cMSContentAction!classifyComoboUI.action".equals(url)) {
					// 设置分类抬头菜单
					final ArrayList<HashMap<String, Object>> topTitleData = (ArrayList<HashMap<String, Object>>) resultData
							.get("data");
					// Builds the category tab strip from the reply's data list, opening on tab 0,
					// and caches the same list in ProductDataCenter.
					mScrollableTabView = (ScrollableTabView) this
							.findViewById(R.id.scrollabletabview);
					mScrollableTabView.setViewPage(0);
					mScrollingTabsAdapter = new ScrollingTabsAdapter(this,
							topTitleData);
					mScrollableTabView.setAdapter(mScrollingTabsAdapter,
							topTitleData, 0);
					// 缓存分类目录
					ProductDataCenter.getInstance().setTopTitleData(
							topTitleData);
				} else if ("/cMSContentAction!datagridUINew.action".equals(url)) {
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					upView();
				}
			} else {
				Toast.makeText(this, resultData.get("message").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	private void upView() {
		HashMap<String, Object> infoData = (HashMap<String, Object>) resultData
				.get("data");
		// Concatenating with an empty string and parsing turns total into an int whether it
		// arrives as a number or as text, e.g. 37 or "37" both give 37.
		total = Integer.parseInt(infoData.get("total") + "");
		infolist = (ArrayList<HashMap<String, Object>>) infoData.get("rows");
		img_data = (ArrayList<HashMap<String, Object>>) infoData
				.get("viwepagerImgs");
		// A channel with no articles hides the list and disables load-more; none of the list or
		// banner setup below runs.
		if (total == 0) {
			Toast.makeText(this, "本版块暂无任何文章！", Toast.LENGTH_SHORT).show();
			minfolist.setVisibility(View.GONE);
			minfolist.setPullLoadEnable(false);
		} else {
			minfolist.setVisibility(View.VISIBLE);
			minfolist.setPullLoadEnable(true);
			// Appends this page to the accumulated list; e.g. if total is 23 and the pages so far
			// bring infoalllist to 23, load-more is turned off.
			infoalllist.addAll(infolist);
			if (total == 0 || total == infoalllist.size()) {
				minfolist.setPullLoadEnable(false);
			}
			if (infoadapter == null) {
				infoadapter = new InfoAdapter(MainActivity.this, infoalllist);
				minfolist.setAdapter(infoadapter);
			} else {
				infoadapter.notifyDataSetChanged();
			}
			// The listener is reattached on each reply; it reads infoalllist at position - 2 to
			// skip the header rows ahead of the first article, and also forwards tplContent to the
			// detail page.
			minfolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(MainActivity.this,
							DetailWebActivity.class);
					intent.putExtra("title", infoalllist.get(position - 2)
							.get("title").toString());
					intent.putExtra("contentId", infoalllist.get(position - 2)
							.get("contentId").toString());
					intent.putExtra("webViewUrl", infoalllist.get(position - 2)
							.get("webViewUrl").toString());
					intent.putExtra("tplContent", infoalllist.get(position - 2)
							.get("tplContent").toString());
					startActivity(intent);
				}
			});
			// Restarts the banner with this reply's img_data, so the banner follows the latest
			// page's entries.
			info_banner.start(this, img_data, imageId, 3000, info_dot,
					R.drawable.dot_focused, R.drawable.dot_normal);
			info_banner
					.setMyOnItemClickListener(new BannerAdGallery.MyOnItemClickListener() {
						@Override
						public void onItemClick(int curIndex) {
							// tplContent "2" marks a gallery item: its contentImgList is flattened
							// into parallel URL and description lists and opened in the image
							// pager at index 0; any other value opens the web detail page.
							if (img_data.get(curIndex).get("tplContent")
									.equals("2")) {
								ArrayList<HashMap<String, Object>> imageUrlsarr = (ArrayList<HashMap<String, Object>>) img_data
										.get(curIndex).get("contentImgList");
								ArrayList<String> imageUrls = new ArrayList<String>();
								ArrayList<String> imageText = new ArrayList<String>();
								for (int i = 0; i < imageUrlsarr.size(); i++) {
									// "" + value turns a missing entry into the text null instead
									// of throwing.
									imageUrls.add(""
											+ imageUrlsarr.get(i).get("imgUrl"));
									imageText.add(""
											+ imageUrlsarr.get(i).get(
													"description"));
								}
								imageBrower(0, imageUrls, imageText);
							} else {
								Intent intent = new Intent(MainActivity.this,
										DetailWebActivity.class);
								intent.putExtra("title", ""
										+ img_data.get(curIndex).get("title"));
								intent.putExtra("contentId", ""
										+ img_data.get(curIndex)
												.get("contentId"));
								intent.putExtra("webViewUrl", ""
										+ img_data.get(curIndex).get(
												"webViewUrl"));
								intent.putExtra("tplContent", img_data.get(
										curIndex).get("tplContent").toString());
								startActivity(intent);
							}
						}
					});

		}

	}

	@Override
	public boolean doFailure(HttpException error, String message, String url) {
		// Only article-page failures are handled: the dialog closes and i is stepped back, so the
		// next load-more retries the same page.
		if ("/cMSContentAction!datagridUINew.action".equals(url)) {
			if (pdDialog != null) {
				pdDialog.dismiss();
			}
			i--;
			Toast.makeText(this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 打开图片浏览窗口
	 * 
	 * @param position
	 * @param urls
	 * @param imageText
	 */
	protected void imageBrower(int position, ArrayList<String> urls,
			ArrayList<String> imageText) {
		// Passes both lists and the start index as extras; the lists are index-aligned, with
		// description i belonging to image i.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_text", imageText);
		startActivity(intent);
	}

	/**
	 * 启动版本更新
	 */
	protected void upVersion() {
		// Created on the UI thread; down posts to it from the download thread.
		m_mainHandler = new Handler();
		// Dialogs use getParent(), the activity that embeds this one, as their context.
		m_progressDlg = new ProgressDialog(getParent());
		m_progressDlg.setTitle("正在下载...");
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setCanceledOnTouchOutside(false);
		m_progressDlg.setIndeterminate(false);

		// Download target file name in external storage; update reads the same name to find the
		// file.
		m_appNameStr = "haochuanda.apk";
		// 如果确定要更新
		if (getSharedPreferences("VD", MODE_PRIVATE).getBoolean("updata", true)) {
			// 取出保存的升级信息
			getSharedPreferences("VD", MODE_PRIVATE).getString("upComment",
					"");
			// 显示更新对话框
			android.app.AlertDialog.Builder builderSave = new android.app.AlertDialog.Builder(getParent());
			builderSave.setTitle("发现新版本");
			builderSave.setMessage(getSharedPreferences("VD", MODE_PRIVATE).getString(
					"upComment", ""));
			builderSave.setPositiveButton("现在更新",
					new DialogInterface.OnClickListener() {
						// Downloads from the stored upDownloadUrl; the negative button only closes
						// the dialog.
						public void onClick(DialogInterface dialog, int which) {
							// 下载新版本
							downFile(getSharedPreferences("VD", MODE_PRIVATE).getString(
									"upDownloadUrl", ""));
						}
					});
			builderSave.setNegativeButton("稍后再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 不下载新版本
						}
					});
			builderSave.show();
		}
	}

	/**
	 * 下载新版本
	 * 
	 * @param url
	 */
	private void downFile(final String url) {
		m_progressDlg.show();
		new Thread() {
			private long length = 0;

			@SuppressLint("NewApi")
			public void run() {
				// Runs on a worker thread: a plain GET whose body is streamed to the file in 1 KB
				// chunks.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// When the server gives no length, getContentLength returns a negative value
					// and the loop below skips progress updates.
					length = entity.getContentLength();
					m_progressDlg.setMax((int) length);

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								m_appNameStr);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// Example: 1572864 of 5242880 bytes shows 1.50M/5.00M.
							if (length > 0) {
								m_progressDlg.setProgress(count);
								m_progressDlg
										.setProgressNumberFormat(String
												.format("%.2fM/%.2fM", count
														/ 1024f / 1024f, length
														/ 1024f / 1024f));
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// down hands off to the UI thread only after the file has been closed.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// On failure the dialog is dismissed and no install is attempted.
					m_progressDlg.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					m_progressDlg.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Posts to m_mainHandler so the dialog is cancelled and the installer started on the UI
	 * thread.
	 */
	private void down() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	/**
	 * 安装新版本
	 */
	void update() {
		// Asks the system to open the downloaded file with the APK MIME type, which brings up the
		// package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), m_appNameStr)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
