package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.DetailWebActivity;
import com.evrolia.haochuanda.activity.FindActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.LocalSchoolmatenActivity;
import com.evrolia.haochuanda.activity.MagazineActivity;
import com.evrolia.haochuanda.activity.PersonalDetailsActivity;
import com.evrolia.haochuanda.activity.StarActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import stubserver.Store;

public class DiscoverTest extends AppHost {

	@Test
	public void starAlumniAndMagazineWithTheirBannersAndArticles() {
		member("13800000155", "secret");
		FindActivity find = findTab("13800000155");
		find.star(null);
		StarActivity star = follow(StarActivity.class);
		ListView stars = star.findViewById(R.id.star_list);
		// the list's header, the banner, 6 stars of channel 2 and the footer
		until("the stars", () -> stars.getAdapter() != null && stars.getAdapter().getCount() == 9);
		assertTrue(rows(stars).contains("某医院院长"));
		assertArticle(banner(star), "某科技公司董事长", "star-01");
		stars.performItemClick(null, 3, 3);
		assertArticle(follow(DetailWebActivity.class), "某医院院长", "star-02");

		find.magazine(null);
		MagazineActivity magazine = follow(MagazineActivity.class);
		ListView magazines = magazine.findViewById(R.id.magazine_list);
		until("the magazines", () -> magazines.getAdapter() != null && magazines.getAdapter().getCount() == 8);
		assertTrue(rows(magazines).contains("《校友通讯》2016年第1期"));
		assertArticle(banner(magazine), "《校友通讯》2015年第1期", "mag-01");
		magazines.performItemClick(null, 3, 3);
		assertArticle(follow(DetailWebActivity.class), "《校友通讯》2015年第2期", "mag-02");
	}

	@Test
	public void schoolmatesByProvinceCityAndNameThenAddAFriend() {
		profile(member("13800000156", "secret"), "张伟", "23", "1");
		profile(member("13800000157", "secret"), "张敏", "23", "2");
		profile(member("13800000158", "secret"), "张静", "1", "3");
		String li = member("13800000159", "secret");
		profile(li, "李强", "23", "1");
		Store.user(li).put("year", "");
		// the user's own province and city (四川, 成都) come first
		profile(member("13800000160", "secret"), "赵六", "23", "1");
		LocalSchoolmatenActivity mates = schoolmates("13800000160");
		ListView list = mates.findViewById(R.id.schoolmate);
		until("the spinners' first refresh", () -> list.getAdapter() != null
				&& text(list.getAdapter().getView(0, null, list)).contains("最近更新"));
		shows(list, "张伟", "李强");
		// scrolled into the view of a row that shows its year, a row with none shows none
		View zhang = list.getAdapter().getView(1, null, list);
		int other = text(zhang).contains("2010年入学") ? 2 : 1;
		zhang = list.getAdapter().getView(3 - other, null, list);
		assertFalse(text(list.getAdapter().getView(other, zhang, list)).contains("年入学"));
		// everybody else in 全部, which has no city but 全部
		Spinner province = mates.findViewById(R.id.province);
		province.setSelection(0);
		shows(list, "张伟", "张敏", "张静", "李强");
		// typed, then searched: each once
		type(mates, R.id.username, "张");
		mates.findViewById(R.id.serach).performClick();
		run(2500);
		shows(list, "张伟", "张敏", "张静");
		// the user's own province comes back with the user's own city; another starts at its 全部
		province.setSelection(1);
		shows(list, "张静");
		province.setSelection(23);
		shows(list, "张伟");

		list.performItemClick(null, 1, 1);
		PersonalDetailsActivity person = follow(PersonalDetailsActivity.class);
		TextView add = person.findViewById(R.id.add_friends);
		until("the profile", () -> text(person).contains("张伟 | 单位 | 张伟的公司 | 学院 | 张伟的学院 | 入学年份 | 2010"));
		add.performClick();
		assertEquals("已添加，正在等待对方验证", add.getText().toString());
	}

	@Test
	public void noMatchingSchoolmateAndAFriendsProfile() {
		String friend = member("13800000161", "secret");
		profile(friend, "王芳", "23", "1");
		Store.befriend(member("13800000162", "secret"), friend);
		LocalSchoolmatenActivity mates = schoolmates("13800000162");
		ListView list = mates.findViewById(R.id.schoolmate);
		until("the schoolmate", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& text(list.getAdapter().getView(0, null, list)).contains("最近更新"));
		type(mates, R.id.username, "赵");
		shows(list);
		type(mates, R.id.username, "王");
		shows(list, "王芳");
		list.performItemClick(null, 1, 1);
		PersonalDetailsActivity person = follow(PersonalDetailsActivity.class);
		until("the profile", () -> text(person).contains("王芳"));
		assertEquals("已经是好友", ((TextView) person.findViewById(R.id.add_friends)).getText().toString());
	}

	@After
	public void spinnersBack() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in for the first time, skips the profile and opens the find tab. */
	private static FindActivity findTab(String loginname) {
		HomeActivity home = firstLogin(loginname).get();
		home.findViewById(R.id.radio_find).performClick();
		return (FindActivity) home.getLocalActivityManager().getActivity(HomeActivity.TAB_FIND);
	}

	/**
	 * Opens the schoolmates. Their spinners are used as on a device: Robolectric's own spinner would call the
	 * selection listener at once and again on layout, so each choice would refresh the list twice at a time.
	 */
	private static LocalSchoolmatenActivity schoolmates(String loginname) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		findTab(loginname).schoolmate(null);
		return follow(LocalSchoolmatenActivity.class);
	}

	/** Saves a profile with the call UserInfoActivity makes. */
	private static void profile(String customerID, String name, String province, String city) {
		form("http://app-server.example/customerAction!updateInfo.action", "customerID", customerID, "customerName", name,
				"college", name + "的学院", "major", name + "的专业", "year", "2010", "company", name + "的公司",
				"province", province, "city", city);
	}

	/** Waits for the list to show just these people, all of them (no "查看更多"). */
	private static void shows(ListView list, String... names) {
		until(String.join(", ", names), () -> list.getAdapter().getCount() == names.length + 2
				&& Arrays.stream(names).allMatch(name -> rows(list).contains(name + " | " + name + "的学院")));
		if (names.length == 0) {
			// emptied by the refresh: give the answer time to come in
			run(2000);
			assertEquals(2, list.getAdapter().getCount());
		}
		String rows = rows(list);
		assertFalse(rows, rows.contains("查看更多"));
	}

	/** Taps the banner's picture: the screen it opens. */
	private static DetailWebActivity banner(Activity screen) {
		ViewGroup banner = screen.findViewById(R.id.info_banner);
		until("the banner's picture", () -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		return follow(DetailWebActivity.class);
	}

	private static void assertArticle(DetailWebActivity page, String title, String contentId) {
		assertTrue(text(page).contains(title));
		WebView web = page.findViewById(R.id.detail_web);
		assertEquals("http://app-server.example/cms/" + contentId + ".html", shadowOf(web).getLastLoadedUrl());
	}

	/** All the rows of a list as they show when scrolled to. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(text(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
