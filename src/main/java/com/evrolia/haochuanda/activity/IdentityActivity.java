/*
 * Checks the trimmed name, ID number and phone in that order and stops at the first empty one. It
 * then posts them with the stored customer id on a background thread. The main-thread Handler
 * reads the Boolean result: on success it refetches the identity status through UserGrade,
 * confirms and closes the screen; otherwise it shows a retry message.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.UserGrade;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请认证
 */
public class IdentityActivity extends Activity {
	private EditText name, sfz, phone;
	/**
	 * Kept as a field so the handler can read customerID back after the post.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_activity);
		name = (EditText) findViewById(R.id.identity_name);
		sfz = (EditText) findViewById(R.id.identity_sfz);
		phone = (EditText) findViewById(R.id.identity_phone);
	}

	/**
	 * 提交认证申请
	 */
	public void submit(View v) {
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(sfz.getText().toString().trim())) {
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// customerID comes from the "PD" preferences and is sent as an empty string when none is
		// stored.
		dataMap.put("customerID", getSharedPreferences("PD", MODE_PRIVATE).getString("customerID", ""));
		dataMap.put("customerName", name.getText().toString().trim());
		dataMap.put("customerSFZ", sfz.getText().toString().trim());
		dataMap.put("customerPhone", phone.getText().toString().trim());

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The result is unboxed directly, so it must be a non-null Boolean.
				if ((Boolean) msg.obj) {
					// 重新取认证状态
					UserGrade.getCustIdentity(dataMap.get("customerID"), IdentityActivity.this);
					Toast.makeText(IdentityActivity.this, "申请已提交，请等待管理员审核", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(IdentityActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// The form is posted off the main thread, and the result comes back through the
				// handler.
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.submitDataByDoPost(dataMap, "http://app-server.example/customerAction!applyIdentify.action")));
			}
		}.start();
	}

	public void back(View view) {
		finish();
	}
}
