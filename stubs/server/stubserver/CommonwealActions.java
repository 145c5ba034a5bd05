/*
 * Part of the stand-in for the app's backend server: commonwealAction (the commonweal items of the seed, and the
 * comments users write on them, kept in Store).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommonwealActions {

	static Reply handle(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "datagridUI": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			JSONArray items = Store.seed().getJSONArray("commonweal");
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("contentId", c.getString("contentId"));
				r.put("title", c.getString("title"));
				r.put("content", c.getString("content"));
				r.put("createDate", c.getString("createDate"));
				r.put("titleImgUI", c.getString("titleImgUI"));
				rows.add(r);
			}
			return rows(rows, p);
		}
		case "commonwealDetail": {
			JSONObject c = item(p.get("contentId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("success", c == null ? "false" : "true");
			m.put("obj", c == null ? "" : c.getString("html"));
			return Reply.json(m);
		}
		case "comnwealReplyGridUI": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : Store.commonwealReplies) {
				if (r.get("contentId").equals(p.get("contentId"))) {
					Map<String, Object> u = Store.user((String) r.get("replyUserID"));
					Map<String, Object> row = new LinkedHashMap<String, Object>(r);
					row.put("replyUserName", u.get("customerName"));
					row.put("replyUserHead", u.get("customerHeadImg"));
					rows.add(0, row);
				}
			}
			return rows(rows, p);
		}
		case "addReplyUI": {
			// a form POST: 200 only when the comment was stored
			if (item(p.get("contentId")) == null || Store.user(p.get("replyUserID")) == null
					|| p.get("replyContent") == null || p.get("replyContent").isEmpty()) {
				return Reply.status(400);
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("contentId", p.get("contentId"));
			r.put("replyTitle", p.get("replyTitle"));
			r.put("replyContent", p.get("replyContent"));
			r.put("replyUserID", p.get("replyUserID"));
			r.put("replytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Store.commonwealReplies.add(r);
			return Reply.status(200);
		}
		default:
			return Reply.status(404);
		}
	}

	private static Reply rows(List<Map<String, Object>> all, Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", all.size());
		m.put("rows", Backend.page(all, p));
		return Reply.json(m);
	}

	private static JSONObject item(String contentId) throws JSONException {
		JSONArray items = Store.seed().getJSONArray("commonweal");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("contentId").equals(contentId)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}
}
