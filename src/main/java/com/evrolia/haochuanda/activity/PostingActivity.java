/*
 * Composes a topic with a title and body and submits it through RequestCenter, which reports back
 * through the HttpCallBack methods. When the flag extra is true, the screen first requests a
 * category list to fill the spinner and requires a category on submit; otherwise the spinner is
 * hidden. doSucess tells the two responses apart by their URL and acts only when the result code
 * is 1.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.base.HttpCallBack;
import com.evrolia.haochuanda.base.RequestCenter;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表帖子：flag 为 true 时（论坛）需选择分类
 */
public class PostingActivity extends Activity implements HttpCallBack {
	private EditText title, content;
	private Spinner category;
	private boolean flag;
	// 分类：id、text
	private ArrayList<HashMap<String, Object>> categories = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_activity);
		title = (EditText) findViewById(R.id.posting_title);
		content = (EditText) findViewById(R.id.posting_content);
		category = (Spinner) findViewById(R.id.posting_category);
		// The launching intent must carry extras; a missing flag key reads as false.
		flag = getIntent().getExtras().getBoolean("flag");
		if (flag) {
			RequestCenter.getcombobox(this);
		} else {
			category.setVisibility(View.GONE);
		}
	}

	/**
	 * 发表帖子
	 */
	public void doPostBBS(View view) {
		String titles = title.getText().toString();
		String contents = content.getText().toString();
		if ("".equals(titles) || "".equals(contents)) {
			Toast.makeText(this, "内容（标题）不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("topicUserID",
				getSharedPreferences("PD", Context.MODE_PRIVATE).getString(
						"cust_userId", ""));
		dataMap.put("title", titles);
		dataMap.put("sessionID", getIntent().getExtras().getString("sessionID"));
		dataMap.put("content", contents);
		// New topics are sent with fixed type and essence values and an empty image value.
		dataMap.put("topicType", "0");
		dataMap.put("topicEssence", "0");
		dataMap.put("topicImg", "");
		if (flag) {
			int position = category.getSelectedItemPosition();
			// The position is negative when nothing is selected, for example before the category
			// list arrives or when the list is empty.
			if (position < 0) {
				Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
				return;
			}
			// Spinner position i maps to categories index i, because the labels are built from
			// that list in order.
			dataMap.put("topicClassify", categories.get(position).get("id")
					.toString());
		}
		RequestCenter.postTopic(dataMap, flag, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean doSucess(Object data, String message, String url) {
		HashMap<String, Object> resultData = (HashMap<String, Object>) data;
		// code must be an Integer equal to 1. Anything else, including a missing code, shows the
		// server message instead.
		if (resultData.get("code") instanceof Integer
				&& ((Integer) resultData.get("code")).intValue() == 1) {
			if (Constant.COMBOBOX_URL.equals(url)) {
				categories = (ArrayList<HashMap<String, Object>>) resultData
						.get("data");
				ArrayList<String> names = new ArrayList<String>();
				for (HashMap<String, Object> map : categories) {
					// Each category's text becomes a spinner label, in list order.
					names.add(map.get("text").toString());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				category.setAdapter(adapter);
			} else if (Constant.TOPIC_URL.equals(url)) {
				Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
				// 返回后列表在 onRestart 中重新加载
				finish();
			}
		} else {
			Toast.makeText(this, String.valueOf(resultData.get("message")),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Network failures are ignored, with no message shown to the user.
	 */
	@Override
	public boolean doFailure(HttpException error, String message, String url) {
		return false;
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
