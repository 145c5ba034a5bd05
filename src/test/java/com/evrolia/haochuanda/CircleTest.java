/*
 * Exercises the circle screens end to end against the server that Backend runs. Each test first
 * seeds members, circles, applications and topics with the same HTTP calls the app makes (circle,
 * post, form, profile), then logs in through circleTab and drives real views. touch sends pull or
 * tap gestures to a list, menu picks a line from the forum's popup, answer replies in an applicant
 * dialog, tap waits for the toast that a click earns, and find locates a visible TextView by its
 * exact text. When a screen opens another one, the first is covered with pause().stop() and
 * brought back with restart().resume(), as Android does, and the tests expect it to reload on
 * return.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.ChuandacircleindustryAvtivity;
import com.evrolia.haochuanda.activity.CircleFriendsActivity;
import com.evrolia.haochuanda.activity.CreateCircleActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.IdentityActivity;
import com.evrolia.haochuanda.activity.MemberManagerActivity;
import com.evrolia.haochuanda.activity.ModificationActivity;
import com.evrolia.haochuanda.activity.MyCircleBBSActivity;
import com.evrolia.haochuanda.activity.PostingActivity;
import com.evrolia.haochuanda.activity.UserReplyActivity;
import com.evrolia.haochuanda.activity.circle.ChuandacircleActivity;
import com.evrolia.haochuanda.utility.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class CircleTest extends AppHost {

	/**
	 * An applicant applies and then cancels from the industry list; the label moves from 申请加入 to
	 * 取消申请 and back, and each check reopens the list to read what the server now holds.
	 */
	@Test
	public void applyAndCancelInACategory() throws Exception {
		circle(member("13800000041", "secret"), "登山圈", Constant.INDUSTRY_CATEGORY_ID, "周末一起爬山");
		String b = member("13800000042", "secret");
		Store.user(b).put("custIdentity", "03");
		ChuandacircleActivity circles = circles(circleTab("13800000042"));
		ChuandacircleindustryAvtivity industry = industry(circles);
		assertTrue(text(industry).contains("登山圈 | 周末一起爬山 | 申请加入"));
		tap(industry, "申请加入", "申请成功");
		industry = industry(circles);
		assertTrue(text(industry).contains("取消申请"));
		// The cancel is answered with the same 申请成功 text, so only the label tells the two actions
		// apart.
		tap(industry, "取消申请", "申请成功");
		assertTrue(text(industry(circles)).contains("申请加入"));
	}

	/**
	 * An application answered with circleRelation 02 appears as 被拒绝; tapping it is answered with
	 * 申请失败, and the label stays.
	 */
	@Test
	public void refusedApplicantSeesRefused() throws Exception {
		String id = circle(member("13800000043", "secret"), "登山圈", Constant.INDUSTRY_CATEGORY_ID, "周末一起爬山");
		String b = profile("13800000044", "李四");
		post("applyforEnterCircle", id, b, null);
		post("checkforEnterCircle", id, b, "02");
		ChuandacircleindustryAvtivity industry = industry(circles(circleTab("13800000044")));
		assertTrue(text(industry).contains("被拒绝"));
		tap(industry, "被拒绝", "申请失败");
		assertTrue(text(industry).contains("被拒绝"));
	}

	/**
	 * A user with custIdentity 03 creates a circle; the form refuses a missing introduction at
	 * once, before anything is sent.
	 */
	@Test
	public void certifiedUserCreatesACircle() {
		Store.user(member("13800000045", "secret")).put("custIdentity", "03");
		ActivityController<HomeActivity> home = circleTab("13800000045");
		ChuandacircleActivity circles = circles(home);
		until("my circles", () -> ((ListView) circles.findViewById(R.id.mycircle_listView)).getAdapter() != null);
		circles.findViewById(R.id.create_circle).performClick();
		// HomeActivity is covered while the create screen is up; restart().resume() later brings
		// it back, and my circles is expected to show the new circle.
		home.pause().stop();
		CreateCircleActivity create = follow(CreateCircleActivity.class);
		type(create, R.id.create_circle_name, "读书会");
		create.submit(null);
		assertEquals("圈子名称、类别、简介不能为空", toast());
		type(create, R.id.create_circle_statement, "每月共读一本书");
		((RadioButton) create.findViewById(R.id.create_circle_territory)).setChecked(true);
		// With the territory category checked and the introduction typed, the form is sent, and
		// the screen finishes once the server accepts it.
		create.submit(null);
		until("the new circle", create::isFinishing);
		assertEquals("创建成功", toast());
		home.restart().resume();
		until("the circle in my circles", () -> text(circles).contains("读书会"));
		// findViewById returns the first matching views in the tree, which belong to the first
		// row, and the new circle is this user's only one.
		assertEquals("读书会", ((TextView) circles.findViewById(R.id.circle_title)).getText().toString());
		assertEquals("每月共读一本书", ((TextView) circles.findViewById(R.id.statement)).getText().toString());
	}

	/**
	 * A user with a profile but no custIdentity set is stopped by a dialog whose positive button
	 * leads to IdentityActivity.
	 */
	@Test
	public void uncertifiedUserIsSentToIdentity() {
		profile("13800000046", "李四");
		ChuandacircleActivity circles = circles(circleTab("13800000046"));
		circles.findViewById(R.id.create_circle).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(IdentityActivity.class);
	}

	/**
	 * The owner admits one applicant and refuses the other, checks the member list, edits the
	 * circle including a cropped photo and then views it read-only.
	 */
	@Test
	public void ownerManagesMembersAndEditsTheCircle() throws Exception {
		String id = circle(profile("13800000047", "张三"), "摄影圈", Constant.CLASS_CATEGORY_ID, "扫街拍照");
		post("applyforEnterCircle", id, profile("13800000048", "李四"), null);
		post("applyforEnterCircle", id, profile("13800000049", "王五"), null);
		ActivityController<HomeActivity> home = circleTab("13800000047");
		ChuandacircleActivity circles = circles(home);
		until("my circle", () -> text(circles).contains("摄影圈"));
		// The two pending applications show as 有2人申请加入. In the click that follows, position 1 is
		// the first circle row, because position 0 is the list header.
		assertTrue(text(circles).contains("有2人申请加入"));
		((ListView) circles.findViewById(R.id.mycircle_listView)).performItemClick(null, 1, 1);
		home.pause().stop();
		MyCircleBBSActivity forum = follow(MyCircleBBSActivity.class);
		assertEquals("摄影圈", ((TextView) forum.findViewById(R.id.my_circle_bbs_title)).getText().toString());

		menu(forum, "管理成员");
		MemberManagerActivity manager = follow(MemberManagerActivity.class);
		ListView applicants = manager.findViewById(R.id.member_list);
		until("the applicants", () -> text(manager).contains("李四") && text(manager).contains("王五"));
		// In this dialog BUTTON_NEGATIVE admits the applicant and BUTTON_POSITIVE refuses; the
		// member list below confirms it, with 李四 a member and 王五 not.
		answer(applicants, "李四", DialogInterface.BUTTON_NEGATIVE);
		until("the accepted applicant gone", () -> !text(manager).contains("李四") && text(manager).contains("王五"));
		answer(applicants, "王五", DialogInterface.BUTTON_POSITIVE);
		until("the refused applicant gone", () -> !text(manager).contains("王五"));

		menu(forum, "圈子成员");
		CircleFriendsActivity friends = follow(CircleFriendsActivity.class);
		until("the members", () -> text(friends).contains("李四"));
		// The list shows the owner first and then the admitted member; delete_e stays hidden on
		// this screen.
		assertTrue(text(friends).contains("圈子成员 | 张三 | 李四 | ") && !text(friends).contains("王五"));
		assertEquals(View.GONE, friends.findViewById(R.id.delete_e).getVisibility());

		menu(forum, "修改圈子");
		ModificationActivity edit = follow(ModificationActivity.class);
		until("the circle", () -> text(edit).contains("扫街拍照"));
		// The edit screen shows the circle name, the category label and the category's text, and
		// CLASS_CATEGORY_ID is shown as 年级.
		assertTrue(text(edit).contains("摄影圈 | 圈子类别 | 年级"));
		// a cancelled photo is not cropped; a blank introduction the server refuses keeps the screen open
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.modify_circle_head_img).performClick();
		// Item 1 starts an activity; once its result comes back cancelled, nothing further is
		// started, so no crop follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivity());
		// A single space as the introduction goes to the server, which refuses it with 修改失败.
		type(edit, R.id.modify_cirecle_add_content, " ");
		edit.findViewById(R.id.modify).performClick();
		until("the refusal", () -> "修改失败".equals(toast()));
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.modify_circle_head_img).performClick();
		// Item 0 picks an image: its content Uri result starts a crop, and the Bitmap the crop
		// returns in the data extra is what gets uploaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		type(edit, R.id.modify_cirecle_add_content, "每周六扫街");
		edit.findViewById(R.id.modify).performClick();
		until("the saved circle", edit::isFinishing);

		// 圈子信息 opens the same ModificationActivity without its modify button and shows the saved
		// introduction.
		menu(forum, "圈子信息");
		ModificationActivity info = follow(ModificationActivity.class);
		until("the circle", () -> text(info).contains("每周六扫街"));
		assertEquals(View.GONE, info.findViewById(R.id.modify).getVisibility());
		// The server's detail for the circle now holds an image path under /upload/, which shows
		// that the cropped photo was stored.
		assertTrue(new JSONObject(HttpUtil.queryStringForPost("http://circle.example/bBSSessionAction!detailUI.action?sessionID="
				+ id)).getString("sesnImgpath").startsWith("/upload/"));
	}

	/**
	 * A member admitted with circleRelation 03 sees the circle in my circles, posts a topic in its
	 * forum and then quits the circle.
	 */
	@Test
	public void memberPostsInTheCircleAndQuits() throws Exception {
		String id = circle(profile("13800000050", "张三"), "摄影圈", Constant.CLASS_CATEGORY_ID, "扫街拍照");
		String b = profile("13800000051", "李四");
		post("applyforEnterCircle", id, b, null);
		post("checkforEnterCircle", id, b, "03");
		ActivityController<HomeActivity> home = circleTab("13800000051");
		ChuandacircleActivity circles = circles(home);
		until("my circle", () -> text(circles).contains("摄影圈"));
		// a pull that starts on the circle refreshes my circles and opens nothing; a tap opens it
		ListView mine = circles.findViewById(R.id.mycircle_listView);
		touch(mine, "摄影圈", 300);
		// The pull switches the header hint to 正在刷新... at once, and the hint returns to 下拉刷新 when
		// the refresh ends.
		TextView hint = mine.findViewById(R.id.xlistview_header_hint);
		assertEquals("正在刷新...", hint.getText().toString());
		until("the refresh", () -> hint.getText().toString().equals("下拉刷新"));
		// Half a second more lets any pending start arrive before the check that nothing was
		// started.
		run(500);
		assertNull(nextStarted());
		touch(mine, "摄影圈", 0);
		home.pause().stop();
		// launch keeps the forum's controller, so the forum can be covered by the posting screen
		// and resumed afterwards.
		ActivityController<MyCircleBBSActivity> forum = launch(MyCircleBBSActivity.class);

		menu(forum.get(), "发表帖子");
		// The forum is covered while the topic is posted; on resume it is expected to reload and
		// list the new topic.
		forum.pause().stop();
		PostingActivity posting = follow(PostingActivity.class);
		type(posting, R.id.posting_title, "器材交流");
		type(posting, R.id.posting_content, "求推荐入门相机");
		posting.doPostBBS(null);
		until("the post", posting::isFinishing);
		forum.restart().resume();
		until("the topic in the circle", () -> text(forum.get()).contains("器材交流"));

		// The toast count is taken first, so the wait ends on the answer to quitting and not on an
		// older toast.
		int toasts = ShadowToast.shownToastCount();
		menu(forum.get(), "退出圈子");
		until("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", toast());
		// The circle's member list on the server no longer includes the member's id.
		assertFalse(HttpUtil.queryStringForPost("http://circle.example/customerAction!circleMemberUI.action?sessionIdC=" + id)
				.contains(b));
	}

	/**
	 * Seeds 12 circles for one owner (11 industry, 1 class) and 11 topics in the class circle, so
	 * every list needs a second page.
	 */
	@Test
	public void circleListsAndACircleForumPageOn() throws Exception {
		String owner = profile("13800000052", "张三");
		for (int i = 1; i <= 11; i++) {
			circle(owner, "圈子" + i, Constant.INDUSTRY_CATEGORY_ID, "第" + i + "个圈子");
		}
		String id = circle(owner, "摄影圈", Constant.CLASS_CATEGORY_ID, "扫街拍照");
		for (int i = 1; i <= 11; i++) {
			form("http://forum.example/bBSTopicAction!addMobile.action?sessionID=" + id + "&topicUserID=" + owner,
					"title", "帖子" + i, "content", "第" + i + "帖");
		}
		ActivityController<HomeActivity> home = circleTab("13800000052");
		ChuandacircleActivity circles = circles(home);
		// each list: its header, a page of 10 and the footer, then the rest after "查看更多"
		pages(circles.findViewById(R.id.mycircle_listView), circles::onLoadMore, 14);
		// The industry list holds only the 11 industry circles, so it ends at 1 + 11 + 1 = 13,
		// while my circles above ends at 1 + 12 + 1 = 14.
		circles.onClick(circles.findViewById(R.id.chuandacircle_industry));
		ChuandacircleindustryAvtivity industry = follow(ChuandacircleindustryAvtivity.class);
		pages(industry.findViewById(R.id.chuandacircleindustry_listView), industry::onLoadMore, 13);
		// The ChuandacircleActivity of the activity package is opened directly with an empty
		// Intent and pages the same 12 circles up to 14.
		com.evrolia.haochuanda.activity.ChuandacircleActivity old = open(
				com.evrolia.haochuanda.activity.ChuandacircleActivity.class, new Intent());
		pages(old.findViewById(R.id.mycircle_listView), old::onLoadMore, 14);

		ListView mine = circles.findViewById(R.id.mycircle_listView);
		// a pull refreshes my circles: a second later the rows go, and the list must know it before the
		// first page comes back, or its next layout throws
		touch(mine, "摄影圈", 300);
		TextView hint = mine.findViewById(R.id.xlistview_header_hint);
		// The looper runs one task at a time, so the count check happens right after the hint
		// resets and before the first page comes back.
		while (!hint.getText().toString().equals("下拉刷新")) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// ListView.getCount reports the count the list last heard of, while its adapter reports
		// its current one, so equality shows the list was told about the change.
		assertEquals(mine.getAdapter().getCount(), mine.getCount());
		// After the refresh only the first page shows again: 1 + 10 + 1 = 12.
		until("the first page again", () -> mine.getCount() == 12);
		mine.performItemClick(null, 1, 1);
		home.pause().stop();
		MyCircleBBSActivity forum = follow(MyCircleBBSActivity.class);
		ListView topics = forum.findViewById(R.id.my_circle_bbs_list);
		// The 11 topics page as 12 and then as 1 + 11 + 1 = 13.
		pages(topics, forum::onLoadMore, 13);
		// a topic opens with its own title under the circle's name
		topics.performItemClick(null, 1, 1);
		// Position 1 is the first row after the header and holds 帖子11, the topic created last.
		UserReplyActivity reply = follow(UserReplyActivity.class);
		assertEquals("摄影圈", ((TextView) reply.findViewById(R.id.reply_title)).getText().toString());
		assertTrue(text(reply).contains("帖子11 | "));
	}

	/** Waits for the list's first page (header, 10 rows, footer), loads more and waits for all the rows. */
	private static void pages(ListView list, Runnable loadMore, int all) {
		until("the first page", () -> list.getCount() == 12);
		// Calling the screen's onLoadMore directly asks for the next page, as the footer's 查看更多
		// would.
		loadMore.run();
		// The count includes the header and the footer, so 11 rows give 13.
		until("the second page", () -> list.getCount() == all);
	}

	/** Logs in for the first time, skips the profile, and opens the circle tab. */
	private static ActivityController<HomeActivity> circleTab(String loginname) {
		ActivityController<HomeActivity> home = firstLogin(loginname);
		((RadioButton) home.get().findViewById(R.id.radio_circle)).performClick();
		return home;
	}

	/**
	 * HomeActivity hosts the tab's activity; after circleTab the current one is the circles
	 * screen, and the cast fails otherwise.
	 */
	private static ChuandacircleActivity circles(ActivityController<HomeActivity> home) {
		return (ChuandacircleActivity) home.get().getCurrentActivity();
	}

	private static ChuandacircleindustryAvtivity industry(ChuandacircleActivity circles) {
		circles.onClick(circles.findViewById(R.id.chuandacircle_industry));
		ChuandacircleindustryAvtivity industry = follow(ChuandacircleindustryAvtivity.class);
		// The wait ends only when 登山圈 is shown, so this works only where a circle of that name
		// exists in the industry category.
		until("the industry circles", () -> text(industry).contains("登山圈"));
		return industry;
	}

	/** Creates a circle with the call CreateCircleActivity makes; returns its sessionID. */
	private static String circle(String owner, String name, String categoryID, String statement) throws Exception {
		// Name and statement are URL-encoded so the Chinese text survives the query string; the
		// data field of the JSON answer is the new sessionID.
		return new JSONObject(HttpUtil.queryStringForPost("http://circle.example/bBSSessionAction!addUI.action?userID="
				+ owner + "&sessionName=" + URLEncoder.encode(name, "UTF-8") + "&categoryID=" + categoryID
				+ "&statement=" + URLEncoder.encode(statement, "UTF-8"))).getString("data");
	}


	/** An application (ChuandacircleiAdapter's call) or the owner's answer to it (MemberManagerActivity's). */
	private static void post(String method, String sessionID, String userID, String circleRelation) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("sessionID", sessionID);
		p.put("userID", userID);
		// A null circleRelation sends an application; a value, 02 or 03 in these tests, sends the
		// owner's answer to it.
		if (circleRelation != null) {
			p.put("circleRelation", circleRelation);
		}
		assertTrue(HttpUtil.submitDataByDoPost(p, "http://circle.example/bBSSessionAction!" + method + ".action"));
	}

	/** Puts a finger on the row that shows the label, moves it down by pull pixels and lifts it. */
	private static void touch(ListView list, String label, int pull) {
		View row = null;
		// Only rows currently laid out are searched, and if several show the label the last one
		// wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(label)) {
				row = list.getChildAt(i);
			}
		}
		assertNotNull(label + " in " + text(list), row);
		// The gesture starts at the row's vertical centre, 10 pixels in from the left, and every
		// event shares one timestamp.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moves go in 20-pixel steps: pull 300 makes 15 moves ending 300 pixels lower, while pull
		// 0 makes none, which leaves a plain tap.
		for (int d = 20; d <= pull; d += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + pull, 0));
	}

	/** Opens the forum's menu (unless it is still open) and taps one of its lines. */
	private static void menu(MyCircleBBSActivity forum, String item) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			forum.findViewById(R.id.ib_operate_more).performClick();
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.lv_popup_list);
		// The menu's lines may arrive after the popup opens, so the wait ends only once the line
		// is there.
		until(item + " in the menu", () -> find(list, item) != null);
		View line = find(list, item);
		// The click goes through the list with the line's own position, as a tap on that line
		// would.
		list.performItemClick(line, list.getPositionForView(line), 0);
	}

	/** Taps an applicant and gives the owner's answer in the dialog. */
	private static void answer(ListView applicants, String name, int button) {
		View row = find(applicants, name);
		int position = applicants.getPositionForView(row);
		// The row's position is passed as both position and id, and the button press below answers
		// the dialog this tap opens.
		applicants.performItemClick(row, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** Taps the view that shows the label and waits for the toast that answers. */
	private static void tap(Activity a, String label, String answer) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no " + label + " on " + text(a), v);
		// Counting toasts before the click makes the wait end on a new toast even if its text
		// matches an older one.
		int toasts = ShadowToast.shownToastCount();
		v.performClick();
		until(answer, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(answer, toast());
	}

	/**
	 * Searches depth first for the first visible TextView whose whole text equals the label.
	 * Hidden or gone subtrees are skipped, and a partial match, which text() would accept, never
	 * counts.
	 */
	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
