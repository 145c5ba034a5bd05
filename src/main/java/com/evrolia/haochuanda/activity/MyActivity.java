/*
 * Hosts one of three fragments in my_container, switched by issue, reply and participation, and
 * starts on the first. Other buttons open account and profile screens, passing the login name or
 * email from the "PD" preferences where needed. A static field exposes the most recently created
 * instance.
 */
package com.evrolia.haochuanda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.fragment.OneFragment;
import com.evrolia.haochuanda.fragment.ThreeFragment;
import com.evrolia.haochuanda.fragment.TwoFragmnet;

/**
 * 我的：个人动态和账号入口
 */
public class MyActivity extends FragmentActivity {
	/**
	 * Overwritten by each onCreate and not cleared in this class.
	 */
	public static MyActivity instance;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		instance = this;
		sp = getSharedPreferences("PD", MODE_PRIVATE);
		show(new OneFragment());
	}

	/**
	 * The name is reread on every resume, so a change saved on another screen shows when the user
	 * comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.my_name)).setText(sp.getString("customerName", ""));
	}

	private void show(Fragment fragment) {
		// replace removes whatever fragment is in the container, and each tab click creates a new
		// fragment, so switching tabs does not keep fragment state.
		getSupportFragmentManager().beginTransaction().replace(R.id.my_container, fragment).commit();
	}

	public void issue(View v) {
		show(new OneFragment());
	}

	public void reply(View v) {
		show(new TwoFragmnet());
	}

	public void participation(View v) {
		show(new ThreeFragment());
	}

	public void details(View v) {
		Intent intent = new Intent(this, PersonalDetailsActivity.class);
		intent.putExtra("loginName", sp.getString("loginname", ""));
		startActivity(intent);
	}

	public void userinfo(View v) {
		startActivity(new Intent(this, UserInfoActivity.class));
	}

	public void identity(View v) {
		startActivity(new Intent(this, IdentityActivity.class));
	}

	public void phone(View v) {
		// AccountsActivity serves both phone and email, chosen by the accounts extra; the phone
		// entry shows the login name.
		Intent intent = new Intent(this, AccountsActivity.class);
		intent.putExtra("accounts", "phone");
		intent.putExtra("details", sp.getString("loginname", ""));
		startActivity(intent);
	}

	public void email(View v) {
		Intent intent = new Intent(this, AccountsActivity.class);
		intent.putExtra("accounts", "email");
		intent.putExtra("details", sp.getString("email", ""));
		startActivity(intent);
	}

	public void contacts(View v) {
		startActivity(new Intent(this, ContactsActivity.class));
	}

	public void particulars(View v) {
		startActivity(new Intent(this, ParticularsActivity.class));
	}
}
