/*
 * Shows a splash screen that fades in and displays the installed version name, then routes the
 * user to the guide, login or home screen after roughly two seconds. While it is shown, onCreate
 * starts a background POST for the server's version record; a Handler built on the main thread
 * compares it with the installed version code and writes the result to the "VD" preferences.
 * onCreate also requests the product classification, whose reply comes back through doSucess and
 * is stored in ProductDataCenter. onStart depends on isFirstIn, which onCreate reads from the "GD"
 * preferences before onStart runs.
 */
package com.evrolia.haochuanda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.exception.HttpException;
import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.DemoHXSDKHelper;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.base.HttpCallBack;
import com.evrolia.haochuanda.base.RequestCenter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utils.ProductDataCenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements HttpCallBack {

	/**
	 * Minimum time in milliseconds that the splash stays visible before the next screen opens.
	 */
	private static final int sleepTime = 2000; // 标记睡眠时常
	private TextView versionText;
	private LinearLayout rootLayout;
	private SharedPreferences preferences;
	private Boolean isFirstIn; 
	private HashMap<String, Object> resultData;
	@Override
	protected void onCreate(Bundle savedInstanceState) { // 在创建的时候
		setContentView(R.layout.activity_splash); // 设置界面布局
		super.onCreate(savedInstanceState);
		
		getServerVersion();
		
		RequestCenter.getClassification(SplashActivity.this);
		
		rootLayout = (LinearLayout) findViewById(R.id.splash_root);
		versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(getVersion());
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);
		preferences = getSharedPreferences("GD", MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
	}
	
	private void getServerVersion(){

		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so handleMessage runs there even though the reply is fetched on a worker thread.
		final Handler handler = new Handler(){
			private SharedPreferences.Editor spEd;
			private JSONObject jsonObject;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					// The worker thread puts the raw response string into msg.obj; if it is not
					// valid JSON, the catch below leaves the "VD" preferences as they were.
					JSONObject datajson = new JSONObject((String) msg.obj);
					//存放是否更新状态
					SharedPreferences appinfo = getSharedPreferences("VD",MODE_PRIVATE);
					SharedPreferences.Editor spEd = appinfo.edit();

					//获得版本状态
					int versionCode = getVersionCode();

					//判断是否跟服务器版本一致 不一致就要更新
					if(versionCode==datajson.getInt("versionCode")){
						spEd.putBoolean("updata", false);
						spEd.commit();
					}else{    //需要更新，把服务器下的数据json串存放起来供更新判断显示
						spEd.putBoolean("updata", true);
						spEd.putInt("versionCode", datajson.getInt("versionCode"));
						spEd.putString("versionName", datajson.getString("versionName"));
						spEd.putString("upComment", datajson.getString("upcomment"));
						spEd.putString("upDownloadUrl", datajson.getString("updownloadurl"));
						spEd.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://server.example/versionAction!updateNewVersion.action";
				// The POST runs on this worker thread because network calls are not allowed on the
				// main thread; only the handler touches preferences.
				Message msg = handler.obtainMessage(0, HttpUtil.queryStringForPost(orderurl));
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	private int getVersionCode(){
		// Stays 0 if the package lookup fails, and 0 is then compared against the server code.
		int versionCode = 0;
		PackageManager pm = this.getPackageManager(); //获得包管理器
		try {
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	protected void onStart() { // 在开始的时候

		super.onStart();
		// Waiting and navigation happen off the main thread so the fade-in animation keeps running
		// during the sleep.
		new Thread(new Runnable() { // 创建新线程
					public void run() {
						// isFirstIn defaults to true when the "GD" preference is missing, so a
						// fresh install goes straight to GuideActivity with no wait.
						if (!isFirstIn) {
							// 使用DemoHXSDKHelper的sdk判断是否登录过
							if (DemoHXSDKHelper.getInstance().isLogined()) {
								// 如果登陆过，进入主页面
								long start = System.currentTimeMillis();
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								// wait
								long costTime = System.currentTimeMillis() - start;
								// 等待sleeptime时长
								if (sleepTime - costTime > 0) {
									try {
										Thread.sleep(sleepTime - costTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// 进入主页面
								startActivity(new Intent(SplashActivity.this,
										HomeActivity.class));
								// Finishing removes the splash from the back stack so Back does
								// not return to it.
								finish();
							} else { // 否则，进入登录页面
								try {
									Thread.sleep(sleepTime); // 等待sleeptime时长
								} catch (InterruptedException e) {
								}
								startActivity(new Intent(SplashActivity.this,
										LoginActivity.class));
								finish();
							}
						} else { // 跳转到欢迎页面
							startActivity(new Intent(SplashActivity.this,
									GuideActivity.class));
							finish();
						}
					}
				}).start(); // 开始线程
	}

	private String getVersion() {
		// The resource string is the fallback shown when the package lookup fails.
		String versionName = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = this.getPackageManager(); //获得包管理器
		try {
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName =  packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public boolean doSucess(Object data, String message, String url) {
		resultData = (HashMap<String, Object>) data;
		// The reply is treated as a map. A code of 1 with the classification URL stores the "data"
		// list as top titles; any other integer code shows the server's message; a non-integer or
		// missing code is ignored.
		if (resultData.get("code") instanceof Integer) {
			if ((Integer)resultData.get("code") == 1) {
				if (Constant.CLASSIFICATION_URL.equals(url)) {
					ArrayList<HashMap<String,Object>> topTitleData = (ArrayList<HashMap<String, Object>>) resultData.get("data");
					ProductDataCenter.getInstance().setTopTitleData(topTitleData);
				}
			} else {
				Toast.makeText(SplashActivity.this, resultData.get("message").toString(), Toast.LENGTH_SHORT).show();
			}
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public boolean doFailure(HttpException error, String message, String url) {
		// A failed request is ignored, so the splash proceeds without classification data.
		return false;
	}

}
