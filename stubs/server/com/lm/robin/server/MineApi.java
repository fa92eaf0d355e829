/*
 * Stand-in backend (see StubServer): my page and settings — profile, my posts, signature, name, messages
 * (the letters addPost makes for every notice), background upload (multipart), feedback and the newest
 * app version (top-level key "version" of the seed file).
 */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.blankToNull;
import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.newestFirst;
import static com.lm.robin.server.StubServer.ok;
import static com.lm.robin.server.StubServer.page;
import static com.lm.robin.server.StubServer.person;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MineApi {

	static void register(final StubServer s) {
		JsonObject newest = s.seed.getAsJsonObject("version");
		if (newest != null && newest.get("versionUrl").getAsString().startsWith("/")) {
			// 新版本的安装包：几个字节就够，这里不安装
			s.uploads.put(newest.get("versionUrl").getAsString(), "Robin apk".getBytes(StandardCharsets.UTF_8));
		}
		s.routes.put("Mine/getPersonInfo.htm", req -> {
			Map<String, Object> user = s.user(req.get("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			return ok(map("PersonDetails", person(user)));
		});
		s.routes.put("Mine/getMineList.htm", req -> {
			if (s.user(req.get("userId")) == null) {
				return fail("用户不存在");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> post : newestFirst(s.posts)) {
				if (req.get("userId").equals(String.valueOf(post.get("userId")))
						&& "0".equals(String.valueOf(post.get("tieziType")))) {
					rows.add(DynamicApi.tiezi(s, post, req.get("userId")));
				}
			}
			return page("JoinDetails", rows, req);
		});
		s.routes.put("Mine/alterSignature.htm", req -> {
			Map<String, Object> user = s.user(req.get("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			if (req.get("content").length() > 30) {
				return fail("签名不能超过30个字");
			}
			user.put("signature", req.get("content"));
			return ok(map("Signature", map("content", req.get("content"))));
		});
		s.routes.put("Mine/alterUserName.htm", req -> {
			Map<String, Object> user = s.user(req.get("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			String name = req.get("userName").trim();
			if (name.isEmpty() || name.length() > 10) {
				return fail("姓名为1-10个字");
			}
			user.put("userName", name);
			return ok(map("PersonDetails", person(user)));
		});
		s.routes.put("Mine/getPushMessage.htm", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> letter : newestFirst(StubServer.all(s.letters, "userId", req.get("userId")))) {
				Map<String, Object> post = find(s.posts, "tieziId", letter.get("tieziId"));
				if (post == null) {
					continue;
				}
				// userId: the notice's author (the notice detail shows its delete icon to the author)
				Map<String, Object> author = s.user(post.get("userId"));
				Object img = post.get("img1") != null ? post.get("img1")
						: author == null ? null : author.get("touxiang_Url");
				rows.add(map("tieziId", letter.get("tieziId"), "userId", post.get("userId"),
						"publishTime", letter.get("publishTime"), "img1", blankToNull(img)));
			}
			return page("Letters", rows, req);
		});
		s.routes.put("Mine/uploadBackground.htm", req -> {
			Map<String, Object> user = s.user(req.get("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			byte[] picture = req.files.get("background");
			if (picture == null || picture.length == 0) {
				return fail("请选择图片");
			}
			user.put("background_Url", s.keepUpload(picture));
			return ok(map("PersonDetails", person(user)));
		});
		s.routes.put("Setting/feedback.htm", req -> {
			String content = req.get("content").trim();
			if (content.length() < 10 || content.length() > 200) {
				return fail("反馈内容为10-200个字");
			}
			String phone = req.get("phone").trim();
			if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
				return fail("手机号格式不正确");
			}
			s.feedbacks.add(map("userId", req.get("userId"), "content", content, "phone", phone));
			return ok(map());
		});
		s.routes.put("Setting/getNewVersion.htm", req -> {
			if (newest != null && newest.get("versionCode").getAsInt() > req.num("versionCode", 0)) {
				String url = newest.get("versionUrl").getAsString();
				return ok(map("flag", 0, "versionUrl", url.startsWith("/") ? s.url(url) : url));
			}
			return ok(map("flag", 1));
		});
	}
}
