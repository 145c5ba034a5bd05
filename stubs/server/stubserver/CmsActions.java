/*
 * Part of the stand-in for the app's backend server: cMSContentAction (news categories and the articles of channels
 * 1 news, 2 stars, 3 magazine, from the seed) and versionAction (the current version in the seed and its download).
 * An article of channel 1 also belongs to a news category (`categoryId`); category "1" is the whole channel.
 * Each article's page is served at /cms/{contentId}.html (Store).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CmsActions {
	/** The host the app prefixes to image paths in lists (InfoAdapter); full image URLs use it too. */
	static final String IMG_HOST = "http://img-host.example";

	static Reply handle(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "classifyComoboUI":
			return jsonUtil(list(Store.seed().getJSONArray("newsCategories")));
		case "datagridUINew": {
			List<Map<String, Object>> rows = articles(p.get("channelId"), true);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("total", rows.size());
			data.put("rows", Backend.page(rows, p));
			data.put("viwepagerImgs", banners(rows, IMG_HOST));
			return jsonUtil(data);
		}
		case "datagridUI": {
			List<Map<String, Object>> rows = articles(p.get("channelId"), false);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("total", rows.size());
			m.put("rows", Backend.page(rows, p));
			m.put("viwepagerImgs", banners(rows, ""));
			return Reply.json(m);
		}
		case "cmsContentUI": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			JSONObject c = article(p.get("contentId"));
			m.put("success", c == null ? "false" : "true");
			m.put("obj", c == null ? "" : c.getString("html"));
			return Reply.json(m);
		}
		default:
			return Reply.status(404);
		}
	}

	/** versionAction!updateNewVersion: the seed's current version (raised by a test, an update is offered). */
	static Reply version(String method, Map<String, String> p) throws JSONException {
		if (!method.equals("updateNewVersion")) {
			return Reply.status(404);
		}
		return Reply.json(map(Store.seed().getJSONObject("version")));
	}

	/** JsonUtil's shape: code 1 and the data. */
	private static Reply jsonUtil(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("message", "");
		m.put("data", data);
		return Reply.json(m);
	}

	private static JSONObject article(String contentId) throws JSONException {
		JSONArray cms = Store.seed().getJSONArray("cms");
		for (int i = 0; i < cms.length(); i++) {
			if (cms.getJSONObject(i).getString("contentId").equals(contentId)) {
				return cms.getJSONObject(i);
			}
		}
		return null;
	}

	/** The rows of a channel (or, by category, of the news channel), newest first as the seed lists them. */
	private static List<Map<String, Object>> articles(String channelId, boolean byCategory) throws JSONException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray cms = Store.seed().getJSONArray("cms");
		for (int i = 0; i < cms.length(); i++) {
			JSONObject c = cms.getJSONObject(i);
			if (c.getString("channelId").equals(channelId)
					|| byCategory && c.optString("categoryId").equals(channelId)) {
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("contentId", c.getString("contentId"));
				r.put("title", c.getString("title"));
				r.put("description", c.getString("description"));
				r.put("tplContent", c.getString("tplContent"));
				r.put("titleImg", c.getString("titleImgUI"));
				r.put("titleImgUI", c.getString("titleImgUI"));
				r.put("releaseDateStr", c.getString("releaseDate"));
				r.put("webViewUrl", "http://app-server.example/cms/" + c.getString("contentId") + ".html");
				r.put("contentImgList", list(c.getJSONArray("contentImgList")));
				r.put("viewpagerImgUI", c.optString("viewpagerImgUI"));
				rows.add(r);
			}
		}
		return rows;
	}

	/** The banner items among the rows: those with a banner image, its path after the given host. */
	private static List<Map<String, Object>> banners(List<Map<String, Object>> rows, String host) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (!r.get("viewpagerImgUI").equals("")) {
				Map<String, Object> b = new LinkedHashMap<String, Object>(r);
				b.put("viewpagerImgUI", host + r.get("viewpagerImgUI"));
				b.put("viwepagerStr", "是");
				list.add(b);
			}
		}
		return list;
	}

	/** A seed JSON value as the Map/List tree that Reply writes. */
	static List<Object> list(JSONArray a) throws JSONException {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < a.length(); i++) {
			l.add(plain(a.get(i)));
		}
		return l;
	}

	static Map<String, Object> map(JSONObject o) throws JSONException {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			m.put(k, plain(o.get(k)));
		}
		return m;
	}

	private static Object plain(Object v) throws JSONException {
		return v instanceof JSONObject ? map((JSONObject) v) : v instanceof JSONArray ? list((JSONArray) v) : v;
	}
}
