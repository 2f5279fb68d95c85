// Stand-in for the web API that the app talks to, which can't be had here: a small working
// replacement that keeps its data in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class StubApiServer {
	static final String APP_ID = "ek143", SECRET = "ek143-secret", SITE = "143";
	static final int PAGE = 10;

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User { String id, first, last, username, email, password, fbId, avatar = ""; }

	static class Group { String id, name, description, restriction; final Map<String, String> roles = new LinkedHashMap<>(); }

	static class Card { String id, number, userId, groupId; }

	// A post (owner = group id) or a private message (owner = thread id).
	static class Item { String id, owner, authorId, message, date; long page; List<Map<String, Object>> files; }

	static class Conv { String id; final List<String> members = new ArrayList<>(); final List<Item> msgs = new ArrayList<>(); }

	static class Blob { String name, type; byte[] bytes; }

	static class Req {
		String method, path, host;
		final Map<String, List<String>> params = new HashMap<>();
		final Map<String, Blob> files = new HashMap<>();

		String p(String name) {
			List<String> l = params.get(name);
			return l == null ? "" : l.get(0);
		}

		List<String> list(String name) {
			List<String> l = params.get(name);
			return l == null ? Collections.<String>emptyList() : l;
		}

		void add(String name, String value) {
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Card> cards = new LinkedHashMap<>();
	private final Map<String, Item> posts = new LinkedHashMap<>();
	private final Map<String, Conv> convs = new LinkedHashMap<>();
	private final Map<String, Blob> blobs = new HashMap<>();
	private final List<String> resets = new ArrayList<>();
	private final List<String[]> spam = new ArrayList<>();
	private long seq = 1000;
	private String host;

	public StubApiServer(int port) throws IOException {
		Group g = new Group();
		g.id = SITE;
		g.name = "Emergency Kit 143";
		g.description = "Emergency Kit 143: first aid tips, news and help for the members of the kit.";
		g.restriction = "MEMBERS_CAN_COMMENT";
		groups.put(g.id, g);
		blobs.put(SITE + "-avatar", png("avatar.png", 64, 64, 0xC62828));
		blobs.put(SITE + "-cover", png("cover.png", 320, 120, 0x1565C0));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static StubApiServer start(int port) throws IOException {
		return new StubApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub API server listening on http://127.0.0.1:" + s.getPort() + " (API under /v1)");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// Read-only views for in-process tests.
	public synchronized List<String> passwordResets() {
		return Collections.unmodifiableList(new ArrayList<>(resets));
	}

	public synchronized List<String[]> spamReports() {
		List<String[]> l = new ArrayList<>();
		for (String[] s : spam) l.add(s.clone());
		return Collections.unmodifiableList(l);
	}

	public synchronized boolean hasThread(String id) {
		return convs.containsKey(id);
	}

	public synchronized boolean hasMessage(String id) {
		for (Conv c : convs.values()) for (Item m : c.msgs) if (m.id.equals(id)) return true;
		return false;
	}

	public synchronized boolean hasPost(String id) {
		return posts.containsKey(id);
	}

	public synchronized int postCount() {
		return posts.size();
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		try {
			Req q = read(ex);
			synchronized (this) {
				host = q.host;
				out = route(q);
			}
			if (!(out instanceof Blob)) out = map("data", out);
		} catch (Fail f) {
			code = f.code;
			out = map("error", f.getMessage());
		} catch (RuntimeException e) {
			code = 500;
			out = map("error", String.valueOf(e));
		}
		byte[] body = out instanceof Blob ? ((Blob) out).bytes : json(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof Blob ? ((Blob) out).type : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private Object route(Req q) {
		String[] s = q.path.split("/");
		String m = q.method;
		if (m.equals("GET") && s.length == 3 && s[1].equals("files")) {
			if (!blobs.containsKey(s[2])) throw new Fail(404, "no such file");
			return blobs.get(s[2]);
		}
		if (s.length < 3 || !s[1].equals("v1")) throw new Fail(404, "no such endpoint");
		String r = m + " " + String.join("/", Arrays.copyOfRange(s, 2, s.length));
		String id = s.length > 3 ? s[3] : "";
		switch (r) {
		case "POST premium/register": return register(q);
		case "POST premium/login": return login(q);
		case "POST premium/login/facebook": return facebook(q);
		case "POST premium/forgot": return forgot(q);
		case "GET premium/feeds": return feeds(q, q.p("premiumId"), need(q, "pageId"));
		case "GET cards": return card(q);
		case "POST users/avatar": return avatar(q);
		case "POST users/profile": return profile(q);
		case "POST users/me": return user(auth(q));
		case "POST files": return upload(q);
		case "POST posts": return post(q);
		case "POST logout": return logout(q);
		case "GET messages": return threads(q);
		case "GET messages/thread": return thread(q);
		case "POST messages/send": return send(q);
		case "POST messages/reply": return reply(q);
		case "DELETE messages/remove": return remove(q);
		default:
		}
		if (s.length == 5 && r.equals("GET premium/" + id + "/feeds")) return feeds(q, id, null);
		if (s.length == 5 && r.equals("POST premium/" + id + "/groups")) {
			User u = auth(q);
			return list(group(site(id), u));
		}
		if (s.length == 5 && r.equals("POST premium/" + id + "/details")) {
			User u = auth(q);
			app(q.p("appId"), q.p("secret"));
			return group(site(id), u);
		}
		if (s.length == 5 && r.equals("POST posts/" + id + "/spam")) return spam(q, id);
		if (s.length == 5 && r.equals("POST groups/" + id + "/members")) {
			auth(q);
			Group g = groups.get(id);
			if (g == null) throw new Fail(404, "no such group");
			List<Object> l = new ArrayList<>();
			for (String uid : g.roles.keySet()) l.add(user(users.get(uid)));
			return l;
		}
		throw new Fail(404, "no such endpoint");
	}

	// Accounts and sessions.
	private Object register(Req q) {
		String[] f = new String[8];
		String[] names = { "premiumId", "first-name", "last-name", "username", "email", "password", "appId", "secret" };
		for (int i = 0; i < names.length; i++) f[i] = need(q, "info[" + names[i] + "]");
		app(f[6], f[7]);
		Group g = site(f[0]);
		if (byEmail(f[4]) != null) throw new Fail(400, "email already registered");
		User u = new User();
		u.id = next();
		u.first = f[1];
		u.last = f[2];
		u.username = f[3];
		u.email = f[4].trim();
		u.password = f[5];
		users.put(u.id, u);
		join(g, u);
		return user(u);
	}

	private Object login(Req q) {
		String email = need(q, "email"), password = need(q, "password");
		app(need(q, "appId"), need(q, "secret"));
		Group g = site(need(q, "premiumId"));
		User u = byEmail(email);
		if (u == null || u.password == null || !u.password.equals(password)) throw new Fail(401, "wrong email or password");
		return session(u, g);
	}

	private Object facebook(Req q) {
		String fbId = need(q, "facebook[id]");
		need(q, "facebook[access_token]");
		app(need(q, "facebook[appId]"), need(q, "facebook[secret]"));
		Group g = site(need(q, "facebook[premiumId]"));
		String email = q.p("facebook[email]").trim();
		User u = null;
		for (User x : users.values()) if (fbId.equals(x.fbId)) u = x;
		if (u == null && !email.isEmpty()) u = byEmail(email);
		if (u == null) {
			u = new User();
			u.id = next();
			u.first = q.p("facebook[first-name]");
			u.last = q.p("facebook[last-name]");
			u.username = q.p("facebook[username]");
			u.email = email;
			users.put(u.id, u);
		}
		u.fbId = fbId;
		return session(u, g);
	}

	private Object session(User u, Group g) {
		Card c = join(g, u);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return map("access_token", token, "user", user(u), "card", card(c), "group", group(g, u));
	}

	private Card join(Group g, User u) {
		if (!g.roles.containsKey(u.id)) {
			g.roles.put(u.id, g.roles.isEmpty() ? "owner" : "member");
			Card c = new Card();
			c.id = next();
			c.number = g.id + "-" + c.id;
			c.userId = u.id;
			c.groupId = g.id;
			cards.put(c.id, c);
		}
		for (Card c : cards.values()) if (c.userId.equals(u.id) && c.groupId.equals(g.id)) return c;
		throw new IllegalStateException("member without card");
	}

	private Object forgot(Req q) {
		site(need(q, "premiumId"));
		app(need(q, "appId"), need(q, "secret"));
		String email = need(q, "email").trim();
		if (byEmail(email) == null) throw new Fail(404, "no user with this email");
		resets.add(email);
		return "sent";
	}

	private Object logout(Req q) {
		auth(q);
		tokens.remove(q.p("access_token"));
		return "logged out";
	}

	private Object card(Req q) {
		User u = auth(q);
		Card c = cards.get(q.p("id"));
		if (c == null || !c.userId.equals(u.id)) throw new Fail(404, "no such card");
		return card(c);
	}

	private Object avatar(Req q) {
		User u = auth(q);
		u.avatar = (String) upload(q).get("url");
		return user(u);
	}

	private Object profile(Req q) {
		User u = auth(q);
		String v;
		if (!(v = q.p("firstName")).trim().isEmpty()) u.first = v;
		if (!(v = q.p("lastName")).trim().isEmpty()) u.last = v;
		if (!(v = q.p("username")).trim().isEmpty()) u.username = v;
		if (!(v = q.p("password")).isEmpty()) u.password = v;
		return user(u);
	}

	private Map<String, Object> upload(Req q) {
		auth(q);
		Blob b = q.files.get("file");
		if (b == null) throw new Fail(400, "missing file");
		String id = next();
		blobs.put(id, b);
		return map("id", id, "name", b.name, "url", "http://" + host + "/files/" + id);
	}

	// Posts and feeds.
	private Object post(Req q) {
		User u = auth(q);
		String message = q.p("message");
		List<Map<String, Object>> files = attachments(q, message);
		Map<String, Object> made = new LinkedHashMap<>();
		for (String gid : new LinkedHashSet<>(q.list("groupIds[]"))) {
			Group g = groups.get(gid);
			String role = g == null ? null : g.roles.get(u.id);
			if (role == null || !(role.equals("owner") || role.equals("administrator")
					|| g.restriction.equals("MEMBERS_CAN_POST_AND_COMMENT"))) {
				made.put(String.valueOf(made.size()), "refused");
				continue;
			}
			Item p = item(gid, u, message, files);
			posts.put(p.id, p);
			made.put(String.valueOf(made.size()), post(p));
		}
		return list(made);
	}

	private Object feeds(Req q, String groupId, String pageId) {
		auth(q);
		Group g = site(groupId);
		long before = pageId == null ? Long.MAX_VALUE : num(pageId);
		List<Object> out = new ArrayList<>();
		for (Item p : page(posts.values(), g.id, before)) out.add(post(p));
		return out;
	}

	private Object spam(Req q, String postId) {
		User u = auth(q);
		if (!posts.containsKey(postId)) throw new Fail(404, "no such post");
		spam.add(new String[] { postId, u.id });
		return "reported";
	}

	// Private messages.
	private Object threads(Req q) {
		User u = auth(q);
		site(need(q, "jsId"));
		long before = q.p("pageId").isEmpty() ? Long.MAX_VALUE : num(q.p("pageId"));
		List<Item> latest = new ArrayList<>();
		for (Conv c : convs.values()) if (c.members.contains(u.id) && !c.msgs.isEmpty()) latest.add(c.msgs.get(c.msgs.size() - 1));
		List<Object> out = new ArrayList<>();
		for (Item last : page(latest, null, before)) {
			Conv c = convs.get(last.owner);
			String other = c.members.stream().filter(m -> !m.equals(u.id)).findFirst().orElse(u.id);
			Map<String, Object> m = msg(last);
			m.put("id", c.id);
			m.put("jumper", user(users.get(other)));
			out.add(m);
		}
		return out;
	}

	private Object thread(Req q) {
		User u = auth(q);
		site(need(q, "jsId"));
		Conv c = conv(need(q, "id"), u);
		long before = q.p("pageId").isEmpty() ? Long.MAX_VALUE : num(q.p("pageId"));
		List<Object> out = new ArrayList<>();
		for (Item m : page(c.msgs, null, before)) out.add(msg(m));
		return out;
	}

	private Object send(Req q) {
		User u = auth(q);
		site(need(q, "jsId"));
		if (q.list("jIds[]").isEmpty()) throw new Fail(400, "no recipients");
		Conv c = new Conv();
		c.members.add(u.id);
		for (String r : q.list("jIds[]")) {
			if (!users.containsKey(r)) throw new Fail(404, "no such user " + r);
			if (!c.members.contains(r)) c.members.add(r);
		}
		c.id = next();
		convs.put(c.id, c);
		return msg(message(q, u, c));
	}

	private Object reply(Req q) {
		User u = auth(q);
		site(need(q, "jsId"));
		return msg(message(q, u, conv(need(q, "id"), u)));
	}

	private Item message(Req q, User u, Conv c) {
		Item m = item(c.id, u, q.p("message"), attachments(q, q.p("message")));
		c.msgs.add(m);
		return m;
	}

	private Item item(String owner, User u, String message, List<Map<String, Object>> files) {
		Item i = new Item();
		i.id = next();
		i.page = Long.parseLong(next());
		i.owner = owner;
		i.authorId = u.id;
		i.message = message;
		i.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		i.files = files;
		return i;
	}

	// Up to a page of the items (of one owner, if given) older than page id "before", newest first.
	private static List<Item> page(Collection<Item> items, String owner, long before) {
		List<Item> l = new ArrayList<>();
		for (Item i : items) if ((owner == null || i.owner.equals(owner)) && i.page < before) l.add(i);
		l.sort((a, b) -> Long.compare(b.page, a.page));
		return l.subList(0, Math.min(PAGE, l.size()));
	}

	private Object remove(Req q) {
		User u = auth(q);
		site(need(q, "jsId"));
		Conv c = conv(need(q, "threadId"), u);
		String type = need(q, "type");
		if (type.equals("thread")) {
			convs.remove(c.id);
		} else if (type.equals("single")) {
			String id = need(q, "id");
			if (!c.msgs.removeIf(m -> m.id.equals(id))) throw new Fail(404, "no such message");
		} else {
			throw new Fail(400, "unknown type " + type);
		}
		return "removed";
	}

	private Conv conv(String id, User u) {
		Conv c = convs.get(id);
		if (c == null || !c.members.contains(u.id)) throw new Fail(404, "no such thread");
		return c;
	}

	// Lookups and checks.
	private User auth(Req q) {
		String id = tokens.get(q.p("access_token"));
		if (id == null) throw new Fail(401, "invalid or missing access token");
		return users.get(id);
	}

	private Group site(String id) {
		if (id.isEmpty()) throw new Fail(400, "missing jumpsite id");
		Group g = groups.get(id);
		if (g == null) throw new Fail(404, "no such jumpsite " + id);
		return g;
	}

	private static void app(String appId, String secret) {
		if (!APP_ID.equals(appId) || !SECRET.equals(secret)) throw new Fail(400, "wrong app id or secret");
	}

	private static String need(Req q, String name) {
		String v = q.p(name);
		if (v.trim().isEmpty()) throw new Fail(400, "missing " + name);
		return v;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "not a page id: " + s);
		}
	}

	private User byEmail(String email) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private List<Map<String, Object>> attachments(Req q, String message) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String v : q.list("files[]")) {
			Map<String, Object> f;
			try {
				f = flat(URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new Fail(400, "bad file entry: " + v);
			}
			l.add(map("id", f.get("id"), "name", f.get("name"), "url", f.get("url")));
		}
		if (message.trim().isEmpty() && l.isEmpty()) throw new Fail(400, "no message and no files");
		return l;
	}

	// Model views (field names as in the app's Gson models).
	private Map<String, Object> user(User u) {
		return map("id", u.id, "firstName", u.first, "lastName", u.last, "username", u.username,
				"email", u.email, "avatar", u.avatar);
	}

	private Map<String, Object> group(Group g, User u) {
		String base = "http://" + host + "/files/" + g.id;
		return map("id", g.id, "name", g.name, "description", g.description, "avatar", base + "-avatar",
				"cover", base + "-cover", "role", g.roles.get(u.id), "restriction", g.restriction,
				"memberType", "member");
	}

	private Map<String, Object> card(Card c) {
		User u = users.get(c.userId);
		Group g = groups.get(c.groupId);
		return map("id", c.id, "number", c.number, "holder", u.first + " " + u.last,
				"company", map("id", g.id, "name", g.name));
	}

	private Map<String, Object> post(Item p) {
		return map("id", p.id, "pageId", String.valueOf(p.page), "message", p.message, "date", p.date,
				"author", user(users.get(p.authorId)), "attachments", p.files);
	}

	private Map<String, Object> msg(Item m) {
		return map("id", m.id, "pageId", String.valueOf(m.page), "messageThreadId", m.owner,
				"message", m.message, "date", m.date, "jumper", user(users.get(m.authorId)),
				"attachments", m.files);
	}

	// HTTP input: query or multipart form.
	private Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.method = ex.getRequestMethod();
		q.path = ex.getRequestURI().getPath();
		String h = ex.getRequestHeaders().getFirst("Host");
		q.host = h == null || h.isEmpty() ? "127.0.0.1:" + getPort() : h;
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		try {
			form(ex.getRequestURI().getRawQuery(), q);
			if (type.toLowerCase().startsWith("multipart/form-data")) {
				multipart(body, type, q);
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			throw new Fail(400, "bad request: " + e.getMessage());
		}
		return q;
	}

	private static void form(String s, Req q) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			q.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String type, Req q) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) throw new Fail(400, "multipart without boundary");
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] crlf2 = { '\r', '\n', '\r', '\n' };
		int i = indexOf(data, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			if (start + 2 > data.length || (data[start] == '-' && data[start + 1] == '-')) break;
			int headEnd = indexOf(data, crlf2, start);
			int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
			if (next < 0) throw new Fail(400, "truncated multipart body");
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (name == null) throw new Fail(400, "multipart part without name");
			if (filename != null) {
				Blob b = new Blob();
				b.name = filename.isEmpty() ? name : filename;
				Matcher ct = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(head);
				String guess = URLConnection.guessContentTypeFromName(b.name);
				b.type = ct.find() ? ct.group(1) : guess != null ? guess : "application/octet-stream";
				b.bytes = content;
				q.files.put(name, b);
			} else {
				q.add(name, new String(content, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static Blob png(String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		Blob b = new Blob();
		b.name = name;
		b.type = "image/png";
		b.bytes = out.toByteArray();
		return b;
	}

	// Tiny JSON: a writer for maps, lists and strings, and a reader for flat objects.
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static StringBuilder write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				str(b, String.valueOf(e.getKey()));
				write(b.append(':'), e.getValue());
				b.append(',');
			}
			end(b, '}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object x : (Collection<?>) o) write(b, x).append(',');
			end(b, ']');
		} else if (o == null || o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			str(b, o.toString());
		}
		return b;
	}

	private static void end(StringBuilder b, char close) {
		if (b.charAt(b.length() - 1) == ',') b.setLength(b.length() - 1);
		b.append(close);
	}

	static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	static Map<String, Object> flat(String s) {
		Map<String, Object> m = new LinkedHashMap<>();
		int[] i = { 0 };
		expect(s, i, '{');
		if (peek(s, i) == '}') {
			i[0]++;
			return m;
		}
		while (true) {
			skip(s, i);
			String k = jstr(s, i);
			expect(s, i, ':');
			Object v;
			if (peek(s, i) == '"') {
				v = jstr(s, i);
			} else {
				int st = i[0];
				while (i[0] < s.length() && ",}".indexOf(s.charAt(i[0])) < 0) {
					i[0]++;
				}
				String t = s.substring(st, i[0]).trim();
				v = t.equals("null") ? null : t;
			}
			m.put(k, v);
			char c = peek(s, i);
			i[0]++;
			if (c == '}') return m;
			if (c != ',') throw new IllegalArgumentException("bad JSON");
		}
	}

	private static char peek(String s, int[] i) {
		skip(s, i);
		if (i[0] >= s.length()) throw new IllegalArgumentException("JSON ends early");
		return s.charAt(i[0]);
	}

	private static void skip(String s, int[] i) {
		while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
			i[0]++;
		}
	}

	private static void expect(String s, int[] i, char c) {
		if (peek(s, i) != c) throw new IllegalArgumentException("expected " + c);
		i[0]++;
	}

	private static String jstr(String s, int[] i) {
		expect(s, i, '"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i[0]++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				char e = s.charAt(i[0]++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; break;
				default: b.append(e);
				}
			} else {
				b.append(c);
			}
		}
	}
}
