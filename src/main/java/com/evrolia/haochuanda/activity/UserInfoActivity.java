/*
 * Lets the user edit a profile (name, college, major, year, company, province and city), prefilled
 * from the private "PD" preferences and saved to the server as a form POST. onCreate fills the
 * fields and the province spinner, and the province listener rebuilds the city spinner for each
 * province picked. save checks the name, copies every input into dataMap and posts it on a
 * background thread. The Boolean result goes to a Handler on the calling thread, which only on
 * success writes the same keys back to preferences, refreshes the identity status and closes the
 * screen. The preference keys read in onCreate are the ones written back on success, so renaming
 * one means changing both places.
 */
package com.evrolia.haochuanda.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.utility.HttpUtil;
import com.evrolia.haochuanda.utility.UserGrade;
import com.evrolia.haochuanda.utils.GetCitysAndProvince;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人信息
 */
public class UserInfoActivity extends Activity {
	private EditText name, college, major, year, company;
	private Spinner province, city;
	/**
	 * Resource ids of one city string-array per province, indexed by the province spinner
	 * position, so its order must follow the province_item array.
	 */
	private int[] citys;
	private SharedPreferences sp;
	/**
	 * Reused across saves: each save overwrites every key before posting, and the Handler reads
	 * the same map once the request has finished.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		sp = getSharedPreferences("PD", MODE_PRIVATE);
		name = (EditText) findViewById(R.id.user_info_name);
		college = (EditText) findViewById(R.id.user_info_college);
		major = (EditText) findViewById(R.id.user_info_major);
		year = (EditText) findViewById(R.id.user_info_year);
		company = (EditText) findViewById(R.id.user_info_company);
		province = (Spinner) findViewById(R.id.user_info_province);
		city = (Spinner) findViewById(R.id.user_info_city);
		name.setText(sp.getString("customerName", ""));
		college.setText(sp.getString("college", ""));
		major.setText(sp.getString("major", ""));
		year.setText(sp.getString("year", ""));
		company.setText(sp.getString("company", ""));

		// The city spinner gets an adapter only in the province listener below, so it has no items
		// until the province spinner reports a selection.
		citys = GetCitysAndProvince.instanse().getCity();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(adapter);
		// Restores the saved province index, or 0 (the first province) when nothing was saved yet.
		province.setSelection(sp.getInt("province", 0));
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking province position 3 loads the string-array whose id is citys[3]; a new
				// adapter replaces the old one, so the city choice starts over for each province.
				ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(UserInfoActivity.this,
						citys[position], android.R.layout.simple_spinner_item);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The saved city index belongs to the saved province, so it is restored only when
				// that province is the one selected.
				city.setAdapter(cityAdapter);
				// 仍是已保存的省份时选中已保存的城市
				if (position == sp.getInt("province", 0)) {
					city.setSelection(sp.getInt("city", 0));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 保存
	 */
	public void save(View v) {
		// Only the name is required; trim makes a name of spaces count as empty, and the other
		// fields may be blank.
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The customer id comes from preferences, not from the form, and is sent as an empty
		// string if it was never stored.
		dataMap.put("customerID", sp.getString("customerID", ""));
		dataMap.put("customerName", name.getText().toString().trim());
		dataMap.put("college", college.getText().toString().trim());
		dataMap.put("major", major.getText().toString().trim());
		dataMap.put("year", year.getText().toString().trim());
		dataMap.put("company", company.getText().toString().trim());
		// Province and city are sent as spinner positions, not names: the third province is sent
		// as "2", and the handler parses these back to ints for preferences.
		dataMap.put("province", String.valueOf(province.getSelectedItemPosition()));
		dataMap.put("city", String.valueOf(city.getSelectedItemPosition()));

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is the Boolean from submitDataByDoPost, which is true only for an HTTP
				// 200 response.
				if ((Boolean) msg.obj) {
					// Preferences are updated only after the server accepted the data, so a failed
					// save leaves the stored profile as it was.
					sp.edit().putString("customerName", dataMap.get("customerName"))
							.putString("college", dataMap.get("college"))
							.putString("major", dataMap.get("major"))
							.putString("year", dataMap.get("year"))
							.putString("company", dataMap.get("company"))
							.putInt("province", Integer.parseInt(dataMap.get("province")))
							.putInt("city", Integer.parseInt(dataMap.get("city"))).commit();
					// 重新取认证状态
					UserGrade.getCustIdentity(dataMap.get("customerID"), UserInfoActivity.this);
					Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					// With the "next" extra set to true, this screen is a step before
					// HomeActivity, so that screen opens before this one closes.
					if (getIntent().getBooleanExtra("next", false)) {
						startActivity(new Intent(UserInfoActivity.this, HomeActivity.class));
					}
					finish();
				} else {
					Toast.makeText(UserInfoActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The blocking POST runs off the calling thread; its result travels back as message obj
		// (what 0) so the preferences and the Toasts are handled in handleMessage.
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.submitDataByDoPost(dataMap, "http://app-server.example/customerAction!updateInfo.action")));
			}
		}.start();
	}

	public void back(View view) {
		finish();
	}
}
