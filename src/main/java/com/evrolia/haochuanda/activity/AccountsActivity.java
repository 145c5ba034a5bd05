/*
 * Lets the user replace the bound phone number or email through a dialog opened from the account
 * row. initData reads the "accounts" and "details" intent extras and sets accountsbl, which
 * decides the path through the dialog. For a phone, the first step validates the number, sends a
 * code request and starts a 90 second countdown; the second step checks the typed code against
 * strnumcode, then savaAccount changes the login name and logs out. For an email, the first step
 * validates the address, the third step checks the password stored in the "PD" preferences, then
 * savaEmailAccount saves the new address. Each server call runs on a new thread and passes the raw
 * response to a Handler created on the UI thread.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.evrolia.haochuanda.DemoApplication;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class AccountsActivity extends Activity {
	private RelativeLayout accounts_content;
	private TextView accounts_title;
	private TextView accounts_content_name;
	private TextView accounts_content_details;
	/**
	 * Latest phone number or email typed in the first step; all three server calls read it, so it
	 * must be set before any of them runs.
	 */
	private String newuserphone;
	/**
	 * True for the email path and false for the phone path; it keeps its default false when the
	 * "accounts" extra is neither value, so the dialog then follows the phone path.
	 */
	private boolean accountsbl;
	/**
	 * Code from the latest getVerificationCode call; the save button compares against this string.
	 */
	private String strnumcode;
	/**
	 * Created fresh each time the dialog opens and started by getVerificationCode, which needs it
	 * to be non-null.
	 */
	protected TimeCount time;
	private Button account_getverificationcode;
	private String details;
	private TextView account_one_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_accounts);
		initView();
		initData();

	}

	private void initView() {
		accounts_title = (TextView) findViewById(R.id.accounts_title);
		accounts_content = (RelativeLayout) findViewById(R.id.accounts_content);
		accounts_content_details = (TextView) findViewById(R.id.accounts_content_details);
		accounts_content_name = (TextView) findViewById(R.id.accounts_content_name);

	}

	private void initData() {
		String accounts = getIntent().getStringExtra("accounts");
		details = getIntent().getStringExtra("details");
		if ("phone".equals(accounts)) {
			accounts_title.setText("绑定手机");
			accounts_content_name.setText("已绑定手机");
			accounts_content_details.setText(details);
			accountsbl = false;
		} else if ("email".equals(accounts)) {
			accounts_title.setText("绑定邮箱");
			accounts_content_name.setText("已绑定邮箱");
			accounts_content_details.setText(details);
			accountsbl = true;
		}

		// Every click builds a new dialog and reassigns the listener's view fields and the
		// activity's button fields, so the countdown always updates the button in the most recent
		// dialog.
		accounts_content.setOnClickListener(new View.OnClickListener() {

			private LinearLayout account_one;
			private EditText account_new_phone;
			private Button account_next;
			private LinearLayout account_two;
			private TextView account_newphone;
			private EditText account_verificationcode_edit;
			private Button account_save;
			private LinearLayout account_three;
			private EditText account_three_password;
			private Button account_emali_save;

			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						AccountsActivity.this);
				View view = LayoutInflater.from(AccountsActivity.this).inflate(
						R.layout.activity_accounts_dialog, null);
				account_one = (LinearLayout) view.findViewById(R.id.account_one);
				account_new_phone = (EditText) view
						.findViewById(R.id.account_new_phone);
				account_next = (Button) view.findViewById(R.id.account_next);
				account_one_text = (TextView) view
						.findViewById(R.id.account_one_text);
				account_two = (LinearLayout) view.findViewById(R.id.account_two);
				account_newphone = (TextView) view
						.findViewById(R.id.account_newphone);
				account_verificationcode_edit = (EditText) view
						.findViewById(R.id.account_verificationcode_edit);
				account_getverificationcode = (Button) view
						.findViewById(R.id.account_getverificationcode);
				account_save = (Button) view.findViewById(R.id.account_save);

				account_three = (LinearLayout) view
						.findViewById(R.id.account_three);
				account_three_password = (EditText) view
						.findViewById(R.id.account_three_password);
				account_emali_save = (Button) view
						.findViewById(R.id.account_emali_save);

				if (accountsbl) {
					account_new_phone.setHint("请输入您的邮箱");
					account_one_text.setText("请输入新的邮箱");
				} else {
					account_new_phone.setHint("请输入新的手机号");
					account_one_text.setText("请输入新的手机号");
				}

				builder.setView(view);
				builder.show();
				// A 90000 ms run with 1000 ms ticks gives a 90 second resend lockout; it is built
				// here, before any button can call getVerificationCode.
				time = new TimeCount(90000, 1000);// 构造CountDownTimer对象

				account_next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						newuserphone = account_new_phone.getText().toString();
						// Only a value that passes validation moves the dialog on: an email opens
						// the password step and a phone opens the code step.
						if (accountsbl) {
							if (TextUtils.isEmpty(newuserphone)) {
								Toast.makeText(getBaseContext(), "邮箱不能为空",
										Toast.LENGTH_SHORT).show();
								account_new_phone.requestFocus();
							} else if (!isEmailNO(newuserphone)) {
								Toast.makeText(getBaseContext(), "请输入正确的邮箱",
										Toast.LENGTH_SHORT).show();
								account_new_phone.requestFocus();
							} else {
								account_one.setVisibility(View.GONE);
								account_three.setVisibility(View.VISIBLE);
							}

						} else {
							if (TextUtils.isEmpty(newuserphone)) {
								Toast.makeText(getBaseContext(), "手机号不能为空",
										Toast.LENGTH_SHORT).show();
								account_new_phone.requestFocus();
							} else if (!isMobileNO(newuserphone)) {
								Toast.makeText(getBaseContext(), "请输入正确的手机号码",
										Toast.LENGTH_SHORT).show();
								account_new_phone.requestFocus();
							} else {
								account_one.setVisibility(View.GONE);
								account_two.setVisibility(View.VISIBLE);
								account_newphone.setText(newuserphone);
								// The first code is requested as soon as the code step appears;
								// the resend button only repeats the request.
								getVerificationCode();
							}

						}

					}
				});

				account_getverificationcode
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getVerificationCode();
							}
						});
				account_save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String verificationcode = account_verificationcode_edit
								.getText().toString();
						if (TextUtils.isEmpty(verificationcode)) {
							Toast.makeText(getBaseContext(), "验证码不能为空",
									Toast.LENGTH_SHORT).show();
							account_verificationcode_edit.requestFocus();
						} else if (!strnumcode.equals(verificationcode)) {
							Toast.makeText(getBaseContext(), "请输入正确的验证码",
									Toast.LENGTH_SHORT).show();
							account_verificationcode_edit.requestFocus();
						} else {
							savaAccount();
						}
					}
				});

				account_emali_save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String password = account_three_password.getText()
								.toString();
						if (TextUtils.isEmpty(password)) {
							Toast.makeText(getBaseContext(), "验证码不能为空",
									Toast.LENGTH_SHORT).show();
							account_verificationcode_edit.requestFocus();
						} else if (!password
								.equals(getSharedPreferences("PD", MODE_PRIVATE)
										.getString("loginpassword", ""))) {
							Toast.makeText(getBaseContext(), "请输入正确的密码",
									Toast.LENGTH_SHORT).show();
							account_verificationcode_edit.requestFocus();
						} else {
							savaEmailAccount();
						}
					}
				});

			}

		});
	}

	// 邮箱修改
	private void savaEmailAccount() {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String savedata = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(savedata);
					// getString throws JSONException when "success" is missing; the catch below
					// only prints it, so no toast appears.
					if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("true")) {
						SharedPreferences sp = getSharedPreferences("PD",
								MODE_PRIVATE);
						SharedPreferences.Editor spEd = sp.edit();
						spEd.putString("email", newuserphone);
						spEd.commit();

						String email = getSharedPreferences("PD",
								MODE_PRIVATE).getString("email", "");

						String frontemail = email.split("@")[0].toString();
						String behindemail = email.split("@")[1].toString();
						accounts_content_details.setText(frontemail
								.substring(0, Math.min(3, frontemail.length())) + "******@" + behindemail);

						finish();
						Toast.makeText(getBaseContext(), "修改成功",
								Toast.LENGTH_SHORT).show();

					} else if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("false")) {
						Toast.makeText(getBaseContext(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The query uses cust_userId from the "PD" preferences, or an empty string when
				// none is stored.
				String orderurl = "http://app-server.example/customerAction!changeEmail.action?cust_userId="
						+ getSharedPreferences("PD", MODE_PRIVATE).getString(
								"cust_userId", "") + "&email=" + newuserphone;
				String savedata = HttpUtil.queryStringForPost(orderurl);
				// obtainMessage(0, savedata) carries the response string to handleMessage, which
				// runs on the thread that created the handler; that is the UI thread, because
				// every caller here is a click listener.
				Message msg = handler.obtainMessage(0, savedata);
				handler.sendMessage(msg);

			}
		}).start();
	}

	private void savaAccount() {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String savedata = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(savedata);
					if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("true")) {

						Toast.makeText(getBaseContext(), "修改成功，请重新登录。",
								Toast.LENGTH_SHORT).show();

						// On success the user must sign in again; runOnUiThread makes sure the
						// activity calls run on the main thread, whatever thread the callback
						// arrives on. onError and onProgress are empty, so a failed logout leaves
						// this screen open.
						DemoApplication.getInstance().logout(new EMCallBack() {

							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(new Intent(
												AccountsActivity.this,
												LoginActivity.class));
										MyActivity.instance.finish();
										AccountsActivity.this.finish();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {

							}
						});

					} else if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("false")) {
						Toast.makeText(getBaseContext(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				String orderurl = "http://app-server.example/customerAction!changeLoginname.action?cust_userId="
						+ getSharedPreferences("PD", MODE_PRIVATE).getString(
								"cust_userId", "") + "&newloginname="
						+ newuserphone;
				String savedata = HttpUtil.queryStringForPost(orderurl);
				Message msg = handler.obtainMessage(0, savedata);
				handler.sendMessage(msg);

			}
		}).start();

	}

	private void getVerificationCode() {
		// 六位验证码 100000-999999
		int numcode = 100000 + new SecureRandom().nextInt(900000);
		strnumcode = String.valueOf(numcode);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String savedata = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(savedata);
					if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("true")) {
						Toast.makeText(getBaseContext(), "获取验证码请求提交成功",
								Toast.LENGTH_SHORT).show();

					} else if (jsonObject.getString("success") != null
							&& jsonObject.getString("success").equals("false")) {

						Toast.makeText(getBaseContext(), "获取验证码请求提交失败",
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The generated code is sent along with the target number in the query string, and
				// the same value stays in strnumcode for the local check.
				String orderurl = "http://app-server.example/customerAction!changeLoName_retrieve.action?loginname="
						+ newuserphone + "&verifyCode=" + strnumcode;
				String savedata = HttpUtil.queryStringForPost(orderurl);
				Message msg = handler.obtainMessage(0, savedata);
				handler.sendMessage(msg);

			}
		}).start();

		// The countdown starts when the request is sent, not when the response arrives.
		time.start();
	}

	/**
	 * 验证手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match: eleven digits, starting with 1 and then a digit from 3 to
		// 9; "13812345678" passes and "12812345678" fails.
		String telRegex = "[1][3-9]\\d{9}";

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);

	}

	/**
	 * 验证邮箱地址是否正确
	 */
	public static boolean isEmailNO(String email) {
		String telRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		if (TextUtils.isEmpty(email))
			return false;
		else
			return email.matches(telRegex);

	}

	/**
	 * Its public void (View) signature is the form an XML onClick attribute needs.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Inner class, so it drives account_getverificationcode from the dialog that was opened last.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			account_getverificationcode.setText("重新获取");
			account_getverificationcode.setClickable(true);
			account_getverificationcode.setTextColor(Color.parseColor("#C52D2C"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			account_getverificationcode.setTextColor(Color
					.parseColor("#808080"));
			account_getverificationcode.setClickable(false);
			account_getverificationcode.setText("重新获取("
					+ millisUntilFinished / 1000 + "秒)");
		}
	}

}
