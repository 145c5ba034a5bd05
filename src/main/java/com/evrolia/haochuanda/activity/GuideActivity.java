/*
 * Shows the guide screen. The enter button stores isFirstIn as false in the "GD" preferences,
 * opens the login screen and finishes this one, so back does not return to it.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrolia.haochuanda.R;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
	}

	/**
	 * 进入应用：以后启动不再显示引导页
	 */
	public void enter(View v) {
		getSharedPreferences("GD", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
