/*
 * Stand-in for the app's "zhigengniao" backend, which cannot be had: a small in-memory HTTP server
 * (JDK HttpServer + Gson) on 127.0.0.1 and a free port. It answers the URLs the managers post to with
 * {"status":1,"msg":..,"data":{..},"page":{..}}, computing each answer from what was posted before;
 * a refused request answers status 0 and a Chinese msg. start() points the app at it through the
 * system property robin.server. Server-side content that no screen writes comes from seed.json
 * (or the file named by the system property robin.seed).
 */
package com.lm.robin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StubServer {

	/** One request: form fields, and the files of a multipart form. */
	public static class Req {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public long id(String key) {
			try {
				return Long.parseLong(get(key).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		public int num(String key, int dflt) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	public interface Route {
		Map<String, Object> handle(Req req);
	}

	public static final String BASE = "/zhigengniao/app/";
	private static final Gson gson = new Gson();
	private static final Random random = new Random();

	public final Map<String, Route> routes = new HashMap<>();
	/** the SMS gateway's log: "SMS to <phone>: <code>" */
	public final List<String> smsLog = new ArrayList<>();
	public final JsonObject seed;
	public final Map<String, byte[]> uploads = new HashMap<>();

	// Records keep the app's JSON key names. Roles: 0 老师, 1 学生, 2 家长.
	/** id, phone, password, userName, gender, birthday, signature, touxiang_Url, background_Url */
	public final List<Map<String, Object>> users = new ArrayList<>();
	/** communityId, communityName, communityType ("0" 班级 / "1" 家庭), comCreateUserId */
	public final List<Map<String, Object>> circles = new ArrayList<>();
	/** userId, communityId, userRole, manager (1 = manager) */
	public final List<Map<String, Object>> members = new ArrayList<>();
	/** invitationCode, communityId, roler */
	public final List<Map<String, Object>> codes = new ArrayList<>();
	/** tieziId, tieziType (0 post / 1 notice / 2 score), userId, communityId, content, roler, publishTime, img1… */
	public final List<Map<String, Object>> posts = new ArrayList<>();
	/** tieziId, userId: a praise, or for a notice its confirmed receipt */
	public final List<Map<String, Object>> praises = new ArrayList<>();
	/** id, tieziId, flag (0 comment / 1 reply), userId, repliedUserId, content, publishTime, sortTime */
	public final List<Map<String, Object>> comments = new ArrayList<>();
	/** userId, tieziId, reportType */
	public final List<Map<String, Object>> reports = new ArrayList<>();
	/** userId, tieziId, publishTime: a notice for a member */
	public final List<Map<String, Object>> letters = new ArrayList<>();
	/** userId, content, phone */
	public final List<Map<String, Object>> feedbacks = new ArrayList<>();

	private HttpServer http;
	private long lastId = 100;
	private long lastTime = 0;

	public StubServer() {
		this(null);
	}

	public StubServer(String seedPath) {
		seed = loadSeed(seedPath != null ? seedPath : System.getProperty("robin.seed"));
		AccountApi.register(this);
		InviteApi.register(this);
		MineApi.register(this);
		CircleApi.register(this);
		FindApi.register(this);
		DynamicApi.register(this);
	}

	/** Starts the stand-in on 127.0.0.1 and a free port, and points the app at it. */
	public static StubServer start() {
		StubServer server = new StubServer();
		server.listen();
		return server;
	}

	public void listen() {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.setExecutor(Executors.newSingleThreadExecutor());
		http.createContext("/", this::serve);
		http.start();
		System.setProperty("robin.server", url(""));
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** http://127.0.0.1:port + path */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	private static JsonObject loadSeed(String path) {
		try (Reader in = path != null
				? Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8)
				: new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			return gson.fromJson(in, JsonObject.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		synchronized (this) {
			if (uploads.containsKey(path)) {
				body = uploads.get(path);
				type = path.endsWith(".html") ? "text/html; charset=UTF-8" : "image/jpeg";
			} else {
				code = path.startsWith(BASE) ? 200 : 404;
				Route route = path.startsWith(BASE) ? routes.get(path.substring(BASE.length())) : null;
				Map<String, Object> answer = route == null ? fail("接口不存在") : route.handle(parse(ex));
				body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		byte[] data = readAll(ex.getRequestBody());
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(data, type.substring(type.indexOf("boundary=") + 9), req);
		} else {
			form(new String(data, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void form(String text, Req req) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(byte[] data, String boundary, Req req) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(head, "filename") != null) {
				req.files.put(name, bytes);
			} else {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- helpers for the APIs ----

	public static Map<String, Object> ok(Map<String, Object> data) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", 1);
		answer.put("msg", "成功");
		answer.put("data", data);
		return answer;
	}

	/** ok with one page of rows under data[key] and the page block (pageNo counts from 0). */
	public static Map<String, Object> page(String key, List<?> rows, Req req) {
		int pageSize = Math.max(1, req.num("pageSize", 10));
		int pageNo = Math.max(0, req.num("pageNo", 0));
		int from = (int) Math.min(rows.size(), (long) pageNo * pageSize);
		int to = (int) Math.min(rows.size(), (long) from + pageSize);
		Map<String, Object> answer = ok(map(key, new ArrayList<>(rows.subList(from, to))));
		answer.put("page", pageBlock(pageNo, pageSize, rows.size()));
		return answer;
	}

	/** the page block; the app may ask for Integer.MAX_VALUE rows a page */
	public static Map<String, Object> pageBlock(int pageNo, int pageSize, int total) {
		return map("pageNo", pageNo, "pageCount", (int) ((total + (long) pageSize - 1) / pageSize),
				"totalCount", total);
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", 0);
		answer.put("msg", msg);
		return answer;
	}

	/** map("k1", v1, "k2", v2, …) */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** a random code of six digits (SMS and invite codes) */
	public static String sixDigits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** whether the membership is a manager's */
	public static boolean isManager(Map<String, Object> member) {
		return member != null && "1".equals(String.valueOf(member.get("manager")));
	}

	public synchronized long newId() {
		return ++lastId;
	}

	/** "yyyy-MM-dd HH:mm:ss", strictly increasing so that newest first is well defined */
	public synchronized String now() {
		lastTime = Math.max(lastTime + 1000, System.currentTimeMillis());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastTime));
	}

	/** image URLs go out as null, never "" (the app hands them to Picasso unchecked) */
	public static Object blankToNull(Object value) {
		return value == null || String.valueOf(value).isEmpty() ? null : value;
	}

	/** a copy of the rows, newest publishTime first */
	public static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		out.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("publishTime"))).reversed());
		return out;
	}

	/** a user as the app reads one (PersonDetails; image URLs left out when there are none) */
	public static Map<String, Object> person(Map<String, Object> user) {
		return map("id", user.get("id"), "userName", user.get("userName"), "phone", user.get("phone"),
				"birthday", user.get("birthday"), "gender", user.get("gender"),
				"signature", user.get("signature"), "touxiang_Url", blankToNull(user.get("touxiang_Url")),
				"background_Url", blankToNull(user.get("background_Url")));
	}

	public static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	public static List<Map<String, Object>> all(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				out.add(row);
			}
		}
		return out;
	}

	public Map<String, Object> addUser(String phone, String password) {
		Map<String, Object> user = map("id", newId(), "phone", phone, "password", password,
				"userName", phone, "gender", "", "birthday", "", "signature", "");
		users.add(user);
		return user;
	}

	public Map<String, Object> user(Object id) {
		return find(users, "id", id);
	}

	/** a new circle with its creator as manager in the given role */
	public Map<String, Object> addCircle(String name, String type, long creatorId, int role) {
		Map<String, Object> circle = map("communityId", newId(), "communityName", name,
				"communityType", type, "comCreateUserId", creatorId);
		circles.add(circle);
		join(creatorId, (Long) circle.get("communityId"), role, 1);
		return circle;
	}

	public Map<String, Object> join(long userId, long communityId, int role, int manager) {
		Map<String, Object> member = member(userId, communityId);
		if (member == null) {
			member = map("userId", userId, "communityId", communityId, "userRole", role, "manager", manager);
			members.add(member);
		}
		return member;
	}

	public Map<String, Object> member(Object userId, Object communityId) {
		for (Map<String, Object> m : all(members, "userId", userId)) {
			if (String.valueOf(communityId).equals(String.valueOf(m.get("communityId")))) {
				return m;
			}
		}
		return null;
	}

	/** a new post for every role */
	public Map<String, Object> addPost(long userId, long communityId, int type, String content) {
		return addPost(userId, communityId, type, content, "");
	}

	/** a new post; a notice also makes a letter for every other member it is for */
	public Map<String, Object> addPost(long userId, long communityId, int type, String content, String roler) {
		Map<String, Object> post = map("tieziId", newId(), "tieziType", type, "userId", userId,
				"communityId", communityId, "content", content, "roler", roler, "publishTime", now());
		posts.add(post);
		if (type == 1) {
			for (Map<String, Object> m : all(members, "communityId", communityId)) {
				if (!String.valueOf(userId).equals(String.valueOf(m.get("userId"))) && isFor(post, m)) {
					letters.add(map("userId", m.get("userId"), "tieziId", post.get("tieziId"),
							"publishTime", post.get("publishTime")));
				}
			}
		}
		return post;
	}

	/** whether the post is for the member: its roler ("1,2") lists the member's role, or lists none */
	private static boolean isFor(Map<String, Object> post, Map<String, Object> member) {
		String roler = String.valueOf(post.get("roler"));
		return roler.isEmpty() || Arrays.asList(roler.split(",")).contains(String.valueOf(member.get("userRole")));
	}

	/** a notice's receivers: the members it is for and its author, who confirms it on publishing */
	public int receivers(Map<String, Object> post) {
		int n = 0;
		for (Map<String, Object> m : all(members, "communityId", post.get("communityId"))) {
			if (isFor(post, m) || String.valueOf(post.get("userId")).equals(String.valueOf(m.get("userId")))) {
				n++;
			}
		}
		return n;
	}

	/** keeps an upload and gives the URL that serves it back */
	public String keepUpload(byte[] data) {
		String path = "/uploads/" + newId() + ".jpg";
		uploads.put(path, data);
		return url(path);
	}
}
