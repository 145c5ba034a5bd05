/*
 * Collects a circle name, a description and one of three category ids from a radio group, and
 * rejects the form if any of them is empty. It then posts them with the stored user id on a
 * background thread. A main-thread Handler receives the result: on true it sets Constant.isChange
 * and closes the screen, otherwise it shows a failure toast.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建圈子：名称、类别（行业、地域、年级）、简介
 */
public class CreateCircleActivity extends Activity {
	private EditText name, statement;
	private RadioGroup category;
	/**
	 * Reused across submits; each submit overwrites all four keys.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_circle_activity);
		name = (EditText) findViewById(R.id.create_circle_name);
		statement = (EditText) findViewById(R.id.create_circle_statement);
		category = (RadioGroup) findViewById(R.id.create_circle_category);
	}

	/**
	 * 提交
	 */
	public void submit(View view) {
		String names = name.getText().toString();
		String statements = statement.getText().toString();
		// Stays null when no button is checked or the checked id matches none of the cases, and
		// the check below then rejects the form.
		String categoryID = null;
		switch (category.getCheckedRadioButtonId()) {
		case R.id.create_circle_industry:
			categoryID = Constant.INDUSTRY_CATEGORY_ID;
			break;
		case R.id.create_circle_territory:
			categoryID = Constant.TERRITORY_CATEGORY_ID;
			break;
		case R.id.create_circle_class:
			categoryID = Constant.CLASS_CATEGORY_ID;
			break;
		}
		if ("".equals(names) || "".equals(statements) || categoryID == null) {
			Toast.makeText(this, "圈子名称、类别、简介不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The user id comes from the "PD" preferences and is sent as an empty string when none is
		// stored.
		dataMap.put("userID", getSharedPreferences("PD", Context.MODE_PRIVATE)
				.getString("cust_userId", ""));
		dataMap.put("sessionName", names);
		dataMap.put("categoryID", categoryID);
		dataMap.put("statement", statements);

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Boolean.TRUE.equals treats a null or non-Boolean result as a failure.
				if (Boolean.TRUE.equals(msg.obj)) {
					Toast.makeText(CreateCircleActivity.this, "创建成功",
							Toast.LENGTH_SHORT).show();
					// 圈子列表返回时重新加载
					Constant.isChange = true;
					finish();
				} else {
					Toast.makeText(CreateCircleActivity.this, "创建失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String url = "http://circle.example/bBSSessionAction!addUI.action";
				try {
					handler.sendMessage(handler.obtainMessage(0,
							HttpUtil.submitDataByDoPost(dataMap, url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
