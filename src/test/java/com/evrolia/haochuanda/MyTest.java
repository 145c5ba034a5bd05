/*
 * End-to-end Robolectric tests of the "my" tab's three feeds, the commonweal list with its detail
 * and comment pages, and the contacts and territory-circle screens. Each test first seeds data by
 * posting forms or calling Store, then logs a new member in. It opens a HomeActivity tab by
 * clicking that tab's radio button and fetching the tab's activity from the LocalActivityManager
 * by tag. The private helpers render every adapter row into text, so assertions compare whole
 * strings made of lines such as "title | content | ".
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.ContactsActivity;
import com.evrolia.haochuanda.activity.EventInfoActivity;
import com.evrolia.haochuanda.activity.FindActivity;
import com.evrolia.haochuanda.activity.HaoChuandaActivityReply;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.MyActivity;
import com.evrolia.haochuanda.activity.ParticularsActivity;
import com.evrolia.haochuanda.activity.PostingDetailsActivity;
import com.evrolia.haochuanda.activity.SplashActivity;
import com.evrolia.haochuanda.activity.UserReplyActivity;
import com.evrolia.haochuanda.domain.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * member, form, firstLogin, follow, until, type, text and toast are called unqualified and are not
 * declared here, so they come from AppHost.
 */
public class MyTest extends AppHost {

	@Test
	public void myFeedsShowWhatIIssuedRepliedAndJoined() {
		// The returned ID is what topic, name and circle send as the user; the login name is what
		// home takes.
		String me = member("13800000061", "secret");
		topic(me, Constant.EVENT_SESSION_ID, "周末校友聚会");
		// The forum topic is posted second, so it heads the newest-first feed asserted below.
		topic(me, Constant.BBS_SESSION_ID, "母校新图书馆");
		MyActivity my = (MyActivity) home("13800000061", R.id.radio_my, HomeActivity.TAB_MY);
		// The list fills only after the tab has loaded, so feed checks for its text before the
		// rows are read.
		ListView issued = feed(my, R.id.one_listview, "周末校友聚会");
		// newest first, under one day heading
		assertEquals("今天 | 母校新图书馆 | 母校新图书馆的内容 | \n周末校友聚会 | 周末校友聚会的内容 | \n", rows(issued));
		// the forum topic opens its reply page, the event its event page
		tap(issued, 0);
		// Row 0 is the newer forum topic, so the page it opens names the forum.
		assertTrue(text(follow(UserReplyActivity.class)).contains("校友论坛"));
		tap(issued, 1);
		EventInfoActivity event = follow(EventInfoActivity.class);
		Button participate = event.findViewById(R.id.event_info_participate);
		participate.performClick();
		// The button's text turning to "已报名 1" is the sign of a counted sign-up.
		until("the sign-up", () -> participate.getText().toString().equals("已报名 1"));
		type(event, R.id.event_info_reply_et, "一定参加");
		// The click handlers are called directly with null as their View argument.
		event.submit(null);
		// An emptied input field is taken as the sign that the reply went through.
		until("the reply", () -> ((TextView) event.findViewById(R.id.event_info_reply_et)).length() == 0);

		// Only the event topic was replied to, in the submit above, so the second list has that
		// one row.
		my.reply(null);
		assertEquals("今天 | 周末校友聚会 | 周末校友聚会的内容 | \n", rows(feed(my, R.id.two_listview, "周末校友聚会")));
		// The member signed up only for the event, so the third list also shows just it.
		my.participation(null);
		assertEquals("今天 | 周末校友聚会 | 周末校友聚会的内容 | \n", rows(feed(my, R.id.three_listview, "周末校友聚会")));
	}

	@Test
	public void commonwealItemOpensItsDetailAndItsComments() {
		String me = member("13800000062", "secret");
		// Ten comments go in before the app opens; with the one sent later there are 11, one more
		// than the first page shows.
		for (int i = 1; i <= 10; i++) {
			form("http://api.example/commonwealAction!addReplyUI.action", "contentId", "cw-01", "replyTitle", "助学金",
					"replyContent", "第" + i + "条评论", "replyUserID", me);
		}
		FindActivity find = (FindActivity) home("13800000062", R.id.radio_find, HomeActivity.TAB_FIND);
		ListView list = find.findViewById(R.id.find_commonweal_list);
		until("the commonweal list", () -> rows(list).contains("助学金计划：资助家庭困难学生 | 2015-11-10"));
		// pick taps the first item under the header; dialog entry 0 opens its detail page, and
		// entry 1 opens its comments.
		pick(list, 0);
		PostingDetailsActivity detail = follow(PostingDetailsActivity.class);
		until("the detail page", () -> text(detail).contains("每年资助一百名家庭困难的在校学生。"));

		pick(list, 1);
		HaoChuandaActivityReply reply = follow(HaoChuandaActivityReply.class);
		assertTrue(text(reply).contains("助学金计划：资助家庭困难学生 | 2015-11-10 | 校友会设立助学金"));
		type(reply, R.id.bbs_reply_et, "支持助学金");
		Button send = reply.findViewById(R.id.bbs_btn_send);
		send.performClick();
		// a second comment right after is refused
		type(reply, R.id.bbs_reply_et, "再说一句");
		// The second click comes before the first comment has shown, and the app refuses it with a
		// toast.
		send.performClick();
		assertEquals("发布过快，请稍后再试", toast());
		ListView comments = reply.findViewById(R.id.bbs_repaly_info);
		until("the comment in the list", () -> text(row(comments, 1)).contains("支持助学金"));
		// Once the comment is in the list, the latest toast is the success one, not the refusal.
		assertEquals("评论成功", toast());
		String comment = text(row(comments, 1));
		// The pattern ends in a space, so only the date part followed by a space must appear in
		// the row.
		assertTrue(comment, comment.contains(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		// the list's header, 10 of the 11 comments and its footer; the next page brings the first comment
		assertEquals(12, comments.getCount());
		// 13 rows is the header, all 11 comments and the footer, so the next page holds just the
		// one older comment.
		reply.onLoadMore();
		until("the second page", () -> comments.getCount() == 13);
		assertTrue(rows(comments).contains("第1条评论"));
		pick(list, 1);
		// Sending from a freshly opened comment page with nothing typed gives the empty-input
		// toast.
		follow(HaoChuandaActivityReply.class).findViewById(R.id.bbs_btn_send).performClick();
		assertEquals("不能为空", toast());
	}

	@Test
	public void contactsAndTerritoryCircles() {
		String me = member("13800000063", "secret");
		String friend = member("13800000064", "secret");
		String stranger = member("13800000065", "secret");
		name(friend, "王校友");
		name(stranger, "李校友");
		// Only the friend is befriended; the stranger owns circles but is no contact.
		Store.befriend(me, friend);
		circle(stranger, Constant.TERRITORY_CATEGORY_ID, "深圳校友会");
		// Of the stranger's two circles, only the territory one is expected on the particulars
		// screen.
		circle(stranger, Constant.INDUSTRY_CATEGORY_ID, "金融校友圈");
		MyActivity my = (MyActivity) home("13800000063", R.id.radio_my, HomeActivity.TAB_MY);
		// contacts() gives an empty map while the app's list is still null, so this check can run
		// before it loads.
		until("the contacts", () -> contacts().containsKey("13800000064"));
		my.contacts(null);
		String contacts = rows(follow(ContactsActivity.class).findViewById(R.id.contacts_list));
		assertEquals("王校友 | \n", contacts);

		my.particulars(null);
		ParticularsActivity particulars = follow(ParticularsActivity.class);
		ListView circles = particulars.findViewById(R.id.particulars);
		// A set adapter marks the circle list as loaded.
		until("the territory circles", () -> circles.getAdapter() != null);
		assertEquals("深圳校友会 | 深圳校友会的说明 | \n", rows(circles));
	}

	@Test
	public void contactsAfterALaterStart() {
		String me = member("13800000066", "secret");
		String friend = member("13800000067", "secret");
		name(friend, "王校友");
		Store.befriend(me, friend);
		home("13800000066", R.id.radio_my, HomeActivity.TAB_MY);
		until("the contacts", () -> contacts().containsKey("13800000067"));
		// a later start is a new process: nothing of the login is in memory
		DemoApplication.getInstance().setContactList(null);
		// The flag is written to the GD preferences before SplashActivity is built, and the test
		// then expects HomeActivity to follow it.
		DemoApplication.getInstance().getSharedPreferences("GD", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// tab clicks the radio button and looks up the tab activity, the same step home uses after
		// the first login.
		MyActivity my = (MyActivity) tab(follow(HomeActivity.class), R.id.radio_my, HomeActivity.TAB_MY);
		my.contacts(null);
		// The friend's name shows again even though the in-memory contact list was cleared before
		// the restart.
		assertEquals("王校友 | \n", rows(follow(ContactsActivity.class).findViewById(R.id.contacts_list)));
	}

	private static Map<String, User> contacts() {
		Map<String, User> list = DemoApplication.getInstance().getContactList();
		// A null list becomes a fresh empty map, so callers can call containsKey without a null
		// check.
		return list == null ? new HashMap<String, User>() : list;
	}

	/** Logs in for the first time, skips the profile and opens a tab of HomeActivity. */
	private static Activity home(String loginname, int radio, String tag) {
		// firstLogin(...).get() yields the HomeActivity that tab then drives.
		return tab(firstLogin(loginname).get(), radio, tag);
	}

	private static Activity tab(HomeActivity home, int radio, String tag) {
		home.findViewById(radio).performClick();
		// The tag must match the one the radio click started; getActivity returns null for a tag
		// that has not been started.
		return home.getLocalActivityManager().getActivity(tag);
	}

	private static ListView feed(MyActivity my, int id, String shows) {
		// The view lookup is null-checked because the list may not exist yet when the check first
		// runs.
		until("the feed showing " + shows, () -> my.findViewById(id) != null && rows(my.findViewById(id)).contains(shows));
		return my.findViewById(id);
	}

	/** What a list shows when scrolled through, a line per row. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// A null adapter gives an empty string. Each row is built fresh, so rows off screen are
		// included and headers and footers count as rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(text(row(list, i))).append('\n');
		}
		return sb.toString();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row; positions index the full adapter,
		// headers included.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// The ID passed is the position itself, so handlers that read either get the same number.
		list.performItemClick(row(list, position), position, position);
	}

	/** Taps a commonweal item (the list's row 0 is its header) and picks an entry of the dialog it opens. */
	private static void pick(ListView list, int which) {
		tap(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's entry index is the which argument, so 0 and 1 choose different pages for
		// the same row.
		shadowOf(dialog).clickOnItem(which);
	}

	private static void topic(String userID, String sessionID, String title) {
		// The content is the title plus "的内容", which is the text the feed assertions expect.
		form("http://forum.example/bBSTopicAction!addMobile.action?sessionID=" + sessionID + "&topicUserID=" + userID,
				"title", title, "content", title + "的内容");
	}

	private static void name(String customerID, String name) {
		form("http://app-server.example/customerAction!updateInfo.action", "customerID", customerID, "customerName", name);
	}

	private static void circle(String userID, String categoryID, String name) {
		// The statement is the name plus "的说明", as the particulars assertion expects.
		form("http://circle.example/bBSSessionAction!addUI.action", "userID", userID, "sessionName", name, "categoryID",
				categoryID, "statement", name + "的说明");
	}

}
