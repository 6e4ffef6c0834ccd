/*
 * The stand-in server's ask bar (问吧) calls: question categories, questions
 * and their replies, best answers and the reward points. Lists are paged by page number
 * (StartIndex 1, 2, 3 ...) and SearchCount, newest first.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

class AskBar {
	static final String OPEN = "Unresolved", RESOLVED = "Resolved", CLOSED = "NoSatisfiedAnswer";

	static void register(StubServer s) {
		// Categories under parentid (top level when it is left out)
		s.api("GetKnowledgeCatalog", req -> s.session(req, me -> {
			ArrayNode list = s.array();
			for (JsonNode c : catalogs(s, me))
				if (c.path("ParentID").asText().equals(StubServer.text(req, "parentid"))) {
					boolean children = false;
					for (JsonNode d : catalogs(s, me))
						children |= d.path("ParentID").asText().equals(c.path("ID").asText());
					list.addObject().put("ID", c.path("ID").asText()).put("Name", c.path("Name").asText()).put("isHasChild", children);
				}
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// Questions of a category and its sub-categories, counted by state
		s.api("GetQuestionCountByCatalog", req -> s.session(req, me -> {
			Set<String> ids = subtree(s, me, StubServer.text(req, "CataLogId"));
			ArrayNode counts = s.array();
			for (String type : new String[] { "All", OPEN, RESOLVED })
				counts.addObject().put("Status", type)
						.put("Count", questions(s, me, q -> ids.contains(q.path("CatalogID").asText()) && in(q, type)).size());
			return StubServer.ok(counts);
		}));
		s.api("GetUserQuestionNewtype", req -> s.session(req, me -> {
			Set<String> ids = subtree(s, me, StubServer.text(req, "CataLogId"));
			String type = StubServer.text(req, "type");
			return page(s, req, questions(s, me, q -> ids.contains(q.path("CatalogID").asText()) && in(q, type)), q -> item(s, q));
		}));
		s.api("GetLeastAsk", req -> s.session(req, me -> {
			String type = StubServer.text(req, "type");
			return page(s, req, questions(s, me, q -> in(q, type)), q -> item(s, q));
		}));
		// 邀请我答：邀请了我、还没关闭的问题
		s.api("GetNeedMeAskQuestionsView", req -> s.session(req, me -> page(s, req, questions(s, me,
				q -> OPEN.equals(q.path("Status").asText()) && has(q.path("Invited"), id(me))), q -> item(s, q))));
		// type 0: 我的提问, 1: 我回答过的问题
		s.api("SearchQuestions", req -> s.session(req, me -> {
			boolean answered = "1".equals(StubServer.text(req, "type"));
			return page(s, req, questions(s, me, q -> answered ? !replies(s, q, r -> r.path("CreateUserID").asText().equals(id(me))).isEmpty()
					: q.path("CreateUserID").asText().equals(id(me))), q -> item(s, q));
		}));
		// Every question whose title or text holds the words, in one list
		s.api("GetQuestionSearch", req -> s.session(req, me -> {
			String words = StubServer.text(req, "content").trim().toLowerCase();
			List<ObjectNode> found = questions(s, me, q -> (q.path("Title").asText() + "\n" + q.path("QuestionContents").asText()).toLowerCase().contains(words));
			ArrayNode list = s.array();
			for (ObjectNode q : found)
				list.add(item(s, q));
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// Opening a question counts one reading
		s.api("GetQuestionById", req -> question(s, req, "QuestionID", (me, q) -> {
			q.put("ReadCount", q.path("ReadCount").asInt() + 1);
			ObjectNode data = item(s, q);
			data.put("Status", q.path("Status").asText()).put("Score", q.path("Score").asInt());
			JsonNode c = s.find("askCatalogs", "ID", q.path("CatalogID").asText());
			data.put("CatalogName", c == null ? "" : c.path("Name").asText());
			return StubServer.ok(data);
		}));
		// The best answer first, then the newest
		s.api("GetQuestionByReplyId", req -> question(s, req, "QuestionID", (me, q) -> {
			List<ObjectNode> rows = replies(s, q, r -> true);
			// of replies made in the same second, the one added later first
			Collections.reverse(rows);
			rows.sort(Comparator.comparing((ObjectNode r) -> !r.path("IsBestAnswer").asBoolean())
					.thenComparing(r -> r.path("CreateDate").asText(), Comparator.reverseOrder()));
			return page(s, req, rows, r -> reply(s, r));
		}));
		s.api("SetMyAnswer", req -> question(s, req, "FormId", (me, q) -> {
			String text = StubServer.text(req, "txtAnswerContent").trim();
			if (text.isEmpty())
				return StubServer.fail("回复内容不能为空");
			if (!OPEN.equals(q.path("Status").asText()))
				return StubServer.fail("问题已关闭，不能回复");
			ObjectNode r = s.data.withArray("askReplies").addObject();
			r.put("ID", s.newKey()).put("QuestionID", q.path("ID").asText()).put("CreateUserID", id(me)).put("AnswerContent", text);
			r.put("CreateDate", Binding.now()).put("IsBestAnswer", false).set("Attachments", pictures(s, req));
			return StubServer.ok(reply(s, r));
		}));
		// 补充问题：提问人在问题关闭前补充说明
		s.api("SetQuestionSupply", req -> question(s, req, "questionId", (me, q) -> {
			String text = StubServer.text(req, "txtQuestionOther").trim();
			if (!q.path("CreateUserID").asText().equals(id(me)))
				return StubServer.fail("只有提问人可以补充问题");
			if (!OPEN.equals(q.path("Status").asText()))
				return StubServer.fail("问题已关闭，不能补充");
			if (text.isEmpty())
				return StubServer.fail("补充内容不能为空");
			q.put("QuestionContents", q.path("QuestionContents").asText() + "\n【补充】" + text);
			return StubServer.ok(q.path("QuestionContents").asText());
		}));
		// With AskQuestionID: that reply is the best answer and earns the reward; without: closed with no satisfying answer
		s.api("SatisOrNosatis", req -> question(s, req, "QuestionId", (me, q) -> {
			if (!q.path("CreateUserID").asText().equals(id(me)))
				return StubServer.fail("只有提问人可以采纳答案");
			if (!OPEN.equals(q.path("Status").asText()))
				return StubServer.fail("问题已关闭");
			String replyId = StubServer.text(req, "AskQuestionID");
			if (replyId.isEmpty())
				q.put("Status", CLOSED);
			else {
				List<ObjectNode> chosen = replies(s, q, r -> r.path("ID").asText().equals(replyId));
				if (chosen.isEmpty())
					return StubServer.fail("回答不存在");
				ObjectNode r = chosen.get(0);
				String answerer = r.path("CreateUserID").asText();
				int score = q.path("Score").asInt();
				if (answerer.equals(id(me)))
					return StubServer.fail("不能采纳自己的回答");
				if (StubServer.text(req, "rewordPoint").isEmpty() || req.path("rewordPoint").asInt() != score)
					return StubServer.fail("悬赏积分与问题不符");
				addPoints(s, id(me), -score);
				addPoints(s, answerer, score);
				r.put("IsBestAnswer", true);
				q.put("Status", RESOLVED);
			}
			q.put("Remark", StubServer.text(req, "remark"));
			return StubServer.ok(q.path("Status").asText());
		}));
		// type "0": a new question whose ID is the form's; sending the same form again changes nothing
		s.api("SubQuestion", req -> s.session(req, me -> {
			String formId = StubServer.text(req, "FormId");
			String title = StubServer.text(req, "txtQuestionTitle").trim();
			JsonNode catalog = s.find("askCatalogs", "ID", StubServer.text(req, "CatalogID"));
			JsonNode same = s.find("askQuestions", "ID", formId);
			if (!"0".equals(StubServer.text(req, "type")))
				return StubServer.fail("不支持的提交类型");
			if (formId.isEmpty())
				return StubServer.fail("表单ID不能为空");
			if (same != null)
				return same.path("CreateUserID").asText().equals(id(me)) ? StubServer.ok(formId) : StubServer.fail("表单ID已被使用");
			if (title.isEmpty())
				return StubServer.fail("问题内容不能为空");
			if (catalog == null || !catalog.path("OrgID").asText().equals(me.path("OrgID").asText()))
				return StubServer.fail("请选择问题分类");
			int score;
			try {
				score = Integer.parseInt(StubServer.text(req, "txtScore").trim());
			} catch (NumberFormatException e) {
				return StubServer.fail("悬赏积分须为整数");
			}
			if (score < 0 || score > enablePoints(s, me))
				return StubServer.fail("悬赏积分不能超过可用积分" + enablePoints(s, me));
			ArrayNode invited = s.array();
			for (String one : StubServer.text(req, "InvitedUserIDs").split(";")) {
				String who = one.startsWith("person|") ? one.substring("person|".length()) : one;
				JsonNode p = Rank.person(s, who);
				if (p != null && p.path("OrgID").asText().equals(me.path("OrgID").asText()) && !has(invited, who))
					invited.add(who);
			}
			ObjectNode q = s.data.withArray("askQuestions").addObject();
			q.put("ID", formId).put("OrgID", me.path("OrgID").asText()).put("CatalogID", catalog.path("ID").asText()).put("Title", title);
			q.put("QuestionContents", StubServer.text(req, "txtQuestionOther").trim()).put("CreateUserID", id(me)).put("CreateDate", Binding.now());
			q.put("Score", score).put("Status", OPEN).put("ReadCount", 0).set("Attachments", pictures(s, req));
			q.set("Invited", invited);
			return StubServer.ok(formId);
		}));
		// 可邀请回答的人：本机构除自己以外的人，按姓名或部门搜索
		s.api("GetInvitationPeople", req -> s.session(req, me -> {
			String words = StubServer.text(req, "searchCondition").trim();
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode p : Rank.people(s, me.path("OrgID").asText())) {
				String id = p.path("UserID").asText();
				String dept = Rank.scores(s, id, false).path("DepartmentName").asText();
				if (!id.equals(id(me)) && (p.path("CnName").asText().contains(words) || dept.contains(words)))
					rows.add(StubServer.NODES.objectNode().put("ID", id).put("CnName", p.path("CnName").asText()).put("DepartmentName", dept));
			}
			return page(s, req, rows, p -> p);
		}));
		s.api("GetPoints", req -> s.session(req, me -> StubServer.ok(Rank.scores(s, id(me), false).path("UserPoint").asInt())));
		s.api("GetEnablePoints", req -> s.session(req, me -> StubServer.ok(enablePoints(s, me))));
	}

	/** The call for the question of the account's organisation named by the request's key, or a refusal. */
	private static ObjectNode question(StubServer s, JsonNode req, String key, BiFunction<JsonNode, ObjectNode, ObjectNode> call) {
		return s.session(req, me -> {
			JsonNode q = s.find("askQuestions", "ID", StubServer.text(req, key));
			if (q == null || !q.path("OrgID").asText().equals(me.path("OrgID").asText()))
				return StubServer.fail("问题不存在");
			return call.apply(me, (ObjectNode) q);
		});
	}

	private static String id(JsonNode account) {
		return account.path("UserID").asText();
	}

	private static List<JsonNode> catalogs(StubServer s, JsonNode me) {
		List<JsonNode> list = new ArrayList<>();
		for (JsonNode c : s.data.withArray("askCatalogs"))
			if (c.path("OrgID").asText().equals(me.path("OrgID").asText()))
				list.add(c);
		return list;
	}

	/** The category and all categories under it. */
	private static Set<String> subtree(StubServer s, JsonNode me, String root) {
		Set<String> ids = new HashSet<>();
		ids.add(root);
		for (int before = 0; before != ids.size();) {
			before = ids.size();
			for (JsonNode c : catalogs(s, me))
				if (ids.contains(c.path("ParentID").asText()))
					ids.add(c.path("ID").asText());
		}
		return ids;
	}

	/** "Unresolved": still open; "Resolved": closed, with or without a best answer; anything else: all. */
	private static boolean in(JsonNode q, String type) {
		String status = q.path("Status").asText();
		if (OPEN.equals(type))
			return OPEN.equals(status);
		if (RESOLVED.equals(type))
			return !OPEN.equals(status);
		return true;
	}

	/** The organisation's questions that pass, newest first. */
	private static List<ObjectNode> questions(StubServer s, JsonNode me, Predicate<JsonNode> test) {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode q : s.data.withArray("askQuestions"))
			if (q.path("OrgID").asText().equals(me.path("OrgID").asText()) && test.test(q))
				list.add((ObjectNode) q);
		list.sort(Comparator.comparing((ObjectNode q) -> q.path("CreateDate").asText()).reversed());
		return list;
	}

	private static List<ObjectNode> replies(StubServer s, JsonNode q, Predicate<JsonNode> test) {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode r : s.data.withArray("askReplies"))
			if (r.path("QuestionID").asText().equals(q.path("ID").asText()) && test.test(r))
				list.add((ObjectNode) r);
		return list;
	}

	/** Page StartIndex (1, 2, 3 ...) of SearchCount rows, each as show makes it, with the whole count. */
	private static ObjectNode page(StubServer s, JsonNode req, List<ObjectNode> rows, Function<ObjectNode, ObjectNode> show) {
		int size = req.path("SearchCount").asInt(10) > 0 ? req.path("SearchCount").asInt(10) : 10;
		int from = (Math.max(1, req.path("StartIndex").asInt(1)) - 1) * size;
		ArrayNode list = s.array();
		for (int i = from; i < Math.min(from + size, rows.size()); i++)
			list.add(show.apply(rows.get(i)));
		return StubServer.ok(list).put("TotalCount", rows.size());
	}

	/** A question as the lists read it (LeastAsk's 11 keys, a superset of MyAskBean's). */
	private static ObjectNode item(StubServer s, ObjectNode q) {
		JsonNode asker = Rank.person(s, q.path("CreateUserID").asText());
		ObjectNode o = StubServer.NODES.objectNode();
		o.put("ID", q.path("ID").asText()).put("CreateUserID", q.path("CreateUserID").asText());
		o.put("CreateUserName", asker == null ? "" : asker.path("CnName").asText()).put("Title", q.path("Title").asText());
		o.put("CreateDateCn", q.path("CreateDate").asText()).put("AskUserPhotourl", asker == null ? "" : asker.path("PhotoUrl").asText());
		o.put("QuestionContents", q.path("QuestionContents").asText()).put("AttachedFileCount", q.withArray("Attachments").size());
		o.set("AttachmentsView", q.withArray("Attachments").deepCopy());
		o.put("ReadCount", q.path("ReadCount").asInt()).put("ReplyCount", replies(s, q, r -> true).size());
		return o;
	}

	private static ObjectNode reply(StubServer s, ObjectNode r) {
		JsonNode who = Rank.person(s, r.path("CreateUserID").asText());
		ObjectNode o = StubServer.NODES.objectNode();
		o.put("ID", r.path("ID").asText()).put("AnswerContent", r.path("AnswerContent").asText());
		o.put("CreateUserName", who == null ? "" : who.path("CnName").asText()).put("CreateDateCn", r.path("CreateDate").asText());
		o.put("HeadPictureUrl", who == null ? "" : who.path("PhotoUrl").asText());
		o.set("AttachmentsView", r.withArray("Attachments").deepCopy());
		return o.put("IsBestAnswer", r.path("IsBestAnswer").asBoolean());
	}

	/** The uploaded pictures hidImageURLask1..n, sent from "Media" on, as addresses on this server (uploads are kept under files/Media/). */
	private static ArrayNode pictures(StubServer s, JsonNode req) {
		TreeMap<Integer, String> found = new TreeMap<>();
		for (java.util.Iterator<String> it = req.fieldNames(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith("hidImageURLask") && key.substring(14).matches("\\d+") && !StubServer.text(req, key).isEmpty())
				found.put(Integer.valueOf(key.substring(14)), StubServer.text(req, key));
		}
		ArrayNode urls = s.array();
		for (String path : found.values())
			urls.add(path.startsWith("Media/") ? s.base() + "files/" + path : path);
		return urls;
	}

	private static boolean has(JsonNode array, String value) {
		for (JsonNode v : array)
			if (v.asText().equals(value))
				return true;
		return false;
	}

	/** The account's points less the rewards its open questions hold back. */
	static int enablePoints(StubServer s, JsonNode me) {
		int held = 0;
		for (ObjectNode q : questions(s, me, q -> OPEN.equals(q.path("Status").asText()) && q.path("CreateUserID").asText().equals(id(me))))
			held += q.path("Score").asInt();
		return Rank.scores(s, id(me), false).path("UserPoint").asInt() - held;
	}

	private static void addPoints(StubServer s, String userId, int points) {
		ObjectNode row = Rank.scores(s, userId, true);
		row.put("UserPoint", row.path("UserPoint").decimalValue().add(java.math.BigDecimal.valueOf(points)));
	}
}
