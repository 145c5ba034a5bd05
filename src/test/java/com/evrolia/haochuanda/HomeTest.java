/*
 * Checks the home screen, its tabs and what happens at start: a member who skips the profile can
 * open the main, find and my tabs, while the circle and forum tabs raise a dialog that asks for
 * the profile, and that dialog leads to UserInfoActivity. Once the saved profile sets custIdentity
 * to 01, those tabs open their own screens. The remaining tests go from the splash through the
 * guide and login to home, where the version answer seeded in Store decides whether a new version
 * is offered. Accepting the offer downloads the apk and starts an installer intent, or closes its
 * progress dialog when the download fails.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.evrolia.haochuanda.activity.BBSActivity;
import com.evrolia.haochuanda.activity.FindActivity;
import com.evrolia.haochuanda.activity.GuideActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.JudgeAvtivity;
import com.evrolia.haochuanda.activity.LoginActivity;
import com.evrolia.haochuanda.activity.MainActivity;
import com.evrolia.haochuanda.activity.MyActivity;
import com.evrolia.haochuanda.activity.SplashActivity;
import com.evrolia.haochuanda.activity.UserInfoActivity;
import com.evrolia.haochuanda.activity.circle.ChuandacircleActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class HomeTest extends AppHost {

	/** A new member logs in for the first time, skips the profile and reaches the home screen. */
	static HomeActivity home(String loginname) {
		member(loginname, "secret");
		return firstLogin(loginname).get();
	}

	/** Taps a tab button; returns the activity the tab shows, checking that it runs inside the home screen. */
	private static Activity tab(HomeActivity home, int radio) {
		home.findViewById(radio).performClick();
		Activity shown = home.getLocalActivityManager().getCurrentActivity();
		assertSame(home, shown.getParent());
		return shown;
	}

	/**
	 * Returns the latest alert dialog after checking that it is showing and asks for the profile.
	 */
	private static AlertDialog gate() {
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gate.isShowing());
		assertEquals("您尚未完善信息(若已完善信息，请等待管理员审核)，请完善信息后继续浏览", shadowOf(gate).getMessage().toString());
		return gate;
	}

	@Test
	public void tabsOpenTheirScreensAndForumAndCirclesWaitForTheProfile() {
		HomeActivity home = home("13800000011");
		// Skipping the profile at first login sends the member straight to the profile screen,
		// with a toast.
		follow(UserInfoActivity.class);
		assertEquals("请完善信息后继续使用", toast());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
		assertTrue(tab(home, R.id.radio_find) instanceof FindActivity);
		assertTrue(tab(home, R.id.radio_my) instanceof MyActivity);
		// Without a profile the circle tab shows the gate and leaves the my tab in front.
		assertTrue(tab(home, R.id.radio_circle) instanceof MyActivity);
		gate().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(tab(home, R.id.radio_bbs) instanceof MyActivity);
		// The gate's negative button only closes it and starts nothing.
		assertNull(nextStarted());
		gate().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserInfoActivity info = follow(UserInfoActivity.class);
		type(info, R.id.user_info_name, "张三");
		info.save(null);
		// Saving the profile sets custIdentity to 01, which opens the forum and circle tabs below.
		until("the saved profile", () -> "01".equals(home.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("custIdentity", "")));
		assertTrue(tab(home, R.id.radio_mian) instanceof MainActivity);
		assertTrue(tab(home, R.id.radio_bbs) instanceof BBSActivity);
		Activity circles = tab(home, R.id.radio_circle);
		assertTrue(circles instanceof ChuandacircleActivity);
		until("my circles", () -> ((ListView) circles.findViewById(R.id.mycircle_listView)).getAdapter() != null);
	}

	/** Splash -> guide -> login -> skip the profile -> home, as a first start goes. */
	private static HomeActivity homeFromSplash(String loginname) {
		member(loginname, "secret");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash's version check is answered once the "updata" key appears in the "VD"
		// preferences.
		until("the version answer", () -> DemoApplication.getInstance().getSharedPreferences("VD", Context.MODE_PRIVATE).contains("updata"));
		follow(GuideActivity.class).enter(null);
		LoginActivity login = follow(LoginActivity.class);
		type(login, R.id.username, loginname);
		type(login, R.id.password, "secret");
		login.login(null);
		follow(JudgeAvtivity.class).skip(null);
		HomeActivity home = follow(HomeActivity.class);
		// Home is ready once its first tab's news list has an adapter.
		until("the news", () -> ((ListView) home.getCurrentActivity().findViewById(R.id.info_list)).getAdapter() != null);
		return home;
	}

	/** The shown "new version" dialog, or null. */
	private static AlertDialog offer() {
		return shown("发现新版本");
	}

	/** The dialog with this title that was shown, or null. */
	private static AlertDialog shown(String title) {
		// Searches every dialog shown so far; String.valueOf turns a missing title into "null", so
		// the lookup cannot throw on it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// A seeded versionCode of 2 counts as newer; the last test keeps the seed as it is and
		// gets no offer.
		Store.seed().getJSONObject("version").put("versionCode", 2).put("upcomment", "2.0版本：新增校友圈。");
		homeFromSplash("13800000012");
		AlertDialog offer = offer();
		assertNotNull("no update offered", offer);
		assertEquals("2.0版本：新增校友圈。", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The one-slot array lets the waiting lambda keep the intent it took.
		until("the installer", () -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		File apk = new File(Environment.getExternalStorageDirectory(), "haochuanda.apk");
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must have content.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aFailedDownloadClosesItsProgress() throws Exception {
		// Port 1 makes the download's connection fail.
		Store.seed().getJSONObject("version").put("versionCode", 2).put("updownloadurl", "http://server.example:1/haochuanda.apk");
		homeFromSplash("13800000014");
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog must have been shown, then closed after the failure.
		until("the download's progress to close", () -> shown("正在下载...") != null && !shown("正在下载...").isShowing());
	}

	@Test
	public void theCurrentVersionIsNotOffered() {
		homeFromSplash("13800000013");
		assertNull(offer());
	}
}
