package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrolia.haochuanda.activity.GuideActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.JudgeAvtivity;
import com.evrolia.haochuanda.activity.LoginActivity;
import com.evrolia.haochuanda.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppHost {

	@Test
	public void firstStartShowsTheGuideOnceThenLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		GuideActivity guide = follow(GuideActivity.class);
		guide.enter(null);
		follow(LoginActivity.class);
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
	}

	@Test
	public void firstLoginGoesToJudgeAndLaterStartsGoHome() {
		member("13800000001", "secret");
		login("13800000001", "secret");
		follow(JudgeAvtivity.class);
		assertEquals(1, ((Number) stubserver.Store.userByLoginname("13800000001").get("logonCount")).intValue());
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		getSharedPrefsGD();
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(HomeActivity.class);
	}

	private static void getSharedPrefsGD() {
		DemoApplication.getInstance().getSharedPreferences("GD", 0).edit().putBoolean("isFirstIn", false).commit();
	}
}
