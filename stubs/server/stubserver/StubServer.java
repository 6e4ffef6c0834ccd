/*
 * Stand-in for the e-learning backend (the ELMOBILESERVICE.svc JSON service, its upload and web
 * pages, the Imweb message service, and the files they link to), for the launcher and the tests.
 * It keeps its data in memory, seeded from data.json beside this folder, and answers every call
 * from that state.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class StubServer {
	public static final ObjectMapper JSON = new ObjectMapper();
	static final String LOGIN_EXPIRED = "登录已失效，请重新登录";
	static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	public static final File DIR = new File(new File(System.getProperty("user.dir")), "stubs/server");

	private final HttpServer http;
	private final Map<String, Function<JsonNode, Object>> apis = new HashMap<>();
	/** The current data: a copy of data.json that calls change. */
	public ObjectNode data;
	/** Tickets handed out, and sessions by ClientKey (the user's account node). */
	final Map<String, JsonNode> sessions = new HashMap<>();
	final java.util.Set<String> tickets = new java.util.HashSet<>();
	/** Pictures uploaded through MoblieUploadNew.ashx, by their path under /files/. */
	final Map<String, byte[]> uploads = new HashMap<>();

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		reset();
		Auth.register(this);
		Binding.register(this);
		Home.register(this);
		AskBar.register(this);
		Rank.register(this);
		Track.register(this);
		Exam.register(this);
		Knowledge.register(this);
		Study.register(this);
		Msg.register(this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** The address the app's YXT_SERVICE setting takes. */
	public String service() {
		return base() + "ELMOBILESERVICE.svc/";
	}

	/** Back to the seeded state. */
	public synchronized void reset() throws IOException {
		String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8);
		// {base} is the server's address with its closing slash, {site} without it
		data = (ObjectNode) JSON.readTree(text.replace("{base}", base()).replace("{site}", "http://127.0.0.1:" + port()));
		sessions.clear();
		tickets.clear();
		uploads.clear();
	}

	public void stop() {
		http.stop(0);
	}

	void api(String name, Function<JsonNode, Object> call) {
		apis.put(name, call);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			byte[] raw = in.readAllBytes();
			Function<JsonNode, Object> call = apis.get(name);
			if (path.contains(".svc/") && call != null) {
				JsonNode req = raw.length == 0 ? NODES.objectNode() : JSON.readTree(raw);
				Object reply;
				synchronized (this) {
					reply = call.apply(req);
				}
				body = JSON.writeValueAsBytes(reply);
			} else if (name.equals("MobileLogin.ashx")) {
				// The exam and message pages open in a WebView, logged in by account name and organisation
				Object[] page;
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				synchronized (this) {
					page = Exam.page(this, q);
				}
				status = (Integer) page[0];
				body = ((String) page[1]).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (name.equals("MoblieUploadNew.ashx")) {
				// The avatar and ask-bar picture upload: the reply is the picture's address as plain text
				String url;
				synchronized (this) {
					url = upload(query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"), raw);
				}
				status = url.startsWith("http") ? 200 : 400;
				body = url.getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (path.startsWith("/api1/")) {
				// The Imweb message service and the chat picture upload
				synchronized (this) {
					body = JSON.writeValueAsBytes(Imweb.call(this, path, query(ex.getRequestURI().getRawQuery()),
							ex.getRequestHeaders().getFirst("Content-Type"), raw));
				}
			} else if (uploads.containsKey(path)) {
				body = uploads.get(path);
				type = "image/jpeg";
			} else if (path.startsWith("/files/") && new File(DIR, path).isFile()) {
				body = Files.readAllBytes(new File(DIR, path).toPath());
				String known = java.net.URLConnection.guessContentTypeFromName(path);
				type = known == null ? "application/octet-stream" : known;
				// Range "bytes=N-" (the download's resume): the rest of the file from byte N
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null && range.matches("bytes=\\d+-")) {
					int from = Integer.parseInt(range.substring(6, range.length() - 1));
					if (from >= body.length) {
						ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
						status = 416;
						body = new byte[0];
					} else {
						ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
						status = 206;
						body = java.util.Arrays.copyOfRange(body, from, body.length);
					}
				}
			} else {
				status = 404;
				body = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (RuntimeException e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// A HEAD (the app's probe for an update file) gets the status without a body
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head)
				out.write(body);
		}
	}

	/**
	 * Keeps the multipart's file (or a plain body) under /files/Media/: with a userid (the avatar
	 * change) as that account's PhotoUrl, without one (an ask-bar picture) as a file of the orgid's
	 * organisation. The address, or why not.
	 */
	private String upload(Map<String, String> q, String contentType, byte[] raw) {
		JsonNode account = find("accounts", "UserID", q.getOrDefault("userid", ""));
		JsonNode org = find("orgs", "OrgID", q.getOrDefault("orgid", ""));
		boolean photo = q.containsKey("userid");
		if (photo && (account == null || org != null && !org.path("OrgID").asText().equals(account.path("OrgID").asText())))
			return "用户不存在";
		if (!photo && org == null)
			return "机构不存在";
		byte[] file = Imweb.file(contentType, raw);
		if (file.length == 0)
			return "没有收到图片";
		String path = "/files/Media/" + (photo ? account.path("UserID") : org.path("OrgID")).asText() + "_" + newKey().substring(0, 8) + ".jpg";
		uploads.put(path, file);
		if (photo)
			((ObjectNode) account).put("PhotoUrl", base() + path.substring(1));
		return base() + path.substring(1);
	}

	/** The query's values by name (the app does not encode them). */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new java.util.LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/* ---- helpers the areas share ---- */

	static ObjectNode ok(Object data) {
		ObjectNode r = NODES.objectNode();
		r.put("Result", 1);
		r.put("Msg", "");
		r.set("Data", JSON.valueToTree(data));
		return r;
	}

	static ObjectNode fail(String msg) {
		ObjectNode r = NODES.objectNode();
		r.put("Result", 0);
		r.put("Msg", msg);
		r.putNull("Data");
		return r;
	}

	/** A string value of the request, whether sent as a string or a number. */
	static String text(JsonNode req, String key) {
		JsonNode v = req.get(key);
		return v == null || v.isNull() ? "" : v.asText();
	}

	/** Copies the keys' values from one node to another as texts. */
	static void texts(ObjectNode to, JsonNode from, String... keys) {
		for (String key : keys)
			to.put(key, from.path(key).asText());
	}

	/** A value sent as a JSON string inside the JSON body (context, searchCondition). */
	static JsonNode inner(JsonNode req, String key) {
		try {
			String s = text(req, key);
			return s.isEmpty() ? NODES.objectNode() : JSON.readTree(s);
		} catch (IOException e) {
			throw new IllegalArgumentException(key + " is not JSON");
		}
	}

	/** The first element of data[list] whose field equals value (case-insensitive), or null. */
	JsonNode find(String list, String field, String value) {
		for (Iterator<JsonNode> it = data.withArray(list).elements(); it.hasNext();) {
			JsonNode n = it.next();
			if (n.path(field).asText().equalsIgnoreCase(value))
				return n;
		}
		return null;
	}

	/** The logged-in account that the request's context names, or null. */
	JsonNode user(JsonNode req) {
		return sessions.get(inner(req, "context").path("ClientKey").asText());
	}

	/** The call for the logged-in account, or the refusal. */
	ObjectNode session(JsonNode req, Function<JsonNode, ObjectNode> call) {
		JsonNode user = user(req);
		return user == null ? fail(LOGIN_EXPIRED) : call.apply(user);
	}

	String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	ArrayNode array() {
		return NODES.arrayNode();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in server at " + s.service());
	}
}
