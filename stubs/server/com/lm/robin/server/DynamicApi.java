/*
 * Stand-in backend (see StubServer): the feed and posts — the feed of my circles (paged by the last item's
 * time), post detail, praises and notice receipts, comments and replies, reports and the manager flag.
 * Publishing and deleting posts (Community/*) are in CircleApi.
 */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.all;
import static com.lm.robin.server.StubServer.blankToNull;
import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.newestFirst;
import static com.lm.robin.server.StubServer.ok;
import static com.lm.robin.server.StubServer.page;
import static com.lm.robin.server.StubServer.pageBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DynamicApi {

	static final int MAX_COMMENT = 150;

	static void register(final StubServer s) {
		s.routes.put("Dynamic/getDynamicList.htm", req -> {
			// 没有圈子（或没有登录）的用户：动态为空
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> post : newestFirst(s.posts)) {
				if (s.member(req.get("userId"), post.get("communityId")) != null) {
					mine.add(post);
				}
			}
			int pageSize = Math.max(1, req.num("pageSize", 10));
			int pageNo = Math.max(0, req.num("pageNo", 0));
			String lastTime = req.get("lastTime");
			// 第一页从最新开始；之后的页取比上一页最后一条更早的帖子
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> post : mine) {
				if (rows.size() < pageSize
						&& (pageNo == 0 || String.valueOf(post.get("publishTime")).compareTo(lastTime) < 0)) {
					rows.add(tiezi(s, post, req.get("userId")));
				}
			}
			Map<String, Object> answer = ok(map("Dynamic", rows));
			answer.put("page", pageBlock(pageNo, pageSize, mine.size()));
			return answer;
		});
		s.routes.put("Dynamic/getTieziDetails.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			Map<String, Object> detail = tiezi(s, post, req.get("userId"));
			// 通知的接收人数：发布对象的成员和发布者本人（发布后也确认收到，见 ClassActivity）
			detail.put("noticeNumber", "1".equals(String.valueOf(post.get("tieziType"))) ? s.receivers(post) : 0);
			return ok(map("CardDetail", detail));
		});
		s.routes.put("Dynamic/getPraiseList.htm", req -> {
			final Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			int flag = "1".equals(req.get("tieziType")) ? 1 : 0;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> praise : all(s.praises, "tieziId", post.get("tieziId"))) {
				Map<String, Object> user = s.user(praise.get("userId"));
				Map<String, Object> member = s.member(praise.get("userId"), post.get("communityId"));
				if (user != null) {
					rows.add(map("userId", user.get("id"), "userName", user.get("userName"),
							"touxiangUrl", blankToNull(user.get("touxiang_Url")),
							"userRole", member == null ? 3 : member.get("userRole"), "flag", flag));
				}
			}
			rows.sort(Comparator.comparingInt(r -> Integer.parseInt(String.valueOf(r.get("userRole")))));
			return page("PraiseUserList", rows, req);
		});
		s.routes.put("Dynamic/praiseAndCancel.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			if (s.user(req.get("userId")) == null) {
				return fail("用户不存在");
			}
			Map<String, Object> mine = praise(s, req.get("userId"), post.get("tieziId"));
			if ("1".equals(req.get("flag"))) {
				if (mine == null) {
					s.praises.add(map("tieziId", post.get("tieziId"), "userId", s.user(req.get("userId")).get("id")));
				}
			} else {
				s.praises.remove(mine);
			}
			return ok(map("NewPrariseNumber",
					map("praiseNumber", all(s.praises, "tieziId", post.get("tieziId")).size())));
		});
		s.routes.put("Dynamic/getCommentReply.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : all(s.comments, "tieziId", post.get("tieziId"))) {
				rows.add(reply(s, c, post));
			}
			// 评论按时间先后，回复跟在所回复的评论之后
			rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("sortTime")))
					.thenComparing(r -> String.valueOf(r.get("flag")))
					.thenComparing(r -> String.valueOf(r.get("publishTime"))));
			return page("ReplyList", rows, req);
		});
		s.routes.put("Dynamic/commentAndReply.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			Map<String, Object> user = s.user(req.get("useId"));
			String content = req.get("content");
			boolean isReply = "1".equals(req.get("flag"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			if (user == null) {
				return fail("用户不存在");
			}
			if (content.trim().isEmpty()) {
				return fail("输入内容不能为空");
			}
			if (content.length() > MAX_COMMENT) {
				return fail("评论的字数不能超过150字！");
			}
			if (!isReply && !"0".equals(req.get("flag"))) {
				return fail("参数错误");
			}
			if (isReply && s.user(req.get("repliedUserId")) == null) {
				return fail("被回复的用户不存在");
			}
			String time = s.now();
			Map<String, Object> comment = map("id", s.newId(), "tieziId", post.get("tieziId"),
					"flag", isReply ? 1 : 0, "userId", user.get("id"),
					"repliedUserId", isReply ? s.user(req.get("repliedUserId")).get("id") : null,
					"content", content, "publishTime", time,
					"sortTime", isReply && !req.get("sortTime").isEmpty() ? req.get("sortTime") : time);
			s.comments.add(comment);
			return ok(map("CommentResult", reply(s, comment, post)));
		});
		s.routes.put("Dynamic/delete_Comment_Reply.htm", req -> {
			Map<String, Object> comment = find(s.comments, "id", req.get("id"));
			if (comment == null) {
				return fail("该评论已被删除");
			}
			s.comments.remove(comment);
			if ("0".equals(String.valueOf(comment.get("flag")))) {
				// 删除评论时一并删除它下面的回复
				for (Iterator<Map<String, Object>> it = s.comments.iterator(); it.hasNext();) {
					Map<String, Object> c = it.next();
					if (String.valueOf(comment.get("tieziId")).equals(String.valueOf(c.get("tieziId")))
							&& String.valueOf(comment.get("sortTime")).equals(String.valueOf(c.get("sortTime")))) {
						it.remove();
					}
				}
			}
			return ok(map());
		});
		s.routes.put("Dynamic/reportTiezi.htm", req -> {
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post == null) {
				return fail("该帖子已被删除");
			}
			if (!req.get("reportType").matches("[0-3]")) {
				return fail("请选择举报原因");
			}
			s.reports.add(map("userId", req.get("userId"), "tieziId", post.get("tieziId"),
					"reportType", Integer.parseInt(req.get("reportType"))));
			return ok(map());
		});
		s.routes.put("Dynamic/get_manager_flag.htm", req -> {
			Object communityId = req.get("communityId");
			Map<String, Object> post = find(s.posts, "tieziId", req.get("tieziId"));
			if (post != null) {
				communityId = post.get("communityId");
			}
			Map<String, Object> member = s.member(req.get("userId"), communityId);
			int flag = StubServer.isManager(member) ? 1 : 0;
			return ok(map("Magager", map("flag", flag)));
		});
	}

	/** a post as the feed and the detail show it, for the asking user */
	static Map<String, Object> tiezi(StubServer s, Map<String, Object> post, String askerId) {
		Map<String, Object> author = s.user(post.get("userId"));
		Map<String, Object> circle = find(s.circles, "communityId", post.get("communityId"));
		Object tieziId = post.get("tieziId");
		Map<String, Object> row = map("tieziId", tieziId, "tieziType", post.get("tieziType"),
				"userId", post.get("userId"), "userName", author == null ? "" : author.get("userName"),
				"touxiangUrl", author == null ? null : blankToNull(author.get("touxiang_Url")),
				"communityId", post.get("communityId"),
				"communityName", circle == null ? "" : circle.get("communityName"),
				"content", post.get("content"), "publishTime", post.get("publishTime"),
				"praiseNumber", all(s.praises, "tieziId", tieziId).size(),
				"isPraised", praise(s, askerId, tieziId) != null ? 1 : 0,
				"discussNumber", all(s.comments, "tieziId", tieziId).size());
		for (int i = 1; i <= 9; i++) {
			Object img = blankToNull(post.get("img" + i));
			if (img != null) {
				row.put("img" + i, img);
			}
		}
		return row;
	}

	/** a comment or reply as the post detail lists it */
	private static Map<String, Object> reply(StubServer s, Map<String, Object> c, Map<String, Object> post) {
		Map<String, Object> user = s.user(c.get("userId"));
		Map<String, Object> replied = c.get("repliedUserId") == null ? null : s.user(c.get("repliedUserId"));
		return map("id", c.get("id"), "flag", c.get("flag"), "userId", c.get("userId"),
				"userName", user == null ? "" : user.get("userName"),
				"touxiangUrl", user == null ? null : blankToNull(user.get("touxiang_Url")),
				"communityId", post.get("communityId"),
				"repliedUserName", replied == null ? null : replied.get("userName"),
				"content", c.get("content"), "publishTime", c.get("publishTime"), "sortTime", c.get("sortTime"));
	}

	private static Map<String, Object> praise(StubServer s, Object userId, Object tieziId) {
		for (Map<String, Object> p : all(s.praises, "tieziId", tieziId)) {
			if (String.valueOf(userId).equals(String.valueOf(p.get("userId")))) {
				return p;
			}
		}
		return null;
	}
}
