/*
 * Stand-in backend (see StubServer): circles — my circles, create, the circle page (all / notice / score,
 * newest first), members sorted by role, rename, exit, remove a member, publish (post 0 / notice 1 /
 * score 2; pictures img1…img9) and delete a post. Invite and registration codes are in InviteApi; praises, receipts and
 * the manager flag in DynamicApi.
 */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.all;
import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.newestFirst;
import static com.lm.robin.server.StubServer.ok;
import static com.lm.robin.server.StubServer.page;
import static com.lm.robin.server.StubServer.person;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class CircleApi {

	static void register(final StubServer s) {
		s.routes.put("Community/getCommunityList.htm", req -> {
			if (s.user(req.get("userId")) == null) {
				return fail("用户不存在");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : all(s.members, "userId", req.get("userId"))) {
				Map<String, Object> circle = find(s.circles, "communityId", m.get("communityId"));
				if (circle != null) {
					rows.add(circle(s, circle));
				}
			}
			// 新建或新加入的圈子在前
			rows.sort(Comparator.comparingLong((Map<String, Object> c) -> num(c.get("communityId"))).reversed());
			return page("CommunityList", rows, req);
		});
		s.routes.put("Community/createCommunity.htm", req -> {
			String name = req.get("communityName").trim();
			String type = req.get("communityType");
			String role = req.get("roler");
			if (s.user(req.get("userId")) == null) {
				return fail("用户不存在");
			}
			if (name.isEmpty()) {
				return fail("圈子名称不能为空");
			}
			if (!type.matches("[01]")) {
				return fail("请选择圈子类型");
			}
			if (!role.matches("[012]")) {
				return fail("请选择创建圈子的角色");
			}
			if ("1".equals(type) && "0".equals(role)) {
				return fail("家庭圈子没有老师角色");
			}
			s.addCircle(name, type, req.id("userId"), Integer.parseInt(role));
			return ok(map());
		});
		s.routes.put("Community/getCommunityDetail.htm", req -> {
			Map<String, Object> circle = find(s.circles, "communityId", req.get("communityId"));
			if (circle == null) {
				return fail("圈子不存在");
			}
			if (s.member(req.get("userId"), circle.get("communityId")) == null) {
				return fail("您不是该圈子成员");
			}
			String flag = req.get("flag").isEmpty() ? "0" : req.get("flag");
			int members = all(s.members, "communityId", circle.get("communityId")).size();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> post : newestFirst(all(s.posts, "communityId", circle.get("communityId")))) {
				if ("0".equals(flag) || flag.equals(String.valueOf(post.get("tieziType")))) {
					Map<String, Object> row = DynamicApi.tiezi(s, post, req.get("userId"));
					row.put("noticeNumber", "1".equals(String.valueOf(post.get("tieziType"))) ? s.receivers(post) : 0);
					rows.add(row);
				}
			}
			Map<String, Object> answer = page("TieziList", rows, req);
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) answer.get("data");
			data.put("communityId", circle.get("communityId"));
			data.put("communityName", circle.get("communityName"));
			data.put("communityType", circle.get("communityType"));
			data.put("comUserNumber", members);
			return answer;
		});
		s.routes.put("Community/getCommunityUserList.htm", req -> {
			Map<String, Object> circle = find(s.circles, "communityId", req.get("communityId"));
			if (circle == null) {
				return fail("圈子不存在");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : all(s.members, "communityId", circle.get("communityId"))) {
				Map<String, Object> user = s.user(m.get("userId"));
				if (user != null) {
					Map<String, Object> row = person(user);
					row.put("userRole", m.get("userRole"));
					row.put("isCreator", String.valueOf(user.get("id")).equals(
							String.valueOf(circle.get("comCreateUserId"))) ? 1 : 0);
					rows.add(row);
				}
			}
			// 按角色分组：老师、学生、家长（列表在每组第一位显示角色名）
			rows.sort(Comparator.comparingLong(r -> num(r.get("userRole"))));
			return page("result", rows, req);
		});
		s.routes.put("Community/updateCommunityName.htm", req -> {
			Map<String, Object> circle = find(s.circles, "communityId", req.get("communityId"));
			if (circle == null) {
				return fail("圈子不存在");
			}
			if (req.get("communityName").trim().isEmpty()) {
				return fail("圈子名称不能为空");
			}
			circle.put("communityName", req.get("communityName").trim());
			return ok(map());
		});
		s.routes.put("Community/exitCommunity.htm", req -> {
			Map<String, Object> member = s.member(req.get("userId"), req.get("communityId"));
			if (member == null) {
				return fail("您不是该圈子成员");
			}
			s.members.remove(member);
			Object communityId = member.get("communityId");
			// 最后一位成员退出时删除圈子和它的邀请码
			if (all(s.members, "communityId", communityId).isEmpty()) {
				s.circles.remove(find(s.circles, "communityId", communityId));
				s.codes.removeAll(all(s.codes, "communityId", communityId));
			}
			return ok(map());
		});
		s.routes.put("Community/delete_communityUser.htm", req -> {
			Map<String, Object> member = s.member(req.get("userId"), req.get("communityId"));
			Map<String, Object> circle = find(s.circles, "communityId", req.get("communityId"));
			if (member == null || circle == null) {
				return fail("该成员不在圈子中");
			}
			if (String.valueOf(circle.get("comCreateUserId")).equals(String.valueOf(member.get("userId")))) {
				return fail("不能删除圈子创建者");
			}
			s.members.remove(member);
			return ok(map());
		});
		s.routes.put("Community/createTiezi.htm", req -> {
			Map<String, Object> member = s.member(req.get("userId"), req.get("communityId"));
			String type = req.get("tieziType");
			if (member == null) {
				return fail("您不是该圈子成员");
			}
			if (!type.matches("[012]")) {
				return fail("帖子类型错误");
			}
			if (req.get("content").trim().isEmpty()) {
				return fail("内容不能为空");
			}
			if (!"0".equals(type) && !StubServer.isManager(member)) {
				return fail("1".equals(type) ? "只有管理员可以发布通知" : "只有管理员可以发布成绩");
			}
			Map<String, Object> post = s.addPost(num(member.get("userId")), num(member.get("communityId")),
					Integer.parseInt(type), req.get("content").trim(), req.get("roler"));
			for (int i = 1; i <= 9; i++) {
				if (req.files.containsKey("img" + i)) {
					post.put("img" + i, s.keepUpload(req.files.get("img" + i)));
				}
			}
			return ok(map("CardDetail", DynamicApi.tiezi(s, post, req.get("userId"))));
		});
		s.routes.put("Community/deleteTiezi.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("id"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			// 请求带有用户时，只有作者或该圈子的管理员可以删除
			if (!req.get("userId").isEmpty()) {
				Map<String, Object> member = s.member(req.get("userId"), post.get("communityId"));
				if (!StubServer.isManager(member) && !req.get("userId").equals(String.valueOf(post.get("userId")))) {
					return fail("只有作者或管理员可以删除");
				}
			}
			Object tieziId = post.get("tieziId");
			s.posts.remove(post);
			s.praises.removeAll(all(s.praises, "tieziId", tieziId));
			s.comments.removeAll(all(s.comments, "tieziId", tieziId));
			s.letters.removeAll(all(s.letters, "tieziId", tieziId));
			s.reports.removeAll(all(s.reports, "tieziId", tieziId));
			return ok(map());
		});
	}

	/** a circle as the circle list shows it */
	private static Map<String, Object> circle(StubServer s, Map<String, Object> circle) {
		return map("communityId", circle.get("communityId"), "communityName", circle.get("communityName"),
				"communityType", circle.get("communityType"), "comCreateUserId", circle.get("comCreateUserId"),
				"comUserNumber", all(s.members, "communityId", circle.get("communityId")).size());
	}

	private static long num(Object value) {
		return Long.parseLong(String.valueOf(value));
	}
}
