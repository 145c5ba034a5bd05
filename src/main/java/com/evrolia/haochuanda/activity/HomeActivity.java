/*
 * Hosts the app's five main screens as tabs of a TabActivity, switched by a RadioGroup. On
 * creation it requests the classification list through RequestCenter with this activity as the
 * callback, which stores the list in ProductDataCenter. It also re-sends the stored login name and
 * password on a worker thread and opens UserInfoActivity when the reply's remark is
 * userInfoImperfect.
 */
package com.evrolia.haochuanda.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.evrolia.haochuanda.Constant;
import com.evrolia.haochuanda.DemoApplication;
import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.activity.circle.ChuandacircleActivity;
import com.evrolia.haochuanda.base.HttpCallBack;
import com.evrolia.haochuanda.base.RequestCenter;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.UserGrade;
import com.evrolia.haochuanda.utils.ProductDataCenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作界面
 */
public class HomeActivity extends TabActivity implements HttpCallBack {
	/**
	 * Each tag serves as both the tab's spec and its indicator, and the radio listener switches
	 * tabs by tag.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_BBS = "BBS_ACTIVITY";
	public static final String TAB_CIRCLE = "CIRCLE_ACTIVITY";
	public static final String TAB_FIND = "FIND_ACTIVITY";
	public static final String TAB_MY = "MY_ACTIVITY";

	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;
	
	public RadioButton btnButton;
	private HashMap<String, Object>  resultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
        initTitle();
		findViewById();
		initView();
		initData();
	}
	/**
	 * 初始化标题数据
	 * 
	 */
	private void initTitle() {
		RequestCenter.getClassification(this);
	}
	public void initData() {
		
		// A JSON error in the reply is logged and the user stays on the tabs.
		final Handler	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					String remark = parseJson((String)msg.obj);
					if("userInfoImperfect".equals(remark)){
						startActivity(new Intent(HomeActivity.this, UserInfoActivity.class));
						Toast.makeText(HomeActivity.this, "请完善信息后继续使用", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				String urlStr = "http://api.example/customerAction!loginNew.action";
				HashMap<String, String> form = new HashMap<String, String>();
				form.put("loginname", DemoApplication.getInstance().getUserName());
				// The password is read from the "PD" preferences under "loginpassword"; a missing
				// entry sends an empty string.
				form.put("password", HomeActivity.this.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("loginpassword", ""));
				handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost(form, urlStr)));
			}
		}.start();
	}
	/**
	 * Throws JSONException when "remark" is absent, which initData catches.
	 */
	public String parseJson(String jsonStr) throws JSONException {
		String remark = new JSONObject(jsonStr).getString("remark");
		return remark;

	}
	/**
	 * Returns 0 when the package lookup fails.
	 */
	private int getVersionCode() {
		int i = 0;
		PackageManager pm = this.getPackageManager();
		PackageInfo packinfo;
		try {
			packinfo = pm.getPackageInfo(getPackageName(), 0);
			i = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	
	/**
	 * Takes no arguments, so it sits beside the inherited findViewById(int) as a separate method.
	 */
	private void findViewById() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.radiogroup);
		btnButton = (RadioButton) HomeActivity.this.findViewById(R.id.radio_bbs);
		
	}

	private void initView() {
		mTabHost = getTabHost();

		Intent i_circle = new Intent(this, ChuandacircleActivity.class);
		Intent i_main = new Intent(this, MainActivity.class);
		Intent i_BBS = new Intent(this, BBSActivity.class);
		Intent i_FIND = new Intent(this, FindActivity.class);
		Intent i_MY = new Intent(this, MyActivity.class);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN).setContent(i_main));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_BBS).setIndicator(TAB_BBS).setContent(i_BBS));			
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CIRCLE).setIndicator(TAB_CIRCLE).setContent(i_circle));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FIND).setIndicator(TAB_FIND).setContent(i_FIND));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(i_MY));
		
		
			
		// FLAG "1" opens the BBS tab and checks its radio button; any other value, or none, opens
		// the main tab.
		if(getIntent().getStringExtra("FLAG")==null)
		{
			mTabHost.setCurrentTabByTag(TAB_MAIN);
		}
		else
		{
			if(getIntent().getExtras().getString("FLAG").equals("1"))
			{
				mTabHost.setCurrentTabByTag(TAB_BBS);
				// Checked before the listener below is attached, so this does not run the
				// listener's checks.
				btnButton.setChecked(true);
			}
			else
			{
				mTabHost.setCurrentTabByTag(TAB_MAIN);
			}
		}
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				switch (checkedId) {
				case R.id.radio_mian:					
					mTabHost.setCurrentTabByTag(TAB_MAIN);
					break;
				case R.id.radio_bbs:
					// For BBS and circle, when UserGrade.isComplete returns true a dialog is shown
					// and the tab is not switched.
					if (UserGrade.isComplete(HomeActivity.this)) {
						UserGrade.createCompleteDialog(HomeActivity.this);
					}else {
						mTabHost.setCurrentTabByTag(TAB_BBS);
					}
					break;
				case R.id.radio_circle:
					if (UserGrade.isComplete(HomeActivity.this)) {
						UserGrade.createCompleteDialog(HomeActivity.this);
					}else {
						mTabHost.setCurrentTabByTag(TAB_CIRCLE);
					}
				break;
				case R.id.radio_find:					
					mTabHost.setCurrentTabByTag(TAB_FIND);
					break;
				case R.id.radio_my:
					mTabHost.setCurrentTabByTag(TAB_MY);
					break;
				default:
					break;
				}
			}
		});
		
	
	}
	
	

	@Override
	public boolean doSucess(Object data, String message,String url) {
		
		// The data is cast to a map. Only an Integer code is handled: 1 stores the classification
		// list when the URL matches, and any other code shows the "message" value.
		resultData = (HashMap<String, Object>) data;
		if(resultData.get("code") instanceof Integer)
		{
			if(((Integer)resultData.get("code"))==1)
			{
				if(Constant.CLASSIFICATION_URL.equals(url))
				{
					ArrayList<HashMap<String, Object>> topTitleData = (ArrayList<HashMap<String, Object>>) resultData.get("data");
					ProductDataCenter.getInstance().setTopTitleData(topTitleData);
				}
			}
			else
			   Toast.makeText(this, resultData.get("message").toString(), Toast.LENGTH_SHORT).show();
		}
		
		// Returns false from both callbacks; failures are ignored.
		return false;
	}
	@Override
	public boolean doFailure(HttpException error, String message, String url) {
		
		return false;
	}

	
}
