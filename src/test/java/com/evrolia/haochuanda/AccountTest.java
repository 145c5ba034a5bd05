/*
 * Drives the account screens against the server that Backend runs: the splash start, first login,
 * refused logins, registration and password reset. Each test seeds members through member() or
 * Store, types into the real views and follows each activity the app starts. Toasts the app shows
 * synchronously are asserted at once, while answers from the server are awaited with until().
 * Codes are read back with Store.lastCode and compared with the value held before a send, so a
 * code left from an earlier send never counts as the new one.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RadioButton;

import com.evrolia.haochuanda.activity.ConfirmpasswordActivity;
import com.evrolia.haochuanda.activity.ForgetpasswordActivity;
import com.evrolia.haochuanda.activity.GuideActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.JudgeAvtivity;
import com.evrolia.haochuanda.activity.LoginActivity;
import com.evrolia.haochuanda.activity.RegisterActivity;
import com.evrolia.haochuanda.activity.SplashActivity;
import com.evrolia.haochuanda.activity.UserInfoActivity;

import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class AccountTest extends AppHost {

	/**
	 * The first SplashActivity start goes through GuideActivity; after enter(), a second start
	 * goes straight to LoginActivity, so the guide shows only once.
	 */
	@Test
	public void firstStartShowsTheGuideOnceThenLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		GuideActivity guide = follow(GuideActivity.class);
		assertTrue(text(guide).contains("立即体验"));
		guide.enter(null);
		follow(LoginActivity.class);
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
	}

	@Test
	public void firstLoginOffersTheProfileSkipGoesHomeAndLaterStartsGoHome() {
		String id = member("13800000001", "secret");
		// The member's province is blanked on the server before login; the test then expects 0 to
		// be stored under province in PD.
		Store.user(id).put("province", "");
		login("13800000001", "secret");
		JudgeAvtivity judge = follow(JudgeAvtivity.class);
		assertEquals("请完善信息后继续使用", toast());
		assertEquals(id, prefs("PD").getString("customerID", null));
		assertEquals(0, prefs("PD").getInt("province", -1));
		// The local userDb must hold a UserInfo row whose cust_userId is the member's id;
		// try-with-resources closes the cursor.
		try (Cursor row = judge.openOrCreateDatabase("userDb", 0, null).rawQuery("SELECT cust_userId FROM UserInfo", null)) {
			assertTrue(row.moveToFirst());
			assertEquals(id, row.getString(0));
		}
		judge.skip(null);
		follow(HomeActivity.class);
		// With isFirstIn set false in GD, a new start is expected to reach HomeActivity for this
		// logged-in member, and a freshly set up LoginActivity finishes itself at once.
		prefs("GD").edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(HomeActivity.class);
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	/**
	 * Blank fields are refused on the spot, so their toasts are read without waiting; the wrong
	 * password needs the server's answer, hence until().
	 */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		member("13800000002", "secret");
		login("", "secret");
		assertEquals("用户名不能为空", toast());
		login("13800000002", "");
		assertEquals("密码不能为空", toast());
		LoginActivity login = login("13800000002", "wrong");
		until("the server's refusal", () -> "用户名或密码错误".equals(toast()));
		// A refused login leaves the screen open and DemoHXSDKHelper not logged in.
		assertFalse(login.isFinishing());
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void registerNeedsTheRightPhoneCodeAndAFreeNumber() {
		member("13800000003", "secret");
		// An already registered number still gets a code typed in, but the server refuses the
		// registration.
		RegisterActivity taken = registerScreen("13800000003");
		taken.register(null);
		until("the server's refusal", () -> "该手机号已注册".equals(toast()));
		RegisterActivity reg = registerScreen("13800000004");
		// The real code is kept so it can be typed back after 000000 has been refused.
		String code = Store.lastCode("13800000004");
		type(reg, R.id.reg_verificationcode, "000000");
		reg.register(null);
		// This toast is read at once, with no wait, so the code is checked in the app before
		// anything is sent.
		assertEquals("验证码错误", toast());
		type(reg, R.id.reg_verificationcode, code);
		reg.register(null);
		// Success returns to LoginActivity with the new number shown, and the server holds the
		// password pw that registerScreen typed.
		LoginActivity login = follow(LoginActivity.class);
		assertEquals("注册成功", toast());
		assertTrue(text(login).contains("13800000004"));
		assertEquals("pw", Store.userByLoginname("13800000004").get("password"));
	}

	@Test
	public void forgottenPasswordIsResetWithAPhoneOrMailCode() {
		// The member is given a mail address so that the mail route can be chosen.
		Store.user(member("17800000005", "old")).put("email", "li@mail.example");
		ForgetpasswordActivity byMail = forgetScreen("17800000005");
		((RadioButton) byMail.findViewById(R.id.forget_retrieve_email)).performClick();
		byMail.findViewById(R.id.for_getverificationcode).performClick();
		// The toast names a masked mailbox, and the code is read from Store under the mail address
		// rather than the phone number.
		until("the code by mail", () -> "验证码已发送到li******@mail.example邮箱".equals(toast()));
		type(byMail, R.id.for_verificationcode, Store.lastCode("li@mail.example"));
		byMail.nextstep(null);
		follow(ConfirmpasswordActivity.class);

		// A second reset, this time by phone, starts from a fresh forget screen.
		ForgetpasswordActivity byPhone = forgetScreen("17800000005");
		String before = Store.lastCode("17800000005");
		byPhone.findViewById(R.id.for_getverificationcode).performClick();
		until("the code by phone", () -> !Objects.equals(before, Store.lastCode("17800000005")));
		// The phone code changes in Store but must never appear in a toast.
		assertFalse(ShadowToast.showedToast(Store.lastCode("17800000005")));
		type(byPhone, R.id.for_verificationcode, "000000");
		byPhone.nextstep(null);
		assertEquals("验证码错误", toast());
		type(byPhone, R.id.for_verificationcode, Store.lastCode("17800000005"));
		byPhone.nextstep(null);
		ConfirmpasswordActivity confirm = follow(ConfirmpasswordActivity.class);
		// Mismatched passwords are refused at once; matching ones go to the server and its answer
		// is awaited.
		type(confirm, R.id.con_password, "n&w");
		type(confirm, R.id.con_confirm_password, "neu");
		confirm.complete(null);
		assertEquals("两次密码不一致", toast());
		type(confirm, R.id.con_confirm_password, "n&w");
		confirm.complete(null);
		until("the reset", () -> "密码修改成功".equals(toast()));
		// After the reset the old password is refused and the new one, n&w, logs in.
		login("17800000005", "old");
		until("the old password refused", () -> "用户名或密码错误".equals(toast()));
		login("17800000005", "n&w");
		follow(JudgeAvtivity.class).skip(null);
		// Once home comes up, it is expected to start UserInfoActivity for this member.
		launch(HomeActivity.class);
		follow(UserInfoActivity.class);
	}

	/** RegisterActivity as LoginActivity opens it, filled in, with the code the server sent to the phone typed. */
	private static RegisterActivity registerScreen(String phone) {
		Robolectric.buildActivity(LoginActivity.class).setup().get().register(null);
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.reg_username, phone);
		type(reg, R.id.reg_email, "a@mail.test");
		type(reg, R.id.reg_password, "pw");
		// The code held before the send is kept so the wait ends only when a new code is stored.
		String before = Store.lastCode(phone);
		reg.findViewById(R.id.getverificationcode).performClick();
		until("the code", () -> !Objects.equals(before, Store.lastCode(phone)));
		type(reg, R.id.reg_verificationcode, Store.lastCode(phone));
		return reg;
	}

	/**
	 * Opens ForgetpasswordActivity the way LoginActivity's forgetpassword does and types the phone
	 * number, leaving the route and the code to the test.
	 */
	private static ForgetpasswordActivity forgetScreen(String phone) {
		Robolectric.buildActivity(LoginActivity.class).setup().get().forgetpassword(null);
		ForgetpasswordActivity f = follow(ForgetpasswordActivity.class);
		type(f, R.id.for_username, phone);
		return f;
	}

	/**
	 * Reads one of the app's private preference files by name, such as PD or GD.
	 */
	private static SharedPreferences prefs(String name) {
		return DemoApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
