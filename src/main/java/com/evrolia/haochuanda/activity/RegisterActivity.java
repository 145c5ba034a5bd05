/*
 * Registers a user with a phone number, email, password and SMS code. Tapping the code button
 * generates a six-digit code on the device, sends it with the phone number to the server and
 * starts a 90-second countdown on the button. register checks the fields in order and compares the
 * entered code with the stored one locally. It then posts the login name, password and email as a
 * form, and on success saves the user name and opens the login screen.
 */
package com.evrolia.haochuanda.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.evrolia.haochuanda.DemoApplication;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.CommonUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity{
	private EditText userNameEditText;
	private EditText userEmailEditText;
	private EditText passwordEditText;
	private EditText verificationcodeEditText;
    /**
     * Countdown of 90 seconds with 1-second ticks; it blocks the code button while running.
     */
    private TimeCount time;
    private Button getverificationcode;
	protected int numcode;
	/**
	 * Holds the most recent generated code; register compares the user's entry against it.
	 */
	private String strnumcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		userNameEditText = (EditText) findViewById(R.id.reg_username);
		userEmailEditText = (EditText) findViewById(R.id.reg_email);
		passwordEditText = (EditText) findViewById(R.id.reg_password);
		verificationcodeEditText = (EditText) findViewById(R.id.reg_verificationcode);
		time = new TimeCount(90000, 1000);// 构造CountDownTimer对象
		getverificationcode = (Button) findViewById(R.id.getverificationcode);
		
		getverificationcode.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final String username = userNameEditText.getText().toString().trim();
				// 六位验证码，范围100000～999999
				strnumcode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
				
				 if (TextUtils.isEmpty(username)) {
					Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
					userNameEditText.requestFocus();
				}else if (!(isMobileNO(username))) {
					 Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					 userNameEditText.requestFocus();
		        }else{
		        	
		        	// 创建Handler对象并重写HandleMessage方法
					final Handler handler = new Handler() {
						// 在这个方法中处理主线程应该干的
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							JSONObject jsonObject;
							try {
								// Expects JSON with a "success" string; only "true" or "false"
								// show a toast. A missing key or non-JSON reply throws and is only
								// logged.
								jsonObject = new JSONObject((String) msg.obj);
								if (jsonObject.getString("success") != null
										&& jsonObject.getString("success")
												.equals("true")) {
									Toast.makeText(getBaseContext(), "获取验证码请求提交成功",
											Toast.LENGTH_SHORT).show();
								} else if (jsonObject.getString("success") != null
										&& jsonObject.getString("success")
												.equals("false")) {
									
									Toast.makeText(getBaseContext(), "获取验证码请求提交失败",
											Toast.LENGTH_SHORT).show();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					};

					// 子线程联网请求
					new Thread(new Runnable() {
						@Override
						public void run() {
							String orderurl = "http://forum.example/customerAction!sendVerify_reg.action?loginname="+username+"&verifyCode="+strnumcode;

							handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost(orderurl)));
						}
					}).start();
					
					// Starts as soon as the request thread is launched, without waiting for the
					// server's answer.
					time.start();
		        }
				
			}
		});
		
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Without a network connection nothing else is checked.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String userNameEmpty = getResources().getString(R.string.User_name_cannot_be_empty);
		String passwordEmpty = getResources().getString(R.string.Password_cannot_be_empty);
		String confirmPasswordEmpty = getResources().getString(R.string.Confirm_password_cannot_be_empty);
		String registering = getResources().getString(R.string.Is_the_registered);
		final String registeredSuccessfully = getResources().getString(R.string.Registered_successfully);

		final String username = userNameEditText.getText().toString().trim();
		final String pwd = passwordEditText.getText().toString().trim();
		final String verificationcode = verificationcodeEditText.getText().toString().trim();
		final String userEmail = userEmailEditText.getText().toString().trim();
		// Checks run in order and stop at the first failure: name, email present, email format,
		// password, code present, code match.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, userNameEmpty, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(userEmail)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (!(isEmailNO(userEmail))) {
			 Toast.makeText(getBaseContext(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			 userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, passwordEmpty, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		}  else if (TextUtils.isEmpty(verificationcode)) {
			Toast.makeText(this, confirmPasswordEmpty, Toast.LENGTH_SHORT).show();
			verificationcodeEditText.requestFocus();
		} else if (!verificationcode.equals(strnumcode)) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();

		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {

			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(registering);
			pd.show();
			// 创建Handler对象并重写HandleMessage方法
			final Handler handler = new Handler() {
				// 在这个方法中处理主线程应该干的
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject((String) msg.obj);
						if (jsonObject.getString("success") != null
								&& jsonObject.getString("success")
										.equals("true")) {
							// The dialog is dismissed only while the activity is not finishing.
							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							// 保存用户名
							DemoApplication.getInstance().setUserName(username);
							Toast.makeText(getApplicationContext(), registeredSuccessfully,
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(RegisterActivity.this,
									LoginActivity.class));
							finish();
						} else if (jsonObject.getString("success") != null
								&& jsonObject.getString("success")
										.equals("false")) {

							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							// On failure the server's "msg" text is shown.
							Toast.makeText(getApplicationContext(),
									jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};

			// 子线程联网请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					String orderurl = "http://forum.example/customerAction!reg.action";
					// 密码和邮箱以表单提交，不放在url中
					Map<String, String> form = new HashMap<String, String>();
					form.put("loginname", username);
					form.put("password", pwd);
					form.put("email", userEmail);

					handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost(form, orderurl)));
				}
			}).start();

		}

	}
	
	/**
	 * Requires the whole string to be 11 digits starting with 1. Example: "13800138000" matches,
	 * while "23800138000" and "1380013800" do not.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	public static boolean isEmailNO(String email) {
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		if (TextUtils.isEmpty(email))
			return false;
		else
			return email.matches(emailRegex);
	}

	/**
	 * 返回登陆界面
	 * 
	 * @param view
	 */
	public void login(View view) {
		finish();
	}
	
	public void forgetpassword(View view) {
		Intent intent = new Intent(RegisterActivity.this, ForgetpasswordActivity.class);
		// Opens the password recovery screen with request code 0.
		startActivityForResult(intent, 0);
		
		
	}
	
    /**
     * While running, each tick greys out the button, disables it and shows the whole seconds left.
     * Example: 45000 ms left gives "重新获取(45秒)". onFinish enables it again with red text.
     */
    class  TimeCount  extends  CountDownTimer
    {
     public  TimeCount( long  millisInFuture,  long  countDownInterval)
     {
      super (millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
     }
     @Override
     public  void  onFinish() {//计时完毕时触发
    	 getverificationcode.setText("重新获取" );
    	 getverificationcode.setClickable( true );
    	 getverificationcode.setTextColor(Color.parseColor("#C52D2C"));
     }
     @Override
     public  void  onTick( long  millisUntilFinished){//计时过程显示
    	 getverificationcode.setTextColor(Color.parseColor("#808080"));
    	 getverificationcode.setClickable( false );
    	 getverificationcode.setText("重新获取(" +millisUntilFinished / 1000 +"秒)" );
     }
    }



}
