/*
 * The stand-in server's exam lists and the MobileLogin.ashx page the exam and
 * message detail screens open. data.exams holds the arrangements (UserIDs: who must take
 * it, IsPublic: open to the whole organisation), data.examResults who has handed in.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Exam {
	static final String[] FIELDS = { "ExamName", "ArrangeName", "ExamArrangeID", "StartDateCn", "EndDateCn", "CreateUserName", "CreateDateCn",
			"PublishDateNew" };

	static void register(StubServer s) {
		// type "0": mine not yet handed in, "1": handed in
		s.api("GetUserExam", req -> list(s, req, false));
		// type "2": the organisation's open exams
		s.api("GetUserExamPub", req -> list(s, req, true));
	}

	/** One page (PageIndex from 1, PageSize rows) of the user's exams. */
	static ObjectNode list(StubServer s, JsonNode req, boolean open) {
		JsonNode user = s.user(req);
		String type = StubServer.text(req, "type");
		int size = req.path("PageSize").asInt(), page = Math.max(1, req.path("PageIndex").asInt());
		if (user == null)
			return StubServer.fail(StubServer.LOGIN_EXPIRED);
		if (size <= 0 || !(open ? type.equals("2") : type.equals("0") || type.equals("1")))
			return StubServer.fail("参数错误");
		List<JsonNode> rows = new ArrayList<>();
		for (JsonNode e : s.data.withArray("exams"))
			if (open ? e.path("IsPublic").asBoolean() && visible(e, user) : assigned(e, user) && (done(s, e, user) != null) == type.equals("1"))
				rows.add(e);
		ArrayNode data = s.array();
		for (JsonNode e : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)))
			StubServer.texts(data.addObject(), e, FIELDS);
		return StubServer.ok(data).put("TotalCount", rows.size());
	}

	static boolean visible(JsonNode exam, JsonNode user) {
		return exam.path("OrgID").asText().equals(user.path("OrgID").asText());
	}

	static boolean assigned(JsonNode exam, JsonNode user) {
		for (JsonNode id : exam.path("UserIDs"))
			if (id.asText().equals(user.path("UserID").asText()))
				return visible(exam, user);
		return false;
	}

	static JsonNode done(StubServer s, JsonNode exam, JsonNode user) {
		for (JsonNode r : s.data.withArray("examResults"))
			if (r.path("UserID").asText().equals(user.path("UserID").asText())
					&& r.path("ExamArrangeID").asText().equals(exam.path("ExamArrangeID").asText()))
				return r;
		return null;
	}

	/**
	 * Common/MobileLogin.ashx?name=&orgcode=&from=...: logs the account in by name and organisation
	 * and shows the page asked for. Returns {status, html}.
	 */
	static Object[] page(StubServer s, Map<String, String> q) {
		JsonNode org = s.find("orgs", "OrgCode", q.getOrDefault("orgcode", ""));
		JsonNode user = null;
		for (JsonNode a : s.data.withArray("accounts"))
			if (org != null && a.path("UserName").asText().equalsIgnoreCase(q.getOrDefault("name", ""))
					&& a.path("OrgID").asText().equals(org.path("OrgID").asText()))
				user = a;
		if (user == null)
			return new Object[] { 403, html("登录失败", "<p>账号不存在或不属于该企业大学</p>") };
		if ("/inboxmessage.htm".equals(q.get("from")))
			return Msg.page(s, q, user);
		StringBuilder b = new StringBuilder("<p>当前用户：" + esc(user.path("CnName").asText()) + "（" + esc(user.path("UserName").asText())
				+ "），" + esc(org.path("OrgName").asText()) + "</p>");
		String from = q.getOrDefault("from", "");
		if (from.equals("/ote/exam/exampreviewphone.htm")) {
			JsonNode e = s.find("exams", "ExamArrangeID", q.getOrDefault("ExamArrangeID", ""));
			if (e == null || !(assigned(e, user) || e.path("IsPublic").asBoolean() && visible(e, user)))
				return new Object[] { 404, html("考试不存在", b + "<p>没有找到该考试</p>") };
			JsonNode r = done(s, e, user);
			String name = e.path("ArrangeName").asText().isEmpty() ? e.path("ExamName").asText() : e.path("ArrangeName").asText();
			String start = e.path("StartDateCn").asText(), end = e.path("EndDateCn").asText();
			b.append("<h3>").append(esc(name)).append("</h3><p>试卷：").append(esc(e.path("ExamName").asText())).append("</p><p>时间：");
			b.append(start.isEmpty() && end.isEmpty() ? "不限时" : esc(start) + " 至 " + esc(end));
			b.append("</p><p>").append(r == null ? "状态：未参加" : "已交卷（" + esc(r.path("SubmitTime").asText()) + "），得分：" + esc(r.path("Score").asText()));
			return new Object[] { 200, html("考试详情", b + "</p>") };
		}
		// Other pages: what was asked for
		b.append("<p>请求页面：").append(esc(from)).append("</p>");
		for (Map.Entry<String, String> p : q.entrySet())
			if (!p.getKey().matches("name|orgcode|from"))
				b.append("<p>").append(esc(p.getKey())).append("：").append(esc(p.getValue())).append("</p>");
		return new Object[] { 200, html("页面", b.toString()) };
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
