package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 后台服务器替身（stand-in）：the app's own server cannot be had, so this small HTTP server on
 * 127.0.0.1 keeps users, messages (posts, likes, comments), collections, places and feedback in
 * memory, and uploaded files, version info and the update package in its data folder, and
 * answers every call of serverproxy.HttpConstants from what it holds. It also stands in for the
 * SMS gateway (sms/send): the text it would send is printed, and kept per phone (sms/last).
 * JDK and Gson only, so it runs on its own:
 * mvn -q compile exec:java -Dexec.args="[port] [dataDir]" (8686, ./server-data).
 * Tests call start(port, dir) in-process and clear the data with the "reset" path.
 */
public class BackendServer implements HttpHandler {

	static final String[] MSG_ROW = {"id", "father", "user", "title", "detail", "module", "date", "time", "timestamp",
			"country", "province", "city", "area", "address", "building", "lng", "lat", "pic1", "pic2", "pic3", "pic4",
			"audio", "audio_length", "msg_province", "msg_city", "msg_district", "msg_address", "msg_building",
			"msg_lng", "msg_lat", "secret"};
	static final String[] USER_ROW = {"pwd", "name", "headpic", "birthday", "gender", "color", "mood", "province",
			"city", "bloodtype", "constellation", "level", "badgebuttomstring", "redpointstate", "todayexperience",
			"experience", "boardcount", "browsecount", "dayboardcount", "daydiscusscount", "daysharecount",
			"discusscount", "discussedcount", "message_secret", "comment_secret", "new_message"};

	/** 读写 JSON：数字原样保留其文本，null 字段照写，中文和 = 不转义 */
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
			.serializeNulls().disableHtmlEscaping().create();

	private static HttpServer server;

	private final File data;
	/**
	 * These stores live only in memory, so users, messages, collections, places, feedback and SMS
	 * texts are lost when the process ends, while uploaded files and version info stay in the data
	 * folder.
	 */
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final List<Map<String, Object>> msgs = new ArrayList<>();
	private final List<Map<String, Object>> colls = new ArrayList<>();
	private final List<Map<String, Object>> places = new ArrayList<>();
	private final List<Map<String, Object>> feeds = new ArrayList<>();
	private final Map<String, String> sms = new HashMap<>();
	private int nextId;
	private int uploads;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		File dir = new File(args.length > 1 ? args[1] : "server-data");
		System.out.println(start(port, dir) ? "server on http://127.0.0.1:" + port + "/, data in " + dir.getAbsolutePath()
				: "port " + port + " is already in use");
	}

	/** 启动服务器。端口已被占用时视为已在运行，返回 false（tests may call it from every sandbox） */
	public static synchronized boolean start(int port, File dir) throws IOException {
		if (server != null) {
			return false;
		}
		BackendServer b = new BackendServer(dir);
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (BindException e) {
			return false;
		}
		s.createContext("/", b);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		server = s;
		return true;
	}

	BackendServer(File dir) throws IOException {
		data = dir;
		new File(dir, "sto/version").mkdirs();
		new File(dir, "msgfile").mkdirs();
		new File(dir, "version").mkdirs();
		// 版本信息是数据目录中的文件，缺少时写入默认值
		for (String[] f : new String[][]{{"version/info", "[{\"verCode\":\"1\",\"verName\":\"1.0\",\"verInfo\":\"\"}]"},
				{"version/juhe", "[{\"verCode\":\"0\"}]"}}) {
			if (!new File(dir, f[0]).exists()) {
				Files.write(new File(dir, f[0]).toPath(), f[1].getBytes(UTF_8));
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = answer(ex.getRequestURI().getPath().substring(1), ex, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "ERROR";
		}
		if (reply == null) {
			status = 404;
			reply = "not found";
		}
		byte[] b = reply instanceof byte[] ? (byte[]) reply : reply instanceof String ? ((String) reply).getBytes(UTF_8)
				: GSON.toJson(reply).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
				: reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** 回答一个请求：Map/List 为 JSON，String 为文本，byte[] 为文件，null 为 404 */
	@SuppressWarnings("unchecked")
	private Object answer(String p, HttpExchange ex, byte[] body) throws IOException {
		if (p.startsWith("sto/") || p.startsWith("msgfile/") || p.startsWith("version/")) {
			File f = new File(data, p);
			return !p.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (p.startsWith("upload")) {
			Map<String, Object> f = multipart(type == null ? "" : type, body);
			String name = base(f.get("filename"));
			if ("uploadHeadPic".equals(p)) {
				Map<String, Object> u = users.get(text(f.get("userID")));
				if (u == null || f.get("file") == null) {
					return "ERROR";
				}
				// 每次上传换一个新名字，app 按文件名缓存头像
				name = System.currentTimeMillis() + "-" + (++uploads) + "_" + name;
				Files.write(new File(data, "sto/" + name).toPath(), (byte[]) f.get("file"));
				u.put("headpic", name);
				return "OK";
			}
			Map<String, Object> m = byId(f.get("msgid"));
			String field = String.valueOf(f.get("field"));
			if (!"uploadMessageFile".equals(p) || m == null || f.get("file") == null || !field.matches("pic[1-4]|audio")) {
				return "ERROR";
			}
			name = m.get("id") + "_" + field + "_" + name;
			Files.write(new File(data, "msgfile/" + name).toPath(), (byte[]) f.get("file"));
			m.put(field, name);
			return "OK";
		}
		if (p.startsWith("sms/")) {
			Map<String, String> a = form(ex.getRequestURI().getRawQuery());
			a.putAll(form(new String(body, UTF_8)));
			String phone = a.get("mobile");
			if ("sms/last".equals(p)) {
				return sms.get(phone);
			}
			if (!"sms/send".equals(p)) {
				return null;
			}
			if (phone == null || a.get("code") == null) {
				return map("error_code", 1, "reason", "missing mobile or code");
			}
			String text = "您的验证码是" + a.get("code") + "。";
			// Only the latest text per phone is kept, so a second send overwrites the earlier
			// code, and no text ever reaches a real phone.
			sms.put(phone, text);
			System.out.println("[SMS to " + phone + "] " + text);
			return map("error_code", 0, "reason", "OK");
		}
		String s = new String(body, UTF_8).trim();
		Map<String, Object> q = s.startsWith("{") ? GSON.fromJson(s, Map.class) : new HashMap<>();
		Map<String, Object> u = users.get(text(q.get("userID")));
		List<Object> out = new ArrayList<>();
		switch (p) {
		case "register":
			if (users.containsKey(text(q.get("userID")))) {
				return code(-1);
			}
			u = new LinkedHashMap<>();
			for (String k : USER_ROW) {
				u.put(k, k.matches("level|.*experience|.*count|.*_secret|new_message") ? "0" : null);
			}
			u.put("pwd", q.get("pwd"));
			users.put(text(q.get("userID")), u);
			return code(0);
		case "login":
			return code(u == null ? -1 : eq(u.get("pwd"), q.get("pwd")) ? 0 : -2);
		case "deleteUser":
			if (u == null || !eq(u.get("pwd"), q.get("pwd"))) {
				return code(u == null ? -1 : -2);
			}
			users.remove(text(q.get("userID")));
			return code(0);
		case "updatePwd":
			if (u == null || !eq(u.get("pwd"), q.get("oldpwd"))) {
				return code(-1);
			}
			u.put("pwd", q.get("pwd"));
			return code(0);
		case "updateUserInfo": {
			Map<String, Object> m = (Map<String, Object>) q.get("userMap");
			u = users.get(text(m.remove("userID")));
			if (u == null) {
				return code(-1);
			}
			u.putAll(m);
			return code(0);
		}
		case "getUserInfo":
			return u == null ? code(-1) : map("code", 0, "UserInfo", u);
		case "sendMessage": {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : MSG_ROW) {
				m.put(k, null);
			}
			m.putAll((Map<String, Object>) q.get("msgMap"));
			m.put("id", ++nextId);
			msgs.add(m);
			// 点赞或评论时，给被回复消息的作者置新消息标志
			Map<String, Object> father = byId(m.get("father"));
			if (eq(m.get("module"), "1") || eq(m.get("module"), "2")) {
				Map<String, Object> owner = father == null ? null : users.get(text(father.get("user")));
				if (owner != null) {
					owner.put("new_message", "1");
				}
			}
			return code(0);
		}
		case "getMessages": {
			Object sel = q.get("selMap");
			for (Map<String, Object> m : ordered(q.get("order"))) {
				if (sel instanceof Map && matches(m, (Map<String, Object>) sel)) {
					out.add(m);
				}
			}
			return map("code", 0, "msgList", out);
		}
		case "getMessagesByLL":
		case "getMessagesPageByLL2": {
			double lat = num(q.get("lat")), lng = num(q.get("lng"));
			double max = q.get("distance") == null ? 5000 : num(q.get("distance"));
			for (Map<String, Object> m : ordered(q.get("order"))) {
				double d;
				try {
					d = metres(lat, lng, num(m.get("msg_lat")), num(m.get("msg_lng")));
				} catch (RuntimeException e) {
					continue;
				}
				if (d <= max && (q.get("module") == null || eq(q.get("module"), m.get("module")))) {
					Map<String, Object> r = new LinkedHashMap<>(m);
					r.putIfAbsent("custom_building", m.get("msg_building"));
					out.add(r);
				}
			}
			if (q.get("rows") != null) {
				int rows = (int) num(q.get("rows"));
				int from = Math.min(out.size(), ((q.get("page") == null ? 1 : (int) num(q.get("page"))) - 1) * rows);
				out = out.subList(from, Math.min(out.size(), from + rows));
			}
			return map("code", 0, "msgList", out);
		}
		case "delMessages": {
			Object id = q.get("id");
			boolean one = id != null && !text(id).isEmpty();
			// 按 id 删除时，一并删除它的点赞和评论
			msgs.removeIf(m -> one ? eq(id, m.get("id")) || eq(id, m.get("father"))
					: eq(q.get("father"), m.get("father")) && eq(q.get("module"), m.get("module")) && eq(q.get("user"), m.get("user")));
			return code(0);
		}
		case "getListByModule":
			for (Map<String, Object> m : ordered("desc")) {
				Map<String, Object> father = byId(m.get("father"));
				if (eq(q.get("module"), m.get("module")) && father != null && eq(q.get("userID"), father.get("user"))) {
					Map<String, Object> r = new LinkedHashMap<>(m);
					Map<String, Object> author = users.getOrDefault(text(m.get("user")), new HashMap<>());
					r.putAll(map("fatitle", father.get("title"), "famsg_building", father.get("msg_building"),
							"name", author.get("name"), "headpic", author.get("headpic"), "color", author.get("color")));
					out.add(r);
				}
			}
			return map("code", 0, "msgList", out);
		case "addLocation":
			places.add((Map<String, Object>) q.get("locMap"));
			return code(0);
		case "getMsgLocation": {
			// 存下的地点，以及消息所在的地点
			List<Map<String, Object>> all = new ArrayList<>(places);
			for (Map<String, Object> m : msgs) {
				if (eq(m.get("module"), "0") && m.get("msg_building") != null) {
					all.add(map("province", m.get("msg_province"), "city", m.get("msg_city"), "district", m.get("msg_district"),
							"building", m.get("msg_building"), "custom_building", m.get("msg_building"),
							"lat", m.get("msg_lat"), "lng", m.get("msg_lng")));
				}
			}
			Object sel = q.get("selMap");
			for (Map<String, Object> l : all) {
				if (!(sel instanceof Map) || matches(l, (Map<String, Object>) sel)) {
					out.add(l);
				}
			}
			return map("code", 0, "locList", out);
		}
		case "addCollection": {
			Map<String, Object> c = (Map<String, Object>) q.get("collMap");
			for (Map<String, Object> o : colls) {
				if (eq(o.get("user"), c.get("user")) && eq(o.get("msgId"), c.get("msgId"))) {
					return code(0);
				}
			}
			colls.add(c);
			return code(0);
		}
		case "getCollections":
			for (Map<String, Object> c : colls) {
				if (eq(q.get("user"), c.get("user"))) {
					out.add(text(c.get("msgId")));
				}
			}
			return map("code", 0, "collList", out);
		case "delCollections":
			colls.removeIf(c -> eq(q.get("msgId"), c.get("msgId")));
			return code(0);
		case "addFeedback":
			feeds.add((Map<String, Object>) q.get("feedMap"));
			return code(0);
		case "getFeedbacks":
			for (Map<String, Object> f : feeds) {
				if (eq(q.get("userID"), f.get("userID"))) {
					out.add(map("content", f.get("content"), "addtime", f.get("addtime")));
				}
			}
			return map("code", 0, "feedList", out);
		// Reset empties every in-memory store and restarts message ids at 1, but it leaves
		// uploaded files, version info and the upload counter as they are.
		case "reset":
			users.clear();
			msgs.clear();
			colls.clear();
			places.clear();
			feeds.clear();
			sms.clear();
			nextId = 0;
			return code(0);
		default:
			return null;
		}
	}

	private List<Map<String, Object>> ordered(Object order) {
		List<Map<String, Object>> l = new ArrayList<>(msgs);
		if (!"asc".equals(text(order))) {
			Collections.reverse(l);
		}
		return l;
	}

	private Map<String, Object> byId(Object id) {
		for (Map<String, Object> m : msgs) {
			if (eq(id, m.get("id"))) {
				return m;
			}
		}
		return null;
	}

	private static boolean matches(Map<String, Object> row, Map<String, Object> sel) {
		for (Map.Entry<String, Object> e : sel.entrySet()) {
			if (!eq(e.getValue(), row.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/** 值按文本比较（module 可能是 0 或 "0"） */
	private static boolean eq(Object a, Object b) {
		return Objects.equals(text(a), text(b));
	}

	private static String text(Object o) {
		return o == null ? null : o.toString();
	}

	private static double num(Object o) {
		return Double.parseDouble(text(o).trim());
	}

	private static Map<String, Object> code(int code) {
		return map("code", code);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 两点间的大圆距离（米） */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** 上传文件名的最后一段，只保留可放进地址的字符 */
	private static String base(Object name) {
		String n = String.valueOf(name).replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
		return n.isEmpty() ? "file" : n;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				m.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
		}
		return m;
	}

	/** 解析 multipart/form-data：文本字段按 UTF-8 解码；带文件名的部分放在 "file"，文件名在 "filename" */
	static Map<String, Object> multipart(String type, byte[] body) {
		Map<String, Object> f = new HashMap<>();
		String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				f.put("filename", file.group(1));
				f.put("file", value.getBytes(ISO_8859_1));
			} else if (name.find()) {
				f.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return f;
	}
}
