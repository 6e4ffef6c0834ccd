/*
 * The stand-in server's in-box messages: data.messages holds each user's
 * messages (ToUserID), the ones the push service announces by MsgID; the MobileLogin.ashx page
 * /inboxmessage.htm shows one, and SendMessageToUser keeps a reply for the sender.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

class Msg {
	static void register(StubServer s) {
		// The reply goes to the message's sender, named as the push named it (FromName)
		s.api("SendMessageToUser", req -> s.session(req, user -> {
			String to = StubServer.text(req, "toUserName"), content = StubServer.text(req, "content").trim();
			if (content.isEmpty())
				return StubServer.fail("留言内容不能为空");
			JsonNode target = null;
			for (String list : new String[] { "accounts", "colleagues" })
				for (JsonNode a : s.data.withArray(list))
					if (a.path("OrgID").asText().equals(user.path("OrgID").asText()) && !to.isEmpty()
							&& (to.equalsIgnoreCase(a.path("UserName").asText()) || to.equals(a.path("CnName").asText())))
						target = a;
			if (target == null)
				return StubServer.fail("用户不存在");
			s.data.withArray("messages").addObject().put("MsgID", s.newKey()).put("OrgID", user.path("OrgID").asText())
					.put("ToUserID", target.path("UserID").asText()).put("FromUserID", user.path("UserID").asText())
					.put("FromName", user.path("CnName").asText()).put("Type", "200").put("Title", "留言").put("Content", content);
			return StubServer.ok(null);
		}));
	}

	/** from=/inboxmessage.htm&msgid=: the account's message (Exam.page logs it in), as {status, html}. */
	static Object[] page(StubServer s, Map<String, String> q, JsonNode user) {
		for (JsonNode m : s.data.withArray("messages"))
			if (m.path("MsgID").asText().equals(q.getOrDefault("msgid", "")) && m.path("ToUserID").asText().equals(user.path("UserID").asText()))
				return new Object[] { 200, Exam.html("站内信", "<h3>" + Exam.esc(m.path("Title").asText()) + "</h3><p>发件人："
						+ Exam.esc(m.path("FromName").asText()) + "</p><p>" + Exam.esc(m.path("Content").asText()) + "</p>") };
		return new Object[] { 404, Exam.html("站内信", "<p>没有找到该消息</p>") };
	}
}
