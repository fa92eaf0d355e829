/*
 * Stand-in backend (see StubServer): invite codes. Community/createInviCode makes a 6-digit code for a
 * circle and a role; registration codes (starting Z or P) are issued by the school outside the app and
 * are added to StubServer.codes directly. Both kinds join the circle with the code's role.
 */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.ok;

import java.util.Map;

class InviteApi {

	static void register(final StubServer s) {
		s.routes.put("Community/createInviCode.htm", req -> {
			Map<String, Object> member = s.member(req.get("userId"), req.get("communityId"));
			if (member == null) {
				return fail("您不是该圈子成员");
			}
			if (!req.get("roler").matches("[012]")) {
				return fail("请选择邀请对象");
			}
			String code;
			do {
				code = StubServer.sixDigits();
			} while (find(s.codes, "invitationCode", code) != null);
			s.codes.add(map("invitationCode", code, "communityId", member.get("communityId"),
					"roler", req.get("roler")));
			return ok(map("InvitationCode", map("roler", req.get("roler"), "invitationCode", code)));
		});
		s.routes.put("Community/associateInvitationCode.htm", req -> {
			Map<String, Object> code = use(s, req.get("userId"), req.get("invitationCode"));
			return code == null ? fail("邀请码不存在")
					: ok(map("InviCode", map("communityId", code.get("communityId"))));
		});
		s.routes.put("relate_registerCode.htm", req -> {
			Map<String, Object> code = use(s, req.get("userId"), req.get("code"));
			return code == null ? fail("注册码不存在")
					: ok(map("Register", map("communityId", code.get("communityId"))));
		});
	}

	/** joins the user to the code's circle in the code's role; null when user or code is unknown */
	private static Map<String, Object> use(StubServer s, String userId, String text) {
		Map<String, Object> code = find(s.codes, "invitationCode", text.toUpperCase());
		if (code == null || s.user(userId) == null) {
			return null;
		}
		s.join(Long.parseLong(userId), (Long) code.get("communityId"),
				Integer.parseInt(String.valueOf(code.get("roler"))), 0);
		return code;
	}
}
