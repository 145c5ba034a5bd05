/*
 * Form for posting a topic that has only a title and text. upData checks that both fields are
 * non-empty, builds a map with the title, the content and the stored user id as author, and posts
 * it on a worker thread to the URL passed in the "url" extra. The Boolean result comes back
 * through a Handler as a toast. The activity finishes right after starting the thread, so it
 * closes before the result arrives.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class NopicturePostContentActivity extends Activity {

	private EditText title, content;
	/**
	 * Rebuilt on each valid submission and read by the worker thread.
	 */
	Map<String, String> dataMap;

	public void initView() {
		title = (EditText) findViewById(R.id.circle_bbs_title);
		content = (EditText) findViewById(R.id.circle_add_content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nopicture_post_content);
		initView();
	}

	// 发布内容至服务器
	public void upData() {
		String addTitles = title.getText().toString();
		String addContents = content.getText().toString();
		// Only exact empty strings are refused; whitespace-only text passes.
		if (!"".equals(addTitles) && !"".equals(addContents)) {
			dataMap = new HashMap<String, String>();
			dataMap.put("title", addTitles);
			dataMap.put("content", addContents);
			dataMap.put("author", this.getSharedPreferences("PD", Context.MODE_PRIVATE)
					.getString("cust_userId",""));
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Boolean state = (Boolean) msg.obj;
					if (state) {
						Toast.makeText(NopicturePostContentActivity.this, "成功发送",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NopicturePostContentActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			new Thread(new Runnable() {
				public void run() {
					try {
						// The target URL comes from the caller's intent, such as the posting URL
						// built by the circle forum screen.
						String url = getIntent().getExtras().getString("url");
						handler.sendMessage(handler.obtainMessage(0,
								HttpUtil.submitDataByDoPost(dataMap,url)));
					} catch (Exception e) {
						// A thrown exception is reported as false, so the failure toast still
						// appears.
						handler.sendMessage(handler.obtainMessage(0, false));
						e.printStackTrace();
					}
				}
			}).start();
			// Finishes without waiting for the upload; the Handler still delivers the toast later.
			finish();
		} else {
			Toast.makeText(NopicturePostContentActivity.this, "内容（标题）不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 发表帖子
	 * 
	 * @param view
	 */
	public void doPostBBS(View view) {
		// Button callback that delegates to upData.
		upData();
	}
}
