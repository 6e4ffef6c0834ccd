/*
 * The stand-in server's Imweb message service: auth, then the organisation's
 * app messages (data.appMessages; readBy: who has read one) by page, marked read by type, and
 * summed up by type; and the chat picture upload that XMPP_UPLOAD_URL names. Form posts in,
 * {code,msg,data,extra} out, code 0 meaning success.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class Imweb {
	static final String[] FIELDS = { "guid", "msgtype", "title", "body", "fromname", "url", "starttime" };

	static ObjectNode call(StubServer s, String path, Map<String, String> query, String contentType, byte[] raw) {
		if (path.equals("/api1/file/upload.json"))
			return upload(s, query.getOrDefault("token", ""), file(contentType, raw));
		Map<String, String> q = StubServer.query(new String(raw, StandardCharsets.UTF_8));
		if (path.equals("/api1/auth.json"))
			return auth(s, q);
		JsonNode user = s.sessions.get(q.getOrDefault("openkey", ""));
		if (user == null || !user.path("UserID").asText().equals(q.get("openid")))
			return reply(1, "未授权", null);
		String type = q.getOrDefault("msgtype", "");
		switch (path) {
		case "/api1/message/query.json": {
			List<JsonNode> rows = messages(s, user, type, q.get("category"));
			int size = Integer.parseInt(q.getOrDefault("pagesize", "10")), page = Math.max(1, Integer.parseInt(q.getOrDefault("pageindex", "1")));
			ArrayNode data = s.array();
			for (JsonNode m : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) {
				ObjectNode row = data.addObject();
				for (String key : FIELDS)
					row.set(key, m.path(key));
				// msgparam goes out as the JSON text of its list
				row.put("msgparam", m.has("msgparam") ? m.get("msgparam").toString() : "");
			}
			return reply(0, "", data).put("extra", rows.size());
		}
		case "/api1/message/mark.json":
			for (JsonNode m : messages(s, user, type, null))
				if (!read(m, user))
					((ObjectNode) m).withArray("readBy").add(user.path("UserID").asText());
			return reply(0, "", null);
		case "/api1/message/assort.json": {
			// Per type: unread count, total, and the latest one's time and title
			ArrayNode data = s.array();
			for (JsonNode m : messages(s, user, "", null)) {
				ObjectNode sum = null;
				for (JsonNode t : data)
					if (t.path("msgtype").asInt() == m.path("msgtype").asInt())
						sum = (ObjectNode) t;
				if (sum == null)
					sum = data.addObject().put("msgtype", m.path("msgtype").asInt()).put("count", 0).put("total", 0)
							.put("starttime", m.path("starttime").asText()).put("title", m.path("title").asText());
				sum.put("total", sum.path("total").asInt() + 1).put("count", sum.path("count").asInt() + (read(m, user) ? 0 : 1));
			}
			return reply(0, "", data);
		}
		default:
			return reply(1, "no such call: " + path, null);
		}
	}

	/** appid "system", orgid the organisation's code, sig the account name DES-encrypted with the app key. */
	static ObjectNode auth(StubServer s, Map<String, String> q) {
		JsonNode org = s.find("orgs", "OrgCode", q.getOrDefault("orgid", ""));
		String name;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8))));
			name = new String(cipher.doFinal(Base64.getDecoder().decode(q.getOrDefault("sig", ""))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return reply(1, "签名无效", null);
		}
		for (JsonNode a : s.data.withArray("accounts"))
			if ("system".equals(q.get("appid")) && org != null && a.path("UserName").asText().equalsIgnoreCase(name)
					&& a.path("OrgID").asText().equals(org.path("OrgID").asText())) {
				String key = s.newKey();
				s.sessions.put(key, a);
				return reply(0, "", StubServer.NODES.objectNode().put("openid", a.path("UserID").asText()).put("openkey", key));
			}
		return reply(1, "签名无效", null);
	}

	/** The user's organisation's messages of a type ("" for all) and category, newest first. */
	static List<JsonNode> messages(StubServer s, JsonNode user, String type, String category) {
		List<JsonNode> rows = new ArrayList<>();
		for (JsonNode m : s.data.withArray("appMessages"))
			if (m.path("OrgID").asText().equals(user.path("OrgID").asText()) && (type.isEmpty() || m.path("msgtype").asText().equals(type))
					&& (category == null || m.path("category").asText().equals(category)))
				rows.add(m);
		rows.sort(Comparator.comparing((JsonNode m) -> m.path("starttime").asText()).reversed());
		return rows;
	}

	static boolean read(JsonNode m, JsonNode user) {
		for (JsonNode id : m.path("readBy"))
			if (id.asText().equals(user.path("UserID").asText()))
				return true;
		return false;
	}

	/** Keeps the picture under /files/Media/ and answers its address in msg. */
	static ObjectNode upload(StubServer s, String token, byte[] file) {
		if (file.length == 0 || token.isEmpty())
			return reply(1, "没有收到图片", null);
		String path = "/files/Media/im_" + token + ".jpg";
		s.uploads.put(path, file);
		return reply(0, s.base() + path.substring(1), null);
	}

	/** The multipart's first file (or a plain body). */
	static byte[] file(String contentType, byte[] raw) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0)
			return raw;
		// The first part's content: after its blank line, up to the next boundary
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4, end = text.indexOf("\r\n" + boundary, start);
		return start < 4 || end < 0 ? new byte[0] : Arrays.copyOfRange(raw, start, end);
	}

	static ObjectNode reply(int code, String msg, JsonNode data) {
		ObjectNode r = StubServer.NODES.objectNode().put("code", code).put("msg", msg);
		if (data != null)
			r.set("data", data);
		return r;
	}
}
