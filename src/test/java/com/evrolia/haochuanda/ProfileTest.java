/*
 * Robolectric tests of profile completion on first login, identity certification, and changing the
 * bound mail and phone. Each test makes a member in Store, drives the app's screens, then checks
 * both Store's user record and the PD shared preferences the app writes. Dialog steps use
 * ShadowDialog's latest dialog. tap asserts a button is shown before clicking it, so each step
 * that reveals the next part of a dialog is checked as it goes.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.AccountsActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.IdentityActivity;
import com.evrolia.haochuanda.activity.JudgeAvtivity;
import com.evrolia.haochuanda.activity.LoginActivity;
import com.evrolia.haochuanda.activity.MyActivity;
import com.evrolia.haochuanda.activity.UserInfoActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class ProfileTest extends AppHost {

	@Test
	public void firstLoginCompletesTheProfileThenGoesHome() {
		// The returned ID is the key for Store.user lookups below.
		String id = member("13800000011", "secret");
		login("13800000011", "secret");
		JudgeAvtivity judge = follow(JudgeAvtivity.class);
		// Choosing to complete the profile leads to UserInfoActivity rather than straight home.
		judge.perfectinformation(null);
		UserInfoActivity info = follow(UserInfoActivity.class);
		// Saving with an empty form is refused on the name first.
		info.save(null);
		assertEquals("姓名不能为空", toast());
		type(info, R.id.user_info_name, "张三");
		type(info, R.id.user_info_college, "计算机学院");
		type(info, R.id.user_info_year, "2010");
		Spinner province = info.findViewById(R.id.user_info_province);
		Spinner city = info.findViewById(R.id.user_info_city);
		province.setSelection(10);
		// The city spinner is refilled after a province is chosen, so it is checked before city 2
		// is selected.
		until("the cities of 江苏", () -> city.getAdapter().getCount() > 1);
		city.setSelection(2);
		until("无锡 chosen", () -> city.getSelectedItemPosition() == 2);
		info.save(null);
		follow(HomeActivity.class);
		assertEquals("保存成功", toast());
		Map<String, Object> u = Store.user(id);
		// Province and city are stored as the spinner indices 10 and 2, and the saved profile
		// carries custIdentity "01".
		assertEquals("张三|计算机学院|2010|10|2|01", u.get("customerName") + "|" + u.get("college") + "|" + u.get("year") + "|"
				+ u.get("province") + "|" + u.get("city") + "|" + u.get("custIdentity"));
		SharedPreferences pd = prefs();
		// The same indices are kept in PD as ints, alongside the name.
		assertEquals("张三|10|2", pd.getString("customerName", "") + "|" + pd.getInt("province", -1) + "|" + pd.getInt("city", -1));
	}

	@Test
	public void certificationNeedsAllFieldsAndACompleteProfile() {
		String id = member("13800000012", "secret");
		MyActivity my = myTab("13800000012");
		my.identity(null);
		IdentityActivity apply = follow(IdentityActivity.class);
		// Each submit reports the first empty field in order: name, ID card number, then phone.
		apply.submit(null);
		assertEquals("姓名不能为空", toast());
		type(apply, R.id.identity_name, "张三");
		apply.submit(null);
		assertEquals("身份证号不能为空", toast());
		type(apply, R.id.identity_sfz, "110101199001011234");
		apply.submit(null);
		assertEquals("手机号不能为空", toast());
		type(apply, R.id.identity_phone, "13800000012");
		apply.submit(null);
		// With all fields filled but the profile lacking a name, the server refuses and
		// custIdentity stays "00".
		until("the refusal while the profile is incomplete", () -> "提交失败，请稍后再试".equals(toast()));
		assertEquals("00", Store.user(id).get("custIdentity"));

		my.userinfo(null);
		UserInfoActivity info = follow(UserInfoActivity.class);
		type(info, R.id.user_info_name, "张三");
		info.save(null);
		until("the profile saved", () -> "保存成功".equals(toast()));
		// The same application screen is submitted again after the profile has been saved.
		apply.submit(null);
		until("the application", () -> "申请已提交，请等待管理员审核".equals(toast()));
		// "02" is the state after the application is accepted for review, and the ID card number
		// is stored with it.
		assertEquals("02", Store.user(id).get("custIdentity"));
		assertEquals("110101199001011234", Store.user(id).get("customerSFZ"));
		until("the new state in prefs", () -> "02".equals(prefs().getString("custIdentity", "")));
	}

	@Test
	public void boundMailChangesAfterThePasswordAndBoundPhoneWithACode() {
		String id = member("13800000013", "secret");
		MyActivity my = myTab("13800000013");
		my.email(null);
		AccountsActivity mail = follow(AccountsActivity.class);
		assertTrue(text(mail).contains("已绑定邮箱 | 13800000013@mail.example"));
		Dialog d = open(mail);
		set(d, R.id.account_new_phone, "new@mail.test");
		// Next reveals the password step; tap asserts the save button is shown.
		tap(d, R.id.account_next);
		set(d, R.id.account_three_password, "wrong");
		tap(d, R.id.account_emali_save);
		// With a wrong password nothing is sent, and the mail changes only on the retry.
		assertEquals("请输入正确的密码", toast());
		set(d, R.id.account_three_password, "secret");
		tap(d, R.id.account_emali_save);
		until("the new mail", () -> "修改成功".equals(toast()));
		assertEquals("new@mail.test", Store.user(id).get("email"));
		assertEquals("new@mail.test", prefs().getString("email", ""));

		my.phone(null);
		AccountsActivity phone = follow(AccountsActivity.class);
		assertTrue(text(phone).contains("已绑定手机 | 13800000013"));
		d = open(phone);
		set(d, R.id.account_new_phone, "17900000013");
		tap(d, R.id.account_next);
		// lastCode stays null until the app has asked Store for a code to this number.
		until("the code", () -> Store.lastCode("17900000013") != null);
		set(d, R.id.account_verificationcode_edit, "000000");
		tap(d, R.id.account_save);
		// A code other than the one Store issued is refused.
		assertEquals("请输入正确的验证码", toast());
		set(d, R.id.account_verificationcode_edit, Store.lastCode("17900000013"));
		tap(d, R.id.account_save);
		// A changed phone logs the member out to LoginActivity and finishes the "my" tab.
		follow(LoginActivity.class);
		assertEquals("修改成功，请重新登录。", toast());
		assertTrue(my.isFinishing());
		login("13800000013", "secret");
		// The old login name no longer works; the new phone number logs in with the same password.
		until("the old name refused", () -> "用户名或密码错误".equals(toast()));
		login("17900000013", "secret");
		follow(HomeActivity.class);
	}

	/** Logs in for the first time, skips the profile and opens HomeActivity's "my" tab. */
	private static MyActivity myTab(String loginname) {
		HomeActivity home = firstLogin(loginname).get();
		home.findViewById(R.id.radio_my).performClick();
		// After the radio click, the current activity is the "my" tab.
		return (MyActivity) home.getCurrentActivity();
	}

	/** Taps the bound account row and returns the dialog it shows. */
	private static Dialog open(AccountsActivity accounts) {
		accounts.findViewById(R.id.accounts_content).performClick();
		// The dialog is the latest one Robolectric saw, the one this tap opened.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the dialog, which must be showing. */
	private static void tap(Dialog d, int id) {
		// isShown is false unless the view and its parents are visible and attached, so hidden
		// dialog steps fail here.
		assertTrue(d.findViewById(id).isShown());
		d.findViewById(id).performClick();
	}

	private static void set(Dialog d, int id, String value) {
		((TextView) d.findViewById(id)).setText(value);
	}

	private static SharedPreferences prefs() {
		// PD is the preferences file where the app keeps the logged-in member's profile fields.
		return DemoApplication.getInstance().getSharedPreferences("PD", Context.MODE_PRIVATE);
	}
}
