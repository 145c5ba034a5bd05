package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.JudgeAvtivity;
import com.evrolia.haochuanda.activity.LoginActivity;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.Store;

/** Runs the app as a device would: the backend replacement answers, the main looper runs, started activities come up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	@BeforeClass
	public static void startServer() {
		Backend.start();
	}

	@Before
	public void seedServer() {
		Backend.reset();
	}

	/** Lets answers still on their way reach the screens of this test, not the next one. */
	@After
	public void quiet() {
		run(300);
	}

	/** Runs the main looper (and so the answers the server sends back) until the condition holds; fails after 15 s. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step();
		}
	}

	/** Runs the main looper for a while of real time. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of the given type and brings it up as Android would. */
	public static <T extends Activity> T follow(Class<T> type) {
		return launch(type).get();
	}

	/** Like follow(), keeping the controller so that the screen can be covered and come back. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
		Intent[] started = new Intent[1];
		until("the start of " + type.getSimpleName(), () -> {
			Intent i = nextStarted();
			while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
				i = nextStarted();
			}
			started[0] = i;
			return i != null;
		});
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the text a screen shows. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Registers a user with the server as RegisterActivity does (code sent, then reg); returns the customerID. */
	public static String member(String loginname, String password) {
		assertEquals("{\"success\":\"true\",\"msg\":\"验证码已发送\"}", HttpUtil.queryStringForPost(
				"http://forum.example/customerAction!sendVerify_reg.action?loginname=" + loginname + "&verifyCode=1234"));
		HttpUtil.queryStringForPost("http://forum.example/customerAction!reg.action?loginname=" + loginname + "&password="
				+ password + "&email=" + loginname + "%40mail.example");
		return (String) Store.userByLoginname(loginname).get("customerID");
	}

	/** A member with the profile completed (the call UserInfoActivity makes); returns the customerID. */
	public static String profile(String loginname, String name) {
		String id = member(loginname, "secret");
		form("http://app-server.example/customerAction!updateInfo.action", "customerID", id, "customerName", name);
		return id;
	}

	/** Sends a form as HttpUtil.submitDataByDoPost does for the app; the server must accept it. */
	public static void form(String url, String... pairs) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		assertTrue(url, HttpUtil.submitDataByDoPost(form, url));
	}

	/** Logs in for the first time, skips the profile on JudgeAvtivity and brings up HomeActivity. */
	public static ActivityController<HomeActivity> firstLogin(String loginname) {
		login(loginname, "secret");
		follow(JudgeAvtivity.class).skip(null);
		return launch(HomeActivity.class);
	}

	/** Logs in on LoginActivity's own screen. */
	public static LoginActivity login(String loginname, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, loginname);
		type(login, R.id.password, password);
		login.login(null);
		return login;
	}

	public static void type(Activity a, int id, String value) {
		TextView v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.setText(value);
	}
}
