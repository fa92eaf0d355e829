/*
 * Stand-in backend (see StubServer): discovery articles (发现). The articles come from the seed's "finds"
 * (id, title, content, publishTime, img1…img3, page = the article's html); the server serves each page at
 * /find/<id>.html (filePath) and a generated picture at every relative image path. Praises are per user.
 */
package com.lm.robin.server;

import static com.lm.robin.server.StubServer.fail;
import static com.lm.robin.server.StubServer.find;
import static com.lm.robin.server.StubServer.map;
import static com.lm.robin.server.StubServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class FindApi {

	static void register(final StubServer s) {
		/** id, title, content, publishTime, img1…img3 (path or URL) */
		final List<Map<String, Object>> finds = new ArrayList<>();
		/** discoveryId → the ids of the users who praise it */
		final Map<String, Set<String>> praisers = new LinkedHashMap<>();
		if (s.seed.has("finds")) {
			for (JsonElement e : s.seed.getAsJsonArray("finds")) {
				JsonObject o = e.getAsJsonObject();
				String id = o.get("id").getAsString();
				Map<String, Object> find = map("id", id, "title", text(o, "title"), "content", text(o, "content"),
						"publishTime", text(o, "publishTime"));
				for (int i = 1; i <= 3; i++) {
					String img = text(o, "img" + i);
					if (!img.isEmpty()) {
						find.put("img" + i, img);
						if (img.startsWith("/")) {
							s.uploads.put(img, picture(img));
						}
					}
				}
				s.uploads.put(page(id), text(o, "page").getBytes(StandardCharsets.UTF_8));
				finds.add(find);
				praisers.put(id, new HashSet<String>());
			}
		}

		s.routes.put("Find/getFindList.htm", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> find : StubServer.newestFirst(finds)) {
				rows.add(answer(s, find, praisers.get(find.get("id")), req.get("userId")));
			}
			return StubServer.page("Find", rows, req);
		});
		s.routes.put("Find/getFindDetails.htm", req -> {
			Map<String, Object> find = find(finds, "id", req.get("discoveryId"));
			if (find == null) {
				return fail("文章不存在");
			}
			return ok(map("FindDetails", answer(s, find, praisers.get(find.get("id")), req.get("userId"))));
		});
		s.routes.put("Find/praiseAndCancel.htm", req -> {
			Map<String, Object> find = find(finds, "id", req.get("discoveryId"));
			if (find == null) {
				return fail("文章不存在");
			}
			if (s.user(req.get("userId")) == null) {
				return fail("请先登录");
			}
			Set<String> users = praisers.get(find.get("id"));
			if ("1".equals(req.get("flag"))) {
				users.add(req.get("userId"));
			} else if ("-1".equals(req.get("flag"))) {
				users.remove(req.get("userId"));
			} else {
				return fail("参数错误");
			}
			return ok(map("FindResult", map("praiseNumber", users.size(),
					"isPraised", users.contains(req.get("userId")) ? 1 : 0)));
		});
	}

	/** the article as the app reads it: full URLs, praise count and whether this user praises it */
	private static Map<String, Object> answer(StubServer s, Map<String, Object> find, Set<String> users,
			String userId) {
		Map<String, Object> row = new LinkedHashMap<>(find);
		for (int i = 1; i <= 3; i++) {
			String img = (String) row.get("img" + i);
			if (img != null && img.startsWith("/")) {
				row.put("img" + i, s.url(img));
			}
		}
		row.put("filePath", s.url(page((String) find.get("id"))));
		row.put("praiseNumber", users.size());
		row.put("isPraised", users.contains(userId) ? 1 : 0);
		return row;
	}

	private static String page(String id) {
		return "/find/" + id + ".html";
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** a small picture of one colour (from the path) */
	private static byte[] picture(String path) {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
