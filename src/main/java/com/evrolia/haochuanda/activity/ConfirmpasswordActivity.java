/*
 * Lets a user set a new password for the account named by the "username" extra. complete() is the
 * click handler. It checks the network, checks that both fields are non-empty and equal, then
 * posts the login name and password from a worker thread. The reply string goes to a Handler made
 * in the same call, which reads its "success" field on the UI thread and closes the screen on
 * "true".
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmpasswordActivity extends Activity {
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private String username;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmpassword);
		Intent it = getIntent();
		// Read once here and sent later as the "loginname" form field; a missing extra leaves it
		// null.
		username = it.getStringExtra("username");
		passwordEditText = (EditText) findViewById(R.id.con_password);
		confirmPwdEditText = (EditText) findViewById(R.id.con_confirm_password);

	}

	public void complete(View v) {
		if (!CommonUtils.isNetWorkConnected(ConfirmpasswordActivity.this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
		} else {
			// Both inputs are trimmed, so a field holding only spaces counts as empty.
			final String pwd = passwordEditText.getText().toString().trim();
			String confirm_pwd = confirmPwdEditText.getText().toString().trim();

			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				passwordEditText.requestFocus();

			} else if (TextUtils.isEmpty(confirm_pwd)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				confirmPwdEditText.requestFocus();
			} else if (!pwd.equals(confirm_pwd)) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// A mismatch has already returned, but the two empty cases fall through to here; this
			// guard lets only equal, non-empty passwords reach the request.
			if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirm_pwd)) {
				// Built on the UI thread, so handleMessage runs there and may show toasts and call
				// finish().
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						JSONObject jsonObject;
						try {
							// msg.obj is the raw string from HttpUtil; text that is not JSON, or
							// has no "success" key, throws JSONException, which is only logged,
							// and no toast appears.
							jsonObject = new JSONObject((String) msg.obj);
							if (jsonObject.getString("success") != null
									&& jsonObject.getString("success").equals(
											"true")) {
								Toast.makeText(getBaseContext(), "密码修改成功", Toast.LENGTH_LONG)
										.show();
								// Only "true" closes the activity; "false" leaves the form open so
								// the user can try again.
								finish();
							} else if (jsonObject.getString("success") != null
									&& jsonObject.getString("success").equals("false")) {
								Toast.makeText(getBaseContext(), "密码修改失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				};

				new Thread(new Runnable() {
					public void run() {
						String orderurl = "http://service.example/customerAction!resetPWD.action";
						Map<String, String> form = new HashMap<String, String>();
						form.put("loginname", username);
						form.put("password", pwd);
						// The POST blocks this worker thread, and its result is delivered to the
						// handler above as message what 0.
						handler.sendMessage(handler
								.obtainMessage(0, HttpUtil.queryStringForPost(form, orderurl)));

					}
				}).start();
			}

		}
	}

}
