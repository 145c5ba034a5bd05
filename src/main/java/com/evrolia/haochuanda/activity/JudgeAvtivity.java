/*
 * Asks the user either to complete their profile or to skip ahead. perfectinformation opens
 * UserInfoActivity with "next" set to true, and skip opens HomeActivity. Both call finish, so Back
 * doesn't return to this screen.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrolia.haochuanda.R;

public class JudgeAvtivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_judge);
	}
	public void perfectinformation(View v){
		Intent intent=new Intent(JudgeAvtivity.this, UserInfoActivity.class);
		intent.putExtra("next", true);
		startActivity(intent);
		finish();
	}
	public void skip(View v){
		Intent intent=new Intent(JudgeAvtivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
