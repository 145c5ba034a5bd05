/*
 * Drives the event section through its real screens: a member opens EventActivity from the find
 * tab, posts, praises, signs up and replies, and the list is restarted to check the counts it
 * reloads. Data for paging is put in directly with form posts shaped like the screens' own calls:
 * 25 events and 11 replies on one of them. Every answer from the server arrives later, so each
 * check waits with until before reading the screen, and restarting the list screen is what makes
 * it load again.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.EventActivity;
import com.evrolia.haochuanda.activity.EventInfoActivity;
import com.evrolia.haochuanda.activity.FindActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.IdentityActivity;
import com.evrolia.haochuanda.activity.NopicturePostContentActivity;
import com.evrolia.haochuanda.utility.HttpUtil;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class EventTest extends AppHost {

	@Test
	public void postAnEventThenPraiseSignUpAndReplyToIt() {
		// Identity 03 lets posting open the form at once; the last test shows that without it a
		// dialog sends the member to IdentityActivity first.
		Store.user(member("13800000151", "secret")).put("custIdentity", "03");
		EventActivity events = events("13800000151");
		// Waiting for the first, empty load keeps it from arriving after the post and hiding it.
		until("the empty list", () -> "0".equals(count(events)));
		events.posting(null);
		NopicturePostContentActivity post = follow(NopicturePostContentActivity.class);
		type(post, R.id.circle_bbs_title, "校庆返校日");
		type(post, R.id.circle_add_content, "欢迎校友回母校");
		post.doPostBBS(null);
		until("the post", () -> "成功发送".equals(toast()));
		// Restarting the still-existing list screen is what makes it fetch the events again; the
		// activity is not recreated.
		new Instrumentation().callActivityOnRestart(events);
		until("the new event", () -> text(events).contains("校庆返校日 | 欢迎校友回母校 | 0人报名"));
		assertEquals("1", count(events));

		EventInfoActivity info = open(events, 0);
		assertTrue(text(info).contains("校庆返校日"));
		Button praise = info.findViewById(R.id.event_info_praise);
		Button participate = info.findViewById(R.id.event_info_participate);
		praise.performClick();
		until("the praise", () -> praise.getText().toString().equals("已赞 1"));
		participate.performClick();
		until("the sign-up", () -> participate.getText().toString().equals("已报名 1"));
		// A second tap on sign-up is refused with a toast and leaves the count at 1.
		participate.performClick();
		assertEquals("已报名", toast());
		type(info, R.id.event_info_reply_et, "我报名了");
		info.submit(null);
		until("the reply", () -> text(info).contains("我报名了"));
		// back on the list and in the event again: each counted once, and known as done
		new Instrumentation().callActivityOnRestart(events);
		// Each action of this member shows once on the list: one sign-up, one praise, one reply.
		until("the counts on the list", () -> text(events).contains("1人报名 | 赞  | 1 | 评论  | 1"));
		EventInfoActivity again = open(events, 0);
		assertEquals("已报名 1", ((Button) again.findViewById(R.id.event_info_participate)).getText().toString());
		again.findViewById(R.id.event_info_praise).performClick();
		// The praise was made on the earlier detail screen, yet a fresh one refuses it, so the
		// refusal comes from what the server knows and not from that screen's state.
		assertEquals("已点赞", toast());
	}

	@Test
	public void eventsAndRepliesArePaged() throws Exception {
		String host = member("13800000152", "secret");
		event(host, "校友羽毛球赛");
		// The event's topicID is read from the first row of the event section's topic grid, which
		// at this point holds only the one event.
		String topicID = new JSONObject(HttpUtil.queryStringForPost("http://forum.example/bBSTopicAction!bbsTopicGridUI.action?sessionID="
				+ Constant.EVENT_SESSION_ID)).getJSONArray("rows").getJSONObject(0).getString("topicID");
		// Eleven replies are one more than a page of ten, so the replies page once.
		for (int i = 1; i <= 11; i++) {
			form("http://forum.example/bBSReplyAction!bbsReplyUI.action", "topicID", topicID, "replyUserID", host,
					"replyTitle", "校友羽毛球赛", "content", "第" + i + "条回复");
		}
		member("13800000153", "secret");
		EventActivity events = events("13800000153");
		ListView list = events.findViewById(R.id.event_list);
		// the list header, the one event and the footer, with no "查看更多"
		until("the one event", () -> list.getCount() == 3);
		// The one row ends with its reply count, 11, and no "查看更多" row follows.
		assertTrue(rows(list).endsWith("评论  | 11 | "));
		for (int i = 1; i <= 24; i++) {
			event(host, "活动" + i);
		}
		// back on the list: 10 of the 25 events, and "查看更多" again
		new Instrumentation().callActivityOnRestart(events);
		// 25 events with ten to a page: 12 rows are the header, 10 events and the footer.
		until("the first page", () -> list.getCount() == 12);
		assertTrue(rows(list).endsWith("查看更多 | "));
		events.onLoadMore();
		// Two pages: header, 20 events and footer give 22.
		until("the second page", () -> list.getCount() == 22);
		events.onLoadMore();
		// The third page brings the last 5: 1 + 25 + 1 = 27, and the oldest event, the badminton
		// match, comes last.
		until("the third page", () -> list.getCount() == 27);
		assertTrue(rows(list).endsWith("校友羽毛球赛 | 校友羽毛球赛的内容 | 0人报名 | 赞  | 0 | 评论  | 11 | "));

		// Index 24 is the 25th event, the oldest one with the 11 replies; open adds 1 for the
		// header.
		EventInfoActivity info = open(events, 24);
		ListView replies = info.findViewById(R.id.event_info_list);
		// the two list headers, 10 replies and the footer
		until("the first page of replies", () -> replies.getAdapter().getCount() == 13);
		// Replies come newest first, so the first page holds replies 11 down to 2, with the
		// footer's "查看更多" right after reply 2.
		assertTrue(rows(replies).contains("第2条回复 | 查看更多"));
		info.onLoadMore();
		// The second page adds only reply 1: 2 headers + 11 replies + footer = 14.
		until("the second page of replies", () -> replies.getAdapter().getCount() == 14);
		assertTrue(rows(replies).endsWith(" | 第1条回复 | "));
		// Nothing was typed, so the empty reply is refused.
		info.submit(null);
		assertEquals("不能为空", toast());
	}

	@Test
	public void postingNeedsCertificationATitleAndContent() {
		String me = member("13800000154", "secret");
		EventActivity events = events("13800000154");
		events.posting(null);
		// The positive button of the certification dialog leads to IdentityActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(IdentityActivity.class);
		// certified meanwhile: the next tap finds it out
		Store.user(me).put("custIdentity", "03");
		events.posting(null);
		// The first tap after certification refreshes custIdentity in the "PD" preferences; only
		// the next tap opens the form.
		until("the new identity", () -> "03".equals(events.getSharedPreferences("PD", Context.MODE_PRIVATE).getString("custIdentity", "")));
		events.posting(null);
		NopicturePostContentActivity post = follow(NopicturePostContentActivity.class);
		type(post, R.id.circle_add_content, "没有标题");
		post.doPostBBS(null);
		// Content without a title is refused with the same toast as an empty post.
		assertEquals("内容（标题）不能为空", toast());
	}

	/** Logs in for the first time, skips the profile, and opens the events from the find tab. */
	private static EventActivity events(String loginname) {
		// A first login lands on HomeActivity, whose find tab is an embedded activity reached
		// through its LocalActivityManager.
		HomeActivity home = firstLogin(loginname).get();
		home.findViewById(R.id.radio_find).performClick();
		((FindActivity) home.getLocalActivityManager().getActivity(HomeActivity.TAB_FIND)).event(null);
		return follow(EventActivity.class);
	}

	/**
	 * The list header's event count, as the screen shows it.
	 */
	private static String count(EventActivity events) {
		return ((TextView) events.findViewById(R.id.event_head_count)).getText().toString();
	}

	/** Posts an event with the call the event screen's post form makes. */
	private static void event(String userID, String title) {
		// The poster's id goes in the query string, and the title and content go in the form body.
		form("http://forum.example/bBSTopicAction!addMobile.action?sessionID=" + Constant.EVENT_SESSION_ID
				+ "&topicUserID=" + userID, "title", title, "content", title + "的内容");
	}

	/** Taps an event of the list (its row 0 is the list's header). */
	private static EventInfoActivity open(EventActivity events, int index) {
		ListView list = events.findViewById(R.id.event_list);
		// Row 0 is the header, so event n is at position n + 1; the position is also passed as the
		// id.
		list.performItemClick(null, index + 1, index + 1);
		return follow(EventInfoActivity.class);
	}


	/** All the rows of a list as they show when scrolled to. */
	private static String rows(ListView list) {
		// Each row is built with no view to reuse, so rows off screen are read as they would show
		// when scrolled to.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(text(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
