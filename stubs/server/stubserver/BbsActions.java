// Part of the stand-in for the app's backend server: the forum (sessions, topics, replies, praises, sign-ups)
// and the circles with their memberships and applications. Callers hold the Store.class lock (Backend takes it
// around every request and reset).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class BbsActions {
	/** A circle: a session that a user created in one of the circle categories. */
	static class Circle {
		String id, name, statement, categoryID, ownerID, img = "";
		/** userID -> "01" applied, "02" refused, "03" joined (the owner is a member without an entry). */
		final Map<String, String> relation = new LinkedHashMap<String, String>();
	}

	static class Topic {
		String id, sessionID, userID, title, content, topicType, topicEssence, topicClassify, img;
		long time, seq;
		final Set<String> praises = new LinkedHashSet<String>();
		/** userID -> time of the sign-up */
		final Map<String, Long> participants = new LinkedHashMap<String, Long>();
	}

	/** A reply to a topic (toID null) or to such a reply. */
	static class Answer {
		String id, topicID, userID, title, content, toID;
		long time, seq;
		final List<Answer> children = new ArrayList<Answer>();
	}

	private static final Map<String, Circle> circles = new LinkedHashMap<String, Circle>();
	private static final List<Topic> topics = new ArrayList<Topic>();
	private static final List<Answer> answers = new ArrayList<Answer>();
	private static long seq;

	static void reset() {
		circles.clear();
		topics.clear();
		answers.clear();
		seq = 0;
	}

	static Reply handle(String controller, String method, Map<String, String> p) {
		if ("bBSSessionAction".equals(controller)) {
			switch (method) {
			case "userBbsSesiongridUI": return myCircles(p);
			case "datagridUI": return categoryCircles(p);
			case "applyforEnterCircle": return apply(p);
			case "cancelCircleRelation": return drop(p, "01");
			case "checkforEnterCircle": return check(p);
			case "deleteCircleRelation": return drop(p, "03");
			case "detailUI": return detail(p);
			case "editUI": return edit(p);
			case "addUI": return addCircle(p);
			}
		} else if ("bBSTopicAction".equals(controller)) {
			switch (method) {
			case "bbsTopicGridUI": return topicGrid(p);
			case "addMobile": return addMobile(p);
			case "addMobileNew": return addMobileNew(p);
			case "combobox": return combobox();
			case "bbsTopicPraiseUI": return praise(p);
			case "mydynamicGrid": return dynamic(p);
			}
		} else if ("bBSReplyAction".equals(controller)) {
			switch (method) {
			case "datagridUI": return replyGrid(p);
			case "bbsReplyUI": return addReply(p);
			case "bbsReplyToUI": return addReplyTo(p);
			}
		}
		return Reply.status(404);
	}

	/**
	 * The users of a circle in one relation, for customerAction!circleMemberUI ("03": the owner first, then the
	 * members in the order they were accepted) and circleMemberGridUI ("01": the pending applicants). Empty for an
	 * unknown circle.
	 */
	static List<String> members(String sessionID, String circleRelation) {
		List<String> ids = new ArrayList<String>();
		Circle c = circles.get(sessionID);
		if (c == null)
			return ids;
		if ("03".equals(circleRelation))
			ids.add(c.ownerID);
		for (Map.Entry<String, String> e : c.relation.entrySet())
			if (e.getValue().equals(circleRelation))
				ids.add(e.getKey());
		return ids;
	}

	// ------------------------------------------------------------------ circles

	private static Reply myCircles(Map<String, String> p) {
		String userID = p.get("userID");
		List<Object> rows = new ArrayList<Object>();
		for (Circle c : newestFirst()) {
			if (!c.ownerID.equals(userID) && !"03".equals(c.relation.get(userID)))
				continue;
			Map<String, Object> m = circleRow(c);
			m.put("title", c.name);
			m.put("userID", c.ownerID);
			m.put("authstrCount", pending(c));
			m.put("userCount", members(c.id, "03").size());
			rows.add(m);
		}
		return Reply.json(page(rows, p));
	}

	private static Reply categoryCircles(Map<String, String> p) {
		String userID = p.get("userID");
		List<Object> rows = new ArrayList<Object>();
		for (Circle c : newestFirst()) {
			if (!c.categoryID.equals(p.get("categoryID")))
				continue;
			Map<String, Object> m = circleRow(c);
			m.put("circleRelation", relation(c, userID));
			rows.add(m);
		}
		return Reply.json(page(rows, p));
	}

	/** Applying is possible with no relation or after a refusal. */
	private static Reply apply(Map<String, String> p) {
		Circle c = circles.get(p.get("sessionID"));
		String userID = p.get("userID");
		if (c == null || Store.user(userID) == null)
			return Reply.status(400);
		String r = relation(c, userID);
		if (!"00".equals(r) && !"02".equals(r))
			return Reply.status(400);
		c.relation.remove(userID);
		c.relation.put(userID, "01");
		return Reply.status(200);
	}

	/** The owner's answer to an application: circleRelation 02 (refused) or 03 (joined). */
	private static Reply check(Map<String, String> p) {
		Circle c = circles.get(p.get("sessionID"));
		String r = p.get("circleRelation");
		if (c == null || !"01".equals(c.relation.get(p.get("userID")))
				|| !("02".equals(r) || "03".equals(r)))
			return Reply.status(400);
		c.relation.put(p.get("userID"), r);
		return Reply.status(200);
	}

	/** Drops a user's relation that stands at `from`: an application cancelled (01) or a member leaving (03; the owner cannot). */
	private static Reply drop(Map<String, String> p, String from) {
		Circle c = circles.get(p.get("sessionID"));
		if (c == null || !from.equals(c.relation.get(p.get("userID"))))
			return Reply.status(400);
		c.relation.remove(p.get("userID"));
		return Reply.status(200);
	}

	private static Reply detail(Map<String, String> p) {
		Circle c = circles.get(p.get("sessionID"));
		if (c == null)
			return Reply.status(404);
		Map<String, Object> m = circleRow(c);
		m.put("categoryID", c.categoryID);
		m.put("categoryStr", categoryName(c.categoryID));
		m.put("userID", c.ownerID);
		return Reply.json(m);
	}

	/** statement, and sesnImgMobile (a base64 image) when a new picture was chosen. */
	private static Reply edit(Map<String, String> p) {
		Circle c = circles.get(p.get("sessionID"));
		if (c == null || empty(p.get("statement")))
			return Reply.status(400);
		c.statement = p.get("statement");
		if (!empty(p.get("sesnImgMobile")) && !"null".equals(p.get("sesnImgMobile")))
			c.img = Store.saveImage(p.get("sesnImgMobile"));
		return Reply.status(200);
	}

	/** userID (the creator, who owns it), sessionName, categoryID, statement, optional sesnImgMobile. */
	private static Reply addCircle(Map<String, String> p) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (Store.user(p.get("userID")) == null || empty(p.get("sessionName"))
				|| categoryName(p.get("categoryID")) == null) {
			result.put("code", 0);
			result.put("message", "圈子信息不完整");
			return Reply.text(400, Reply.toJson(result));
		}
		Circle c = new Circle();
		c.id = UUID.randomUUID().toString();
		c.name = p.get("sessionName");
		c.statement = p.get("statement") == null ? "" : p.get("statement");
		c.categoryID = p.get("categoryID");
		c.ownerID = p.get("userID");
		if (!empty(p.get("sesnImgMobile")) && !"null".equals(p.get("sesnImgMobile")))
			c.img = Store.saveImage(p.get("sesnImgMobile"));
		circles.put(c.id, c);
		result.put("code", 1);
		result.put("message", "创建成功");
		result.put("data", c.id);
		return Reply.json(result);
	}

	private static Map<String, Object> circleRow(Circle c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("sessionID", c.id);
		m.put("sessionName", c.name);
		m.put("statement", c.statement);
		m.put("sesnImgpath", c.img);
		return m;
	}

	private static List<Circle> newestFirst() {
		List<Circle> list = new ArrayList<Circle>(circles.values());
		java.util.Collections.reverse(list);
		return list;
	}

	private static int pending(Circle c) {
		int n = 0;
		for (String r : c.relation.values())
			if ("01".equals(r))
				n++;
		return n;
	}

	private static String relation(Circle c, String userID) {
		if (c.ownerID.equals(userID))
			return "03";
		String r = c.relation.get(userID);
		return r == null ? "00" : r;
	}

	private static String categoryName(String categoryID) {
		JSONArray a = Store.seed().optJSONArray("circleCategories");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("id").equals(categoryID))
				return a.optJSONObject(i).optString("name");
		return null;
	}

	/**
	 * A built-in session of the seed, or a circle, as {sessionName, sessiontype}; null when unknown. The seed gives
	 * the events session (Constant.EVENT_SESSION_ID) the type "hdong"; circles are "quanzi".
	 */
	private static String[] session(String sessionID) {
		Circle c = circles.get(sessionID);
		if (c != null)
			return new String[] { c.name, "quanzi" };
		JSONArray a = Store.seed().optJSONArray("sessions");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject s = a.optJSONObject(i);
			if (s.optString("sessionID").equals(sessionID))
				return new String[] { s.optString("sessionName"), s.optString("sessiontype") };
		}
		return null;
	}

	// ------------------------------------------------------------------ topics

	private static Reply topicGrid(Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = topics.size() - 1; i >= 0; i--)
			if (topics.get(i).sessionID.equals(p.get("sessionID")))
				rows.add(topicRow(topics.get(i), p.get("praseUserID")));
		return Reply.json(page(rows, p));
	}

	/** The post form of the recruitment, event and circle screens: sessionID and topicUserID in the query, title and content. */
	private static Reply addMobile(Map<String, String> p) {
		String userID = empty(p.get("topicUserID")) ? p.get("author") : p.get("topicUserID");
		return addTopic(p, userID) == null ? Reply.status(400) : Reply.status(200);
	}

	private static Reply addMobileNew(Map<String, String> p) {
		Topic t = addTopic(p, p.get("topicUserID"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", t == null ? 0 : 1);
		result.put("message", t == null ? "发布失败，标题和内容不能为空" : "发布成功");
		if (t != null)
			result.put("data", topicRow(t, t.userID));
		return Reply.json(result);
	}

	/**
	 * topicImg: comma-separated images, each a stored path ("/...") or base64 data that is stored here.
	 */
	private static Topic addTopic(Map<String, String> p, String userID) {
		if (Store.user(userID) == null || session(p.get("sessionID")) == null
				|| empty(p.get("title")) || empty(p.get("content")))
			return null;
		Topic t = new Topic();
		t.id = UUID.randomUUID().toString();
		t.sessionID = p.get("sessionID");
		t.userID = userID;
		t.title = p.get("title");
		t.content = p.get("content");
		t.topicType = empty(p.get("topicType")) ? "0" : p.get("topicType");
		t.topicEssence = empty(p.get("topicEssence")) ? "0" : p.get("topicEssence");
		t.topicClassify = p.get("topicClassify") == null ? "" : p.get("topicClassify");
		StringBuilder img = new StringBuilder();
		if (!empty(p.get("topicImg")) && !"null".equals(p.get("topicImg")))
			for (String part : p.get("topicImg").split(",")) {
				if (part.trim().isEmpty())
					continue;
				if (img.length() > 0)
					img.append(',');
				img.append(part.startsWith("/") ? part : Store.saveImage(part));
			}
		t.img = img.toString();
		t.time = System.currentTimeMillis();
		t.seq = ++seq;
		topics.add(t);
		return t;
	}

	private static Map<String, Object> topicRow(Topic t, String viewerID) {
		Map<String, Object> u = Store.user(t.userID);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("topicID", t.id);
		m.put("sessionID", t.sessionID);
		m.put("title", t.title);
		m.put("content", t.content);
		m.put("createDate", format(t.time, "yyyy-MM-dd HH:mm:ss"));
		m.put("createDateStr", format(t.time, "yyyy-MM-dd HH:mm"));
		m.put("topicUserID", t.userID);
		m.put("topicUserName", name(u));
		m.put("topicUserHead", str(u, "customerHeadImg"));
		m.put("custIdentity", str(u, "custIdentity"));
		m.put("topicImg", t.img);
		m.put("topicType", t.topicType);
		m.put("topicEssence", t.topicEssence);
		m.put("topicClassify", t.topicClassify);
		m.put("topicClassifyStr", topicCategoryName(t.topicClassify));
		m.put("topicReplyCount", replies(t.id).size());
		m.put("praisecount", t.praises.size());
		m.put("participatecount", t.participants.size());
		m.put("praise", t.praises.contains(viewerID));
		m.put("participate", t.participants.containsKey(viewerID));
		Circle c = circles.get(t.sessionID);
		m.put("authstrCount", c == null ? 0 : pending(c));
		return m;
	}

	/** {code, message, data: [{id, text}]}, the topic categories of the seed. */
	private static Reply combobox() {
		List<Object> data = new ArrayList<Object>();
		JSONArray a = Store.seed().optJSONArray("topicCategories");
		for (int i = 0; a != null && i < a.length(); i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", a.optJSONObject(i).optString("id"));
			m.put("text", a.optJSONObject(i).optString("text"));
			data.add(m);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", 1);
		result.put("message", "");
		result.put("data", data);
		return Reply.json(result);
	}

	private static String topicCategoryName(String id) {
		JSONArray a = Store.seed().optJSONArray("topicCategories");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("id").equals(id))
				return a.optJSONObject(i).optString("text");
		return "";
	}

	/** clickType 01 praises the topic, 02 signs up for it; each once per user. */
	private static Reply praise(Map<String, String> p) {
		Topic t = topic(p.get("topicID"));
		String userID = p.get("praseUserID");
		if (t == null || Store.user(userID) == null)
			return Reply.status(400);
		if ("01".equals(p.get("clickType")) && t.praises.add(userID))
			return Reply.status(200);
		if ("02".equals(p.get("clickType")) && !t.participants.containsKey(userID)) {
			t.participants.put(userID, System.currentTimeMillis());
			return Reply.status(200);
		}
		return Reply.status(400);
	}

	/**
	 * The user's feed, newest first: initiative "issue" (topics posted), "reply" (topics replied to, dated by the
	 * latest reply) or "participation" (topics signed up for, dated by the sign-up).
	 */
	private static Reply dynamic(Map<String, String> p) {
		String userID = p.get("topicUserID");
		String initiative = p.get("initiative");
		final Map<Topic, Long> dated = new HashMap<Topic, Long>();
		for (Topic t : topics) {
			if ("issue".equals(initiative) && t.userID.equals(userID))
				dated.put(t, t.time);
			else if ("participation".equals(initiative) && t.participants.containsKey(userID))
				dated.put(t, t.participants.get(userID));
		}
		if ("reply".equals(initiative))
			for (Answer a : answers)
				if (a.userID.equals(userID))
					dated.put(topic(a.topicID), a.time);
		List<Topic> list = new ArrayList<Topic>(dated.keySet());
		list.sort((a, b) -> dated.get(b).equals(dated.get(a)) ? Long.compare(b.seq, a.seq)
				: Long.compare(dated.get(b), dated.get(a)));
		List<Object> rows = new ArrayList<Object>();
		String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
		for (Topic t : list) {
			long time = dated.get(t);
			String[] s = session(t.sessionID);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("topicID", t.id);
			m.put("title", t.title);
			m.put("content", t.content);
			m.put("titleName", s == null ? "" : s[0]);
			m.put("sessiontype", s == null ? "" : s[1]);
			m.put("dynamicDate", format(time, "yyyy-MM-dd HH:mm:ss"));
			m.put("dynamicDateStr", today.equals(format(time, "yyyy-MM-dd")) ? "今天" : format(time, "dd-MM"));
			m.put("topicImgpath", t.img);
			m.put("praisecount", t.praises.size());
			m.put("participatecount", t.participants.size());
			m.put("topicReplyCount", replies(t.id).size());
			m.put("praise", t.praises.contains(userID));
			m.put("participate", t.participants.containsKey(userID));
			rows.add(m);
		}
		return Reply.json(page(rows, p));
	}

	private static Topic topic(String id) {
		for (Topic t : topics)
			if (t.id.equals(id))
				return t;
		return null;
	}

	// ------------------------------------------------------------------ replies

	/** A topic's replies, newest first, each with its replies (newest first) in toReplyList. */
	private static Reply replyGrid(Map<String, String> p) {
		Topic t = topic(p.get("topicID"));
		List<Object> rows = new ArrayList<Object>();
		List<Answer> list = replies(p.get("topicID"));
		for (int i = list.size() - 1; i >= 0; i--) {
			Answer a = list.get(i);
			Map<String, Object> u = Store.user(a.userID);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("replyID", a.id);
			m.put("replyUserID", a.userID);
			m.put("replyUserName", name(u));
			m.put("replyUserHead", str(u, "customerHeadImg"));
			m.put("replyTitle", a.title);
			m.put("content", a.content);
			m.put("replytime", format(a.time, "yyyy-MM-dd HH:mm:ss"));
			m.put("replytimeStr", format(a.time, "yyyy-MM-dd HH:mm"));
			m.put("topicTitle", t.title);
			String[] s = session(t.sessionID);
			m.put("rsessionTitle", s == null ? "" : s[0]);
			List<Object> to = new ArrayList<Object>();
			for (int j = a.children.size() - 1; j >= 0; j--) {
				Answer c = a.children.get(j);
				Map<String, Object> cu = Store.user(c.userID);
				Map<String, Object> cm = new LinkedHashMap<String, Object>();
				cm.put("replyID", c.id);
				cm.put("replyTitle", c.title);
				cm.put("content", c.content);
				cm.put("replyUserName", name(cu));
				cm.put("replytime", format(c.time, "yyyy-MM-dd HH:mm:ss"));
				// the author of this reply: the app opens this user's page from the name it shows
				cm.put("replytoUserID", c.userID);
				cm.put("replytoUserHead", str(cu, "customerHeadImg"));
				to.add(cm);
			}
			m.put("toReplyList", to);
			rows.add(m);
		}
		return Reply.json(page(rows, p));
	}

	/** topicID, replyUserID, replyTitle, content (rsID, the session, follows from the topic). */
	private static Reply addReply(Map<String, String> p) {
		Topic t = topic(p.get("topicID"));
		if (t == null || Store.user(p.get("replyUserID")) == null || empty(p.get("content")))
			return Reply.status(400);
		Answer a = answer(p);
		a.topicID = t.id;
		answers.add(a);
		return Reply.status(200);
	}

	/** replyToID (the reply answered), replyUserID, replyTitle, content. */
	private static Reply addReplyTo(Map<String, String> p) {
		Answer to = null;
		for (Answer a : answers)
			if (a.id.equals(p.get("replyToID")))
				to = a;
		if (to == null || Store.user(p.get("replyUserID")) == null || empty(p.get("content")))
			return Reply.status(400);
		Answer a = answer(p);
		a.topicID = to.topicID;
		a.toID = to.id;
		to.children.add(a);
		answers.add(a);
		return Reply.status(200);
	}

	private static Answer answer(Map<String, String> p) {
		Answer a = new Answer();
		a.id = UUID.randomUUID().toString();
		a.userID = p.get("replyUserID");
		a.title = p.get("replyTitle") == null ? "" : p.get("replyTitle");
		a.content = p.get("content");
		a.time = System.currentTimeMillis();
		a.seq = ++seq;
		return a;
	}

	/** A topic's direct replies, oldest first. */
	private static List<Answer> replies(String topicID) {
		List<Answer> list = new ArrayList<Answer>();
		for (Answer a : answers)
			if (a.toID == null && a.topicID.equals(topicID))
				list.add(a);
		return list;
	}

	// ------------------------------------------------------------------ helpers

	/** {total, rows}: page (from 1) of rows rows; all rows when the request names no page. */
	private static Map<String, Object> page(List<Object> all, Map<String, String> p) {
		List<Object> rows = all;
		if (!empty(p.get("page")) && !empty(p.get("rows"))) {
			int size = Integer.parseInt(p.get("rows"));
			int from = Math.max(0, (Integer.parseInt(p.get("page")) - 1) * size);
			rows = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", all.size());
		m.put("rows", new ArrayList<Object>(rows));
		return m;
	}

	private static String name(Map<String, Object> u) {
		String name = str(u, "customerName");
		return name.isEmpty() ? str(u, "loginName") : name;
	}

	private static String str(Map<String, Object> u, String key) {
		Object v = u == null ? null : u.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
