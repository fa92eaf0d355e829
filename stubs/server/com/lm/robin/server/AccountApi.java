/* Stand-in backend (see StubServer): accounts — password login, SMS code login, set password, single pages. */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.ok;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class AccountApi {

	static void register(final StubServer s) {
		final Map<String, String> smsCodes = new HashMap<>();

		s.routes.put("appLogin.htm", req -> {
			Map<String, Object> user = find(s.users, "phone", req.get("phone"));
			if (user == null || req.get("password").isEmpty() || !req.get("password").equals(user.get("password"))) {
				return fail("账号或密码错误");
			}
			return ok(map("UserInfo", userInfo(user, 2)));
		});
		s.routes.put("User/getVCode.htm", req -> {
			String phone = req.get("phone");
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号格式不正确");
			}
			String code = StubServer.sixDigits();
			smsCodes.put(phone, code);
			// No text message is sent: unlike a real SMS service, this stub only records the code
			// in smsLog and prints it.
			String line = "SMS to " + phone + ": " + code;
			s.smsLog.add(line);
			System.out.println(line);
			return ok(map());
		});
		s.routes.put("User/smsLogin.htm", req -> {
			String phone = req.get("phone");
			String code = smsCodes.get(phone);
			if (code == null || !code.equals(req.get("smsCode"))) {
				return fail("验证码错误");
			}
			smsCodes.remove(phone);
			Map<String, Object> user = find(s.users, "phone", phone);
			if (user == null) {
				user = s.addUser(phone, "");
			}
			// a user who has not set a password yet is still new
			int flag = "".equals(user.get("password")) ? 0 : 2;
			return ok(map("UserInfo", userInfo(user, flag)));
		});
		s.routes.put("User/resetPassword.htm", req -> {
			Map<String, Object> user = s.user(req.get("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			if (req.get("password").length() < 6) {
				return fail("密码不能少于6位");
			}
			user.put("password", req.get("password"));
			return ok(map());
		});
		s.routes.put("User/getSinglePage.htm", req -> {
			JsonObject pages = s.seed.getAsJsonObject("pages");
			if (!pages.has(req.get("flag"))) {
				return fail("页面不存在");
			}
			return ok(map("UserNotice", map("content", pages.get(req.get("flag")).getAsString())));
		});
	}

	/** flag: 0 a new user, 2 an existing one */
	private static Map<String, Object> userInfo(Map<String, Object> user, int flag) {
		return map("userId", String.valueOf(user.get("id")), "phone", user.get("phone"),
				"password", user.get("password"), "flag", flag);
	}
}
