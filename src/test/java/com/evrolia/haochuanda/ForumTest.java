/*
 * Exercises the forum tab and the recruitment section end to end: a member posts through
 * PostingActivity or NopicturePostContentActivity, opens the post, replies, answers a reply and
 * praises, then returns to the list. HomeActivity and the recruitment list are driven through
 * ActivityControllers so they can be paused and stopped while a detail screen covers them and then
 * restarted, which is what makes them load again. Topics can also be put in directly with topic, a
 * form post shaped like the app's own call, to test paging. The local rows counts list items
 * without header and footer, while shows scrolls the reply list before reading it.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.BBSActivity;
import com.evrolia.haochuanda.activity.FindActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.NopicturePostContentActivity;
import com.evrolia.haochuanda.activity.PostingActivity;
import com.evrolia.haochuanda.activity.RecruitmentActivity;
import com.evrolia.haochuanda.activity.RecruitmentInfosActivity;
import com.evrolia.haochuanda.activity.UserReplyActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumTest extends AppHost {

	@Test
	public void forumTabPostsATopicWithItsCategory() {
		profile("13800000101", "张三");
		ActivityController<HomeActivity> home = firstLogin("13800000101");
		BBSActivity bbs = tab(home.get(), R.id.radio_bbs);
		ListView list = bbs.findViewById(R.id.bbs_list);
		until("the empty forum", () -> list.getAdapter() != null);
		// rows leaves out the header and footer, so an empty forum counts 0.
		assertEquals(0, rows(list));
		// With nothing to page, the footer's "查看更多" hint is hidden.
		assertEquals(View.GONE, bbs.findViewById(R.id.xlistview_footer_hint).getVisibility());
		bbs.posting(null);
		// The posting screen covers Home as on a device; restart().resume() later is what reloads
		// the topics.
		home.pause().stop();
		PostingActivity posting = follow(PostingActivity.class);
		Spinner category = posting.findViewById(R.id.posting_category);
		// The category spinner fills from the server with 4 choices.
		until("the categories", () -> category.getCount() == 4);
		type(posting, R.id.posting_title, "周末聚会");
		posting.doPostBBS(null);
		// A title alone is refused: content is required too.
		assertEquals("内容（标题）不能为空", toast());
		type(posting, R.id.posting_content, "周六上午校门口集合");
		// Choice 2 is the category later shown as 校园生活 on the topic's row.
		category.setSelection(2);
		posting.doPostBBS(null);
		// The posting screen closes itself once the server accepts the post.
		until("the post", posting::isFinishing);
		assertEquals("发表成功", toast());
		home.restart().resume();
		until("the new topic in the list", () -> text(bbs).contains("周末聚会"));
		assertTrue(text(bbs), text(bbs).contains("校园生活 | ") && text(bbs).contains("张三"));
	}

	@Test
	public void forumLoadsTenTopicsAPageUntilTheLast() {
		String id = profile("13800000102", "张三");
		// Eleven topics are one more than the page size of ten, so the list pages once.
		for (int i = 1; i <= 11; i++) {
			topic(id, "a2e6f413-bb4b-4c05-aa96-c07755f67616", "话题" + i);
		}
		BBSActivity bbs = tab(firstLogin("13800000102").get(), R.id.radio_bbs);
		ListView list = bbs.findViewById(R.id.bbs_list);
		until("the first page", () -> list.getAdapter() != null);
		assertEquals(10, rows(list));
		TextView more = bbs.findViewById(R.id.xlistview_footer_hint);
		assertEquals("查看更多", more.getText().toString());
		// Tapping the footer loads the next page.
		more.performClick();
		until("the second page", () -> rows(list) == 11);
		// Position 11 is the 11th topic after the one header; topics come newest first, so it
		// holds the first one posted.
		assertEquals("话题1", ((Map<?, ?>) list.getItemAtPosition(11)).get("title"));
		// After the last page the footer hides.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void topicTakesRepliesARepliesReplyAndOnePraise() {
		String id = profile("13800000103", "李四");
		topic(id, "a2e6f413-bb4b-4c05-aa96-c07755f67616", "求推荐导师");
		ActivityController<HomeActivity> home = firstLogin("13800000103");
		BBSActivity bbs = tab(home.get(), R.id.radio_bbs);
		ListView list = bbs.findViewById(R.id.bbs_list);
		until("the topic", () -> rows(list) == 1);
		UserReplyActivity topic = openTopic(home, list);
		View send = topic.findViewById(R.id.user_reply_send);
		topic.submit(send);
		// Nothing was typed yet, so the reply is refused.
		assertEquals("不能为空", toast());
		type(topic, R.id.reply_content, "推荐王老师");
		topic.submit(send);
		until("the reply", () -> text(topic).contains("推荐王老师"));
		// a while later the next reply is taken, percent sign and all
		run(3100);
		type(topic, R.id.reply_content, "100%推荐");
		topic.submit(send);
		until("the second reply", () -> ((TextView) topic.findViewById(R.id.reply_content)).length() == 0
				&& text(topic).contains("100%推荐"));
		// The field is empty again, yet the toast is the rate limit, so the too-fast check comes
		// before the empty check.
		topic.submit(send);
		assertEquals("发布过快，请稍后再试", toast());
		// the reply just sent has no id on this page yet: an answer to it is refused, not shown as sent
		topic.findViewById(R.id.user_reply_btn).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) refused.findViewById(R.id.edit_content)).setText("同意");
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the refusal", () -> "回复失败".equals(toast()));
		// The refused answer must not appear among the replies either.
		assertFalse(shows(topic, "李四: | 同意"));
		TextView praise = topic.findViewById(R.id.re_info_support);
		praise.performClick();
		// One tap raises the praise count from 0 to 1 at once.
		assertEquals("1", praise.getText().toString());
		praise.performClick();
		assertEquals("已点赞", toast());
		topic.back(null);
		home.restart().resume();
		// The list row counts 2 replies and 1 praise after the reload.
		until("the counts in the list", () -> "2".equals(((TextView) bbs.findViewById(R.id.bbs_discuss)).getText().toString()));
		assertEquals("1", ((TextView) bbs.findViewById(R.id.bbs_support)).getText().toString());

		UserReplyActivity again = openTopic(home, list);
		until("the stored reply", () -> text(again).contains("推荐王老师"));
		// On a newly opened topic the earlier praise is still refused.
		again.findViewById(R.id.re_info_support).performClick();
		assertEquals("已点赞", toast());
		again.findViewById(R.id.user_reply_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A dialog sent with nothing typed is refused with its own message.
		until("the refusal", () -> "回复内容不能为空".equals(toast()));
		again.findViewById(R.id.user_reply_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText("谢谢，100%同意");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply reloaded from the server carries its id, so an answer to it is accepted here.
		until("the reply to the reply", () -> shows(again, "李四: | 谢谢，100%同意"));
		again.back(null);
		home.restart().resume();
		UserReplyActivity third = openTopic(home, list);
		// Opening the topic again reloads the answer from the server.
		until("the stored reply to the reply", () -> shows(third, "李四: | 谢谢，100%同意"));
	}

	@Test
	public void recruitmentPostOpensWithRepliesAndPraise() {
		profile("13800000104", "王五");
		HomeActivity home = firstLogin("13800000104").get();
		FindActivity find = tab(home, R.id.radio_find);
		find.recruitment(null);
		// The recruitment list is taken under a controller so it can be stopped and restarted like
		// Home.
		ActivityController<RecruitmentActivity> jobs = launch(RecruitmentActivity.class);
		ListView list = jobs.get().findViewById(R.id.recruitment_list);
		until("the empty section", () -> list.getAdapter() != null);
		jobs.get().posting(null);
		jobs.pause().stop();
		NopicturePostContentActivity post = follow(NopicturePostContentActivity.class);
		type(post, R.id.circle_bbs_title, "招聘前端工程师");
		post.doPostBBS(null);
		assertEquals("内容（标题）不能为空", toast());
		// the refused post stays open with its title
		assertFalse(post.isFinishing());
		type(post, R.id.circle_add_content, "三年经验，地点成都");
		post.doPostBBS(null);
		// The screen closes right after a valid post; the success toast comes later with the
		// server's answer.
		assertTrue(post.isFinishing());
		until("the post", () -> "成功发送".equals(toast()));
		jobs.restart().resume();
		until("the new post in the list", () -> text(jobs.get()).contains("招聘前端工程师"));

		// Position 1 is the new post, after the header.
		list.performItemClick(null, 1, 1);
		jobs.pause().stop();
		RecruitmentInfosActivity info = follow(RecruitmentInfosActivity.class);
		assertTrue(text(info).contains("招聘前端工程师 | 三年经验，地点成都 | 0"));
		// The detail screen's title names the recruitment section.
		assertEquals("招聘信息", ((TextView) info.findViewById(R.id.discuss_titleName)).getText().toString());
		View send = info.findViewById(R.id.btn_send);
		send.performClick();
		assertEquals("不能为空", toast());
		type(info, R.id.kb_reply_et, "简历已投");
		send.performClick();
		// Success is shown by the emptied field and the reply under the member's name.
		until("the reply", () -> ((TextView) info.findViewById(R.id.kb_reply_et)).length() == 0
				&& text(info).contains("王五 | ") && text(info).contains("简历已投"));
		TextView praise = info.findViewById(R.id.re_info_support);
		praise.performClick();
		assertEquals("1", praise.getText().toString());
		praise.performClick();
		assertEquals("已点赞", toast());
		info.back(null);
		jobs.restart().resume();
		// After the reload the list row still holds praise 0, while the reopened post below shows
		// 1.
		until("the praise in the list", () -> rows(list) == 1
				&& "0".equals(((Map<?, ?>) list.getItemAtPosition(1)).get("praise")));
		list.performItemClick(null, 1, 1);
		RecruitmentInfosActivity again = follow(RecruitmentInfosActivity.class);
		assertEquals("1", ((TextView) again.findViewById(R.id.re_info_support)).getText().toString());
	}


	/** Posts a topic as RequestCenter.postTopic does. */
	private static void topic(String userID, String sessionID, String title) {
		// Posts straight to the server, as a form the app would send, with the topic's section
		// passed as sessionID.
		form("http://server.example/evrolia/bBSTopicAction!addMobileNew.action", "topicUserID", userID, "sessionID", sessionID,
				"title", title, "content", title + "的内容");
	}


	/**
	 * The cast is unchecked: the caller's variable type decides T, and a wrong tab fails with a
	 * ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(HomeActivity home, int radio) {
		((RadioButton) home.findViewById(radio)).performClick();
		return (T) home.getCurrentActivity();
	}

	/** Taps the first topic of the forum; Home is covered while the topic is open. */
	private static UserReplyActivity openTopic(ActivityController<HomeActivity> home, ListView list) {
		// Position 1 is the first topic after the header.
		list.performItemClick(null, 1, 1);
		home.pause().stop();
		UserReplyActivity topic = follow(UserReplyActivity.class);
		// The topic screen is ready once its reply list has an adapter.
		until("the replies", () -> ((ExpandableListView) topic.findViewById(R.id.reply_list))
				.getExpandableListAdapter() != null);
		return topic;
	}

	/** Scrolls the replies to their end and looks for the text. */
	private static boolean shows(UserReplyActivity topic, String s) {
		ListView replies = topic.findViewById(R.id.reply_list);
		// Selecting the last row lays out the reply rows at the end, so the text read below
		// includes them.
		replies.setSelection(replies.getCount() - 1);
		return text(topic).contains(s);
	}

	private static int rows(ListView list) {
		// Before the list has an adapter it counts 0 rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
