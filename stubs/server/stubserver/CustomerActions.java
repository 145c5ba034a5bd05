/*
 * Part of the stand-in for the app's backend server: customerAction (accounts, login, profile, schoolmates, circle
 * members). custIdentity: "00" profile incomplete, "01" complete (updateInfo), "02" certification applied
 * (applyIdentify), "03" certified - set by an administrator only, so no call here sets it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CustomerActions {

	static Reply handle(String method, Map<String, String> p) {
		switch (method) {
		case "sendVerify_reg":
			Store.sendCode("reg", p.get("loginname"), p.get("loginname"), p.get("verifyCode"));
			return ok("验证码已发送");
		case "reg":
			return reg(p);
		case "sendVerify_retrieve":
			return sendVerifyRetrieve(p);
		case "resetPWD":
			return resetPwd(p);
		case "changeLoName_retrieve":
			Store.sendCode("change", p.get("loginname"), p.get("loginname"), p.get("verifyCode"));
			return ok("验证码已发送");
		case "changeLoginname":
			return changeLoginname(p);
		case "changeEmail":
			return changeEmail(p);
		case "loginNew":
			return login(p);
		case "myFriendsGridUI":
			return friends(p);
		case "findOtherCustomerInfo":
			return otherCustomer(p);
		case "justifyIdentifyUI":
			return identity(p);
		case "datagridUINew":
			return schoolmates(p);
		case "circleMemberUI":
			return members(p.get("sessionIdC"), "03", p);
		case "circleMemberGridUI":
			return members(p.get("sessionIdC"), "01", p);
		case "updateInfo":
			return updateInfo(p);
		case "applyIdentify":
			return applyIdentify(p);
		default:
			return Reply.status(404);
		}
	}

	private static Reply ok(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", "true");
		m.put("msg", msg);
		return Reply.json(m);
	}

	private static Reply fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", "false");
		m.put("msg", msg);
		return Reply.json(m);
	}

	private static Reply reg(Map<String, String> p) {
		String loginname = p.get("loginname");
		if (Store.userByLoginname(loginname) != null) {
			return fail("该手机号已注册");
		}
		if (!Store.useCode("reg", loginname)) {
			return fail("请先获取验证码");
		}
		Store.addUser(loginname, p.get("password"), p.get("email"));
		return ok("注册成功");
	}

	private static Reply sendVerifyRetrieve(Map<String, String> p) {
		Map<String, Object> u = Store.userByLoginname(p.get("loginname"));
		if (u == null) {
			return fail("该用户不存在");
		}
		String email = (String) u.get("email");
		boolean byMail = "02".equals(p.get("verifyType"));
		Store.sendCode("retrieve", p.get("loginname"), byMail ? email : p.get("loginname"), p.get("verifyCode"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", "true");
		m.put("msg", "验证码已发送");
		m.put("obj", byMail ? email : p.get("loginname"));
		return Reply.json(m);
	}

	private static Reply resetPwd(Map<String, String> p) {
		Map<String, Object> u = Store.userByLoginname(p.get("loginname"));
		if (u == null || !Store.useCode("retrieve", p.get("loginname"))) {
			return fail("密码修改失败");
		}
		u.put("password", p.get("password"));
		return ok("密码修改成功");
	}

	private static Reply changeLoginname(Map<String, String> p) {
		Map<String, Object> u = Store.user(p.get("cust_userId"));
		String newName = p.get("newloginname");
		if (u == null) {
			return fail("该用户不存在");
		}
		if (Store.userByLoginname(newName) != null) {
			return fail("该手机号已注册");
		}
		if (!Store.useCode("change", newName)) {
			return fail("请先获取验证码");
		}
		u.put("loginname", newName);
		u.put("loginName", newName);
		return ok("修改成功");
	}

	private static Reply changeEmail(Map<String, String> p) {
		Map<String, Object> u = Store.user(p.get("cust_userId"));
		if (u == null) {
			return fail("该用户不存在");
		}
		u.put("email", p.get("email"));
		return ok("修改成功");
	}

	private static Reply login(Map<String, String> p) {
		Map<String, Object> u = Store.userByLoginname(p.get("loginname"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (u == null || !u.get("password").equals(p.get("password"))) {
			m.put("code", 0);
			m.put("message", "用户名或密码错误");
			return Reply.json(m);
		}
		int count = (Integer) u.get("logonCount");
		u.put("logonCount", count + 1);
		Map<String, Object> data = Store.profile(u);
		data.put("logonCount", count);
		data.put("jSESSIONID", UUID.randomUUID().toString());
		m.put("code", 1);
		m.put("message", "登录成功");
		m.put("remark", "00".equals(u.get("custIdentity")) ? "userInfoImperfect" : "");
		m.put("data", data);
		return Reply.json(m);
	}

	private static Reply rows(List<?> all, Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", all.size());
		m.put("rows", Backend.page(all, p));
		return Reply.json(m);
	}

	private static Reply friends(Map<String, String> p) {
		Map<String, Object> u = Store.userByLoginname(p.get("loginname"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (u != null) {
			for (Map<String, Object> f : Store.users()) {
				if (Store.friendsOf((String) u.get("customerID")).contains(f.get("customerID"))) {
					list.add(Store.profile(f));
				}
			}
		}
		return rows(list, p);
	}

	private static Reply otherCustomer(Map<String, String> p) {
		Map<String, Object> other = Store.user(p.get("cust_userId"));
		Map<String, Object> me = Store.userByLoginname(p.get("loginname"));
		if (other == null) {
			return fail("该用户不存在");
		}
		Map<String, Object> m = Store.profile(other);
		boolean friend = me != null && Store.friendsOf((String) me.get("customerID")).contains(other.get("customerID"));
		m.put("friendship", friend ? "friend" : "stranger");
		return Reply.json(m);
	}

	private static Reply identity(Map<String, String> p) {
		Map<String, Object> u = Store.user(p.get("customerID"));
		if (u == null) {
			return fail("该用户不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", "true");
		m.put("obj", u.get("custIdentity"));
		return Reply.json(m);
	}

	/** Other users, by province and city (0 = any) and a part of the name; JsonUtil's code/data shape. */
	private static Reply schoolmates(Map<String, String> p) {
		int province = Backend.num(p, "province", 0);
		int city = Backend.num(p, "city", 0);
		String name = p.get("customerName") == null ? "" : p.get("customerName");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : Store.users()) {
			if (!u.get("customerID").equals(p.get("customerID"))
					&& (province == 0 || province == (Integer) u.get("province"))
					&& (city == 0 || city == (Integer) u.get("city"))
					&& ((String) u.get("customerName")).contains(name)) {
				list.add(Store.profile(u));
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("total", list.size());
		data.put("rows", Backend.page(list, p));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("message", "");
		m.put("data", data);
		return Reply.json(m);
	}

	/** A circle's users of one relation (BbsActions holds the memberships): 03 members, 01 applicants. */
	private static Reply members(String sessionID, String circleRelation, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : BbsActions.members(sessionID, circleRelation)) {
			list.add(Store.profile(Store.user(id)));
		}
		return rows(list, p);
	}

	/** Form POST: 200 only when the profile was saved. */
	private static Reply updateInfo(Map<String, String> p) {
		Map<String, Object> u = Store.user(p.get("customerID"));
		if (u == null || p.get("customerName") == null || p.get("customerName").isEmpty()) {
			return Reply.status(400);
		}
		for (String k : new String[] { "customerName", "college", "major", "year", "company" }) {
			if (p.containsKey(k)) {
				u.put(k, p.get(k));
			}
		}
		u.put("province", Backend.num(p, "province", (Integer) u.get("province")));
		u.put("city", Backend.num(p, "city", (Integer) u.get("city")));
		if ("00".equals(u.get("custIdentity"))) {
			u.put("custIdentity", "01");
		}
		return Reply.status(200);
	}

	/** Form POST: 200 only when the application was recorded (the profile must be complete, not yet certified). */
	private static Reply applyIdentify(Map<String, String> p) {
		Map<String, Object> u = Store.user(p.get("customerID"));
		if (u == null || "00".equals(u.get("custIdentity")) || "03".equals(u.get("custIdentity"))) {
			return Reply.status(400);
		}
		u.put("realName", p.get("customerName"));
		u.put("customerSFZ", p.get("customerSFZ"));
		u.put("customerPhone", p.get("customerPhone"));
		u.put("custIdentity", "02");
		return Reply.status(200);
	}
}
