/*
 * The stand-in server's study tracking and credit calls. Each user's
 * study of an item is one row of data.studyRecords: UserID, KnowledgeID, StudySeconds,
 * StudySchedule (0-100), LastStudyTime, Learned, and once there StudyPageSize (PDF), Score and
 * ScoreTime (credit obtained), CommentScore, CommentContent, CommentTime. An item's standard time
 * is its StudyHours (minutes), its credit StandardStudyScore, a document's pages its PageSize ("36页").
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Track {
	static final Pattern PAGES = Pattern.compile("(\\d+)页");

	static void register(StubServer s) {
		// The organisation's credit rules (data.scoreConfigs)
		s.api("GetGlobalScoreConfig", req -> s.session(req, user -> {
			JsonNode c = config(s, user);
			if (c == null)
				return StubServer.fail("未设置学分规则");
			ObjectNode data = StubServer.NODES.objectNode();
			for (String key : new String[] { "GetCreditMode", "IsEnabledCredit", "PhaseTrackIntervalTime", "StudyRate", "TrackToolTip" })
				data.set(key, c.get(key));
			return StubServer.ok(data);
		}));
		// Only viewUrl is sent: it names the item, and the plan when the item is studied from one
		s.api("GetPlanScoreMode", req -> s.session(req, user -> {
			String url = StubServer.text(req, "viewUrl");
			JsonNode k = byViewUrl(s, url);
			if (k == null)
				return StubServer.fail("知识不存在");
			JsonNode plan = plan(s, user, url);
			ObjectNode rec = record(s, user, k, false);
			ObjectNode data = StubServer.NODES.objectNode();
			data.put("GetScoreMode", plan == null ? 0 : plan.path("GetScoreMode").asInt());
			data.put("IsPlanKnowledge", plan != null);
			data.put("IsCommented", rec != null && rec.path("CommentScore").asInt() > 0);
			data.put("IsExpried", plan != null && expired(plan) ? 1 : 0);
			return StubServer.ok(data);
		}));
		s.api("GetKnowledgeBaseInfo", req -> s.session(req, user -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			if (k == null)
				return StubServer.fail("知识不存在");
			int hours = hours(k);
			if (hours <= 0)
				return StubServer.fail("该知识未设置标准学时");
			JsonNode c = config(s, user);
			ObjectNode rec = record(s, user, k, false);
			int schedule = rec == null ? 0 : rec.path("StudySchedule").asInt();
			ObjectNode data = StubServer.NODES.objectNode();
			data.put("ActualObtainedScore", rec == null ? 0 : rec.path("Score").asDouble());
			data.put("StandardStudyHours", hours);
			data.put("StandardStudyScore", k.path("StandardStudyScore").asDouble());
			data.put("StudySchedule", schedule);
			// 剩余学时（分钟）按未完成的进度折算
			data.put("SurplusStudyHours", (int) Math.ceil(hours * (100 - schedule) / 100.0));
			data.put("IsStudy", current(s, user, k) ? 1 : 0);
			data.put("TrackPreventCheat", c == null ? 0 : c.path("TrackPreventCheat").asInt());
			return StubServer.ok(data);
		}));
		// PageSize is the page count with one unit character: the app cuts the last character off
		s.api("GetDocumentKngInfo", req -> s.session(req, user -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			if (k == null || pages(k) <= 0)
				return StubServer.fail("该知识不是文档");
			ObjectNode rec = record(s, user, k, false);
			ObjectNode data = StubServer.NODES.objectNode();
			data.put("PageSize", pages(k) + "页");
			data.put("StudyPageSize", rec == null ? 0 : rec.path("StudyPageSize").asInt());
			return StubServer.ok(data);
		}));
		// studyTime: seconds studied since the last report (progress is always 90 and means nothing)
		s.api("UpdateStudyTrack", req -> study(s, req, StubServer.text(req, "studyTime"), 0));
		// The app sends a pair: (pages, 0, seconds) and (pages, highest page read, "0")
		s.api("DocumentKngSubmitSchedule", req -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			if (k != null && pages(k) <= 0)
				return StubServer.fail("该知识不是文档");
			return study(s, req, StubServer.text(req, "actualStudyHours"), req.path("studySize").asInt());
		});
		// “已学完此X”：应用在本地进度达到StudyRate时给出按钮（未提交的学时在离开时才上报），直接标记为学完
		s.api("UpdateStudySchedule", req -> s.session(req, user -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			if (k == null)
				return StubServer.fail("知识不存在");
			ObjectNode rec = record(s, user, k, true);
			rec.put("Learned", true).put("LastStudyTime", Binding.now());
			progress(s, user, k, rec, StubServer.text(req, "viewUrl"));
			return StubServer.ok(null).put("Msg", "学习进度更新成功");
		}));
		// 学完后打分评论（应用在本地进度满100时给出按钮）；“评论后获得学分”时此时给学分
		s.api("CommentFinshAccessCredit", req -> s.session(req, user -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			String content = StubServer.text(req, "commentContent").trim();
			int score;
			try {
				score = Integer.parseInt(StubServer.text(req, "commentScore"));
			} catch (NumberFormatException e) {
				score = -1;
			}
			if (k == null)
				return StubServer.fail("知识不存在");
			if (score < 0 || score > 5 || content.isEmpty())
				return StubServer.fail("请填写评分和评论内容");
			ObjectNode rec = record(s, user, k, true);
			// A second comment keeps the first rating (the app sends 0 once rated)
			if (score > 0 && rec.path("CommentScore").asInt() == 0)
				rec.put("CommentScore", score);
			rec.put("CommentContent", content).put("CommentTime", Binding.now());
			String msg = "评论成功";
			if (mode(s, user, StubServer.text(req, "viewUrl")) == 2 && award(s, user, k, rec))
				msg += "，获得" + rec.path("Score").decimalValue().stripTrailingZeros().toPlainString() + "个学分";
			return StubServer.ok(null).put("Msg", msg);
		}));
		// 防刷分：把这门知识设为当前学习
		s.api("ChangeUserStudyRecord", req -> s.session(req, user -> {
			JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
			if (k == null)
				return StubServer.fail("知识不存在");
			s.data.withObjectProperty("currentStudy").put(user.path("UserID").asText(), k.path("ID").asText());
			return StubServer.ok(1);
		}));
	}

	/** UpdateStudyTrack and DocumentKngSubmitSchedule: adds the seconds and the page reached. */
	static ObjectNode study(StubServer s, JsonNode req, String time, int page) {
		JsonNode user = s.user(req);
		JsonNode k = knowledge(s, StubServer.text(req, "knowledgeID"));
		long seconds;
		try {
			seconds = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			seconds = -1;
		}
		if (user == null)
			return StubServer.fail(StubServer.LOGIN_EXPIRED);
		if (k == null)
			return StubServer.fail("知识不存在");
		if (seconds < 0)
			return StubServer.fail("学习时长无效");
		if (seconds == 0 && page <= 0)
			return StubServer.ok(null);
		ObjectNode rec = record(s, user, k, true);
		rec.put("StudySeconds", rec.path("StudySeconds").asLong() + seconds).put("LastStudyTime", Binding.now());
		if (page > 0)
			rec.put("StudyPageSize", Math.max(rec.path("StudyPageSize").asInt(), Math.min(page, pages(k))));
		if (current(s, user, k))
			s.data.withObjectProperty("currentStudy").put(user.path("UserID").asText(), k.path("ID").asText());
		progress(s, user, k, rec, StubServer.text(req, "viewUrl"));
		return StubServer.ok(null);
	}

	/**
	 * Works StudySchedule out again from the time studied against the standard time (marked
	 * learned is 100) and never lowers it. A finished item gives its credit when the score mode
	 * gives it on finishing, and stops being the current study.
	 */
	static void progress(StubServer s, JsonNode user, JsonNode k, ObjectNode rec, String viewUrl) {
		double pct = hours(k) > 0 ? rec.path("StudySeconds").asLong() * 100.0 / (hours(k) * 60) : 0;
		int schedule = rec.path("Learned").asBoolean() ? 100 : (int) Math.min(100, Math.floor(pct));
		rec.put("StudySchedule", Math.max(rec.path("StudySchedule").asInt(), schedule));
		if (rec.path("StudySchedule").asInt() < 100)
			return;
		if (mode(s, user, viewUrl) == 1)
			award(s, user, k, rec);
		ObjectNode current = s.data.withObjectProperty("currentStudy");
		if (current.path(user.path("UserID").asText()).asText().equals(k.path("ID").asText()))
			current.remove(user.path("UserID").asText());
	}

	/**
	 * How the item gives credit: 0 none, 1 on finishing, 2 after the comment. Plan items follow
	 * the plan's GetScoreMode (0 = time only); other items the organisation's GetCreditMode.
	 */
	static int mode(StubServer s, JsonNode user, String viewUrl) {
		JsonNode plan = plan(s, user, viewUrl);
		if (plan != null)
			return plan.path("GetScoreMode").asInt() == 0 ? 0 : 1;
		JsonNode c = config(s, user);
		if (c == null || !c.path("IsEnabledCredit").asBoolean())
			return 0;
		return c.path("GetCreditMode").asInt() == 1 ? 2 : 1;
	}

	/** Gives the item's credit once; it counts in the profile's scores. False if already given. */
	static boolean award(StubServer s, JsonNode user, JsonNode k, ObjectNode rec) {
		double score = k.path("StandardStudyScore").asDouble();
		if (rec.path("Score").asDouble() >= score)
			return false;
		double added = score - rec.path("Score").asDouble();
		rec.put("Score", score).put("ScoreTime", Binding.now());
		JsonNode p = s.find("profiles", "UserID", user.path("UserID").asText());
		if (p != null)
			for (String key : new String[] { "StudyScore", "YearStudyScore", "MonthStudyScore" })
				((ObjectNode) p).put(key, p.path(key).asDouble() + added);
		return true;
	}

	/** The user's row for the item, made on first study when create is set, else null. */
	static ObjectNode record(StubServer s, JsonNode user, JsonNode k, boolean create) {
		String id = user.path("UserID").asText(), kng = k.path("ID").asText();
		for (JsonNode r : s.data.withArray("studyRecords"))
			if (r.path("UserID").asText().equals(id) && r.path("KnowledgeID").asText().equals(kng))
				return (ObjectNode) r;
		if (!create)
			return null;
		ObjectNode r = s.data.withArray("studyRecords").addObject();
		r.put("UserID", id).put("KnowledgeID", kng).put("StudySeconds", 0).put("StudySchedule", 0);
		return r.put("LastStudyTime", Binding.now()).put("Learned", false);
	}

	/** Anti-cheat: the item may be studied when it is the current study, finished, or nothing unfinished is current. */
	static boolean current(StubServer s, JsonNode user, JsonNode k) {
		String cur = s.data.withObjectProperty("currentStudy").path(user.path("UserID").asText()).asText();
		ObjectNode own = record(s, user, k, false);
		if (cur.isEmpty() || cur.equals(k.path("ID").asText()) || own != null && own.path("StudySchedule").asInt() >= 100)
			return true;
		JsonNode other = knowledge(s, cur);
		ObjectNode rec = other == null ? null : record(s, user, other, false);
		return other == null || rec != null && rec.path("StudySchedule").asInt() >= 100;
	}

	static JsonNode config(StubServer s, JsonNode user) {
		return s.find("scoreConfigs", "OrgID", user.path("OrgID").asText());
	}

	/** A knowledge item by ID, also a lesson inside a package. */
	static JsonNode knowledge(StubServer s, String id) {
		if (id.isEmpty())
			return null;
		for (JsonNode k : s.data.path("knowledges").findParents("ID"))
			if (k.path("ID").asText().equals(id))
				return k;
		return null;
	}

	/** The item a viewUrl names: a knowledge item's own, or an item row of a plan. */
	static JsonNode byViewUrl(StubServer s, String url) {
		JsonNode k = url.isEmpty() ? null : s.find("knowledges", "ViewUrl", url);
		if (k != null || url.isEmpty())
			return k;
		for (JsonNode row : s.data.path("plans").findParents("ViewUrl"))
			if (row.path("ViewUrl").asText().equals(url) && row.has("KnowledgeID"))
				return knowledge(s, row.path("KnowledgeID").asText());
		return null;
	}

	/** The user's plan that holds the viewUrl as one of its items' ViewUrl, or null. */
	static JsonNode plan(StubServer s, JsonNode user, String url) {
		if (url.isEmpty())
			return null;
		for (JsonNode plan : s.data.path("plans")) {
			if (plan.has("UserIDs") && !plan.path("UserIDs").toString().contains("\"" + user.path("UserID").asText() + "\""))
				continue;
			for (JsonNode row : plan.findParents("ViewUrl"))
				if (row != plan && row.path("ViewUrl").asText().equals(url))
					return plan;
		}
		return null;
	}

	static boolean expired(JsonNode plan) {
		long end = Knowledge.millis(plan.path("PlannedEndDate").asText());
		return end > 0 && end < System.currentTimeMillis();
	}

	/** Standard study time in minutes (the item's StudyHours). */
	static int hours(JsonNode k) {
		return k.path("StudyHours").asInt();
	}

	/** Page count of a document ("36页"), 0 for other items. */
	static int pages(JsonNode k) {
		int type = k.path("FileType").asInt();
		Matcher m = PAGES.matcher(k.path("PageSize").asText().trim());
		return type >= 2 && type <= 6 && m.matches() ? Integer.parseInt(m.group(1)) : 0;
	}
}
