/*
 * Runs the forgotten-password screen. The user picks phone or email recovery and enters a phone
 * number. Tapping the code button checks the number, makes a six-digit code on the device and
 * sends it with the number and recovery type on a worker thread. It also starts a 90-second
 * countdown on the button, and the server's reply returns through a Handler as a toast. nextstep
 * then compares the entered code with the one in strnumcode and, on a match, opens
 * ConfirmpasswordActivity with the number.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.CommonUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetpasswordActivity extends Activity {

	private EditText userNameEditText; // 手机号码编辑框
	private EditText verificationcodeEditText; // 验证码编辑框
	private Button getverificationcode; // 获取验证码按钮
	
	/**
	 * Counts down 90 seconds in one-second ticks; started only after a number passes both checks.
	 */
	private TimeCount time; // 计时
	/**
	 * Set only by the code button, so until it is tapped this is null and nextstep rejects every
	 * code.
	 */
	protected String strnumcode; // 验证码
	
	private RadioGroup forget_retrieve; // 找回密码方式
	private RadioButton forget_retrieve_mobile; // 手机找回密码
	private RadioButton forget_retrieve_email; // 邮箱找回密码
	/**
	 * Sent as verifyType in the request and read again when the reply arrives to pick the toast.
	 * Changing the radio choice while a request is pending changes which message is shown.
	 */
	protected String verifyType = "01"; // 找回类型 01:手机找回 ，02：邮箱找回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		
		userNameEditText = (EditText) findViewById(R.id.for_username);
		
		userNameEditText = (EditText) findViewById(R.id.for_username);
		verificationcodeEditText = (EditText) findViewById(R.id.for_verificationcode);
		
		getverificationcode = (Button) findViewById(R.id.for_getverificationcode);
		forget_retrieve = (RadioGroup) findViewById(R.id.forget_retrieve);
		forget_retrieve_mobile = (RadioButton) findViewById(R.id.forget_retrieve_mobile);
		forget_retrieve_email = (RadioButton) findViewById(R.id.forget_retrieve_email);
		
		forget_retrieve.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Compares against the radio buttons' ids rather than fixed resource ids; any
				// other id leaves verifyType unchanged.
				if(checkedId == forget_retrieve_mobile.getId()){
					verifyType = "01";
				}else if(checkedId == forget_retrieve_email.getId()){
					verifyType = "02";
				}
			}
		});

		// 获取验证码计时控件
		time = new TimeCount(90000, 1000);
		// 获取验证码点击事件
		getverificationcode.setOnClickListener(new View.OnClickListener() {
			private Handler handler;
			
			@Override
			public void onClick(View v) {
				
				// 1.判断手机号码是否为空
				final String username = userNameEditText.getText().toString().trim();
				// 模拟验证码
				strnumcode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
				
				// The code is made before this check, so a tap with an empty or malformed number
				// still replaces any earlier code. A code the user already received then no longer
				// matches.
				if (TextUtils.isEmpty(username)) {
					
					Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
					userNameEditText.requestFocus();
				} 
				else 
				{
					// 2.判断手机号码格式是否正确
					if(!isMobileNO(username))
					{
						Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						userNameEditText.requestFocus();
					}
					else
					{
						
						// Created on the main thread so the reply from the worker thread can show
						// toasts.
						handler = new Handler(){
							@Override
							public void handleMessage(Message msg){
								super.handleMessage(msg);
								try {
									JSONObject jsonObject = new JSONObject((String) msg.obj);
									// getString throws JSONException when "success" is missing; it
									// is caught below and only logged. A value other than "true"
									// or "false" shows nothing.
									if (jsonObject.getString("success") != null && jsonObject.getString("success").equals("true")) {
										if("01".equals(verifyType)){
											Toast.makeText(getBaseContext(), "验证码已发送到" + username + "手机", Toast.LENGTH_SHORT).show();
										}else if("02".equals(verifyType)){
											
											// For email recovery the server returns the address in
											// "obj". The part before "@" keeps at most its first
											// three characters before "******@" and the domain, so
											// a six-letter name shows three and a two-letter name
											// shows both.
											String email = jsonObject.getString("obj");
											String frontemail = email.split("@")[0].toString();
											String behindemail = email.split("@")[1].toString();
											Toast.makeText(getBaseContext(), "验证码已发送到" + frontemail.substring(0, Math.min(3, frontemail.length())) + "******@" + behindemail + "邮箱", Toast.LENGTH_SHORT).show();
										}
									}else if(jsonObject.getString("success") != null && jsonObject.getString("success").equals("false")){
										Toast.makeText(getBaseContext(), "获取验证码请求提交失败", Toast.LENGTH_SHORT).show();
									}
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							}
						};
						new Thread(new Runnable(){
							@Override
							public void run() {
								// Number, code and type are concatenated into the query string as
								// they are.
								String orderurl = "http://api.example/customerAction!sendVerify_retrieve.action?loginname=" + username + "&verifyCode=" + strnumcode+"&verifyType=" + verifyType;
								// The response string travels as msg.obj; handleMessage casts it
								// back to String.
								handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost(orderurl)));							
							}
						}).start();
						
						// Runs on every accepted tap; onTick makes the button unclickable until
						// onFinish.
						time.start();// 调用获取验证码计时
					}
				}
			}
		});

	}

	

	/**
	 * 下一步，验证码正确后进入设置新密码界面
	 * 
	 * @param view
	 */

	public void nextstep(View view) {
		// Stops before any field is read when there is no network; the code check itself needs no
		// request.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断手机号和验证码
		final String username = userNameEditText.getText().toString().trim();
		final String verificationcode = verificationcodeEditText.getText().toString().trim();

		// The empty cases only show a toast without returning; the final condition below keeps
		// them from going on.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
			
		}else if(TextUtils.isEmpty(verificationcode)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			verificationcodeEditText.requestFocus();
		}else if(!verificationcode.equals(strnumcode)){
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(verificationcode)) {
			Intent intent = new Intent(this, ConfirmpasswordActivity.class);
			intent.putExtra("username", username);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 计时器
	 *
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Inner class, so its callbacks change the enclosing activity's button directly.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getverificationcode.setText("重新发送");
			getverificationcode.setClickable(true);
			getverificationcode.setTextColor(Color.parseColor("#C52D2C"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Greys the button and shows whole seconds left, e.g. 89500 ms becomes 89 by integer
			// division.
			getverificationcode.setTextColor(Color.parseColor("#808080"));
			getverificationcode.setClickable(false);
			getverificationcode.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
		}
	}

	/**
	 * 判断是否是手机号码
	 * */
	public static boolean isMobileNO(String mobiles) {
		// matches() tests the whole string, so only 11 digits starting with 1 then 3–9 pass. A
		// number starting 12, or one with 10 or 12 digits, fails.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
