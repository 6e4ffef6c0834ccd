/*
 * The stand-in server's knowledge calls: the hot, new and searched lists,
 * the catalog tree and its follows (data.catalogFollows), the detail of an item, the lessons of a
 * course package, the reference material of a screen course, comments (data.comments, plus the
 * ratings left after studying in data.studyRecords) and favourites (data.favorites).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class Knowledge {
	static final String DENIED = "您没有权限或数据不存在";
	/** Dates are "yyyy/MM/dd HH:mm:ss", so their text sorts as the time does. */
	static final Comparator<JsonNode> NEWEST = Comparator.comparing((JsonNode k) -> k.path("CreateDate").asText()).reversed();

	static void register(StubServer s) {
		// 热门知识：浏览多的在前
		s.api("GetHotKnowledges", req -> list(s, req, k -> true,
				Comparator.comparing((JsonNode k) -> -k.path("ReadCount").asInt()).thenComparing(NEWEST)));
		s.api("GetNewKnowledges", req -> list(s, req, k -> true, NEWEST));
		s.api("GetKnowledgesByName", req -> {
			String key = StubServer.inner(req, "searchCondition").path("SearchKey").asText().trim().toLowerCase();
			return list(s, req, k -> k.path("Title").asText().toLowerCase().contains(key), NEWEST);
		});
		// The whole tree at once; the app builds it from ParentID (null for a root)
		s.api("GetAllKnowledgeCatalogs", req -> s.session(req, user -> {
			ArrayNode list = s.array();
			for (JsonNode c : s.data.withArray("catalogs")) {
				String routing = c.path("CatalogRoutingNumber").asText();
				int count = 0;
				for (JsonNode k : s.data.withArray("knowledges"))
					if (visible(k, user) && routing(s, k).startsWith(routing))
						count++;
				ObjectNode row = list.addObject().put("ID", c.path("ID").asText());
				if (c.hasNonNull("ParentID"))
					row.put("ParentID", c.path("ParentID").asText());
				else
					row.putNull("ParentID");
				row.put("CatalogName", c.path("CatalogName").asText()).put("CatalogRoutingNumber", routing);
				row.put("KnowledgeAllCount", count).put("IsAttentioned", follow(s, user, c.path("ID").asText()) != null);
			}
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// A catalog's items include those of its sub-catalogs (their routing numbers extend the parent's)
		s.api("GetKnowledgesByCatalog", req -> {
			String routing = StubServer.inner(req, "searchCondition").path("CatalogRoutingNumber").asText();
			return list(s, req, k -> routing(s, k).startsWith(routing), NEWEST);
		});
		s.api("IsAttentionCatalog", req -> s.session(req, user -> {
			String id = StubServer.text(req, "catalogID");
			if (s.find("catalogs", "ID", id) == null)
				return StubServer.fail("目录不存在");
			return StubServer.ok(follow(s, user, id) != null);
		}));
		// Following twice or unfollowing an unfollowed catalog changes nothing
		s.api("AttentionKnowledgeCatalog", req -> s.session(req, user -> {
			String id = StubServer.text(req, "catalogID");
			if (s.find("catalogs", "ID", id) == null)
				return StubServer.fail("目录不存在");
			if (follow(s, user, id) == null)
				s.data.withArray("catalogFollows").addObject().put("UserID", user.path("UserID").asText()).put("CatalogID", id);
			return StubServer.ok(null).put("Msg", "关注成功");
		}));
		s.api("CancelAttentionKnowledgeCatalog", req -> s.session(req, user -> {
			String id = StubServer.text(req, "catalogID");
			if (s.find("catalogs", "ID", id) == null)
				return StubServer.fail("目录不存在");
			JsonNode f = follow(s, user, id);
			if (f != null)
				remove(s.data.withArray("catalogFollows"), f);
			return StubServer.ok(null).put("Msg", "已取消关注");
		}));
		// Views are not counted here: the app asks again on every resume
		s.api("GetKnowledgeInfo", req -> s.session(req, user -> {
			String id = StubServer.text(req, "knowledgeID");
			JsonNode k = id.isEmpty() ? Track.byViewUrl(s, StubServer.text(req, "viewUrl")) : s.find("knowledges", "ID", id);
			if (k == null || !visible(k, user))
				return StubServer.fail(DENIED);
			ObjectNode info = row(s, k);
			List<ObjectNode> comments = comments(s, k.path("ID").asText());
			info.remove("ViewUrl");
			info.remove("TotalCommentScore");
			info.put("CommentCount", comments.size()).put("AverageCommentScore", Math.round(average(comments) * 10) / 10.0);
			StubServer.texts(info, k, "CreateUserID", "Content", "Summary");
			info.put("IsMyFavourite", favorite(s, user, k.path("ID").asText()) != null);
			return StubServer.ok(info);
		}));
		// packageID is the package's SourceID
		s.api("GetPackageKnowledges", req -> s.session(req, user -> {
			JsonNode p = source(s, user, StubServer.text(req, "packageID"), 12);
			if (p == null)
				return StubServer.fail(DENIED);
			ArrayNode list = s.array();
			for (JsonNode id : p.path("Lessons")) {
				JsonNode k = s.find("knowledges", "ID", id.asText());
				if (k != null)
					list.add(lesson(s, user, k));
			}
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// courseID is the screen course's SourceID
		s.api("GetRecordingReferenceDatas", req -> s.session(req, user -> {
			JsonNode c = source(s, user, StubServer.text(req, "courseID"), 15);
			if (c == null)
				return StubServer.fail(DENIED);
			ArrayNode list = s.array();
			for (JsonNode r : c.path("References"))
				list.addObject().put("Title", r.path("Title").asText()).put("Type", r.path("Type").asInt())
						.put("HttpServerFilePath", r.path("HttpServerFilePath").asText());
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// Newest first; MasterID is the knowledge item
		s.api("GetComments", req -> s.session(req, user -> {
			JsonNode cond = StubServer.inner(req, "searchCondition");
			JsonNode k = s.find("knowledges", "ID", cond.path("MasterID").asText());
			if (k == null || !visible(k, user))
				return StubServer.fail(DENIED);
			return page(cond, comments(s, k.path("ID").asText()));
		}));
		// comment: a JSON text {MasterID, MasterName, MasterUrl, MasterType, CommentScore 0-5, CommentContent, ...}
		s.api("PublishComment", req -> s.session(req, user -> {
			JsonNode c = StubServer.inner(req, "comment");
			JsonNode k = s.find("knowledges", "ID", c.path("MasterID").asText());
			String content = c.path("CommentContent").asText().trim();
			int score = c.path("CommentScore").asInt(-1);
			if (k == null || !visible(k, user))
				return StubServer.fail(DENIED);
			if (content.isEmpty())
				return StubServer.fail("请设置评论内容！");
			if (score < 0 || score > 5)
				return StubServer.fail("评分无效");
			ObjectNode row = s.data.withArray("comments").addObject();
			row.put("ID", s.newKey()).put("KnowledgeID", k.path("ID").asText()).put("UserID", user.path("UserID").asText());
			row.put("UserCName", user.path("CnName").asText()).put("UserPhotoUrl", user.path("PhotoUrl").asText());
			row.put("CommentScore", score).put("Content", content).put("CommentTime", Binding.now());
			return StubServer.ok(null).put("Msg", "评论成功");
		}));
		// Only viewUrl is sent: the item's own, or a plan row's (Track.byViewUrl reads both)
		s.api("AddToMyFavorite", req -> s.session(req, user -> {
			JsonNode k = Track.byViewUrl(s, StubServer.text(req, "viewUrl"));
			if (k == null || !visible(k, user))
				return StubServer.fail("知识不存在");
			String id = k.path("ID").asText();
			if (favorite(s, user, id) != null)
				return StubServer.ok(null).put("Msg", "已收藏");
			ObjectNode f = s.data.withArray("favorites").addObject();
			f.put("ID", s.newKey()).put("UserID", user.path("UserID").asText()).put("KnowledgeID", id).put("CreateDate", Binding.now());
			return StubServer.ok(null).put("Msg", "收藏成功");
		}));
		// Newest favourite first. LastStudyTime is milliseconds (0 = never studied)
		s.api("GetMyFavorites", req -> s.session(req, user -> {
			List<JsonNode> mine = new ArrayList<>();
			for (JsonNode f : s.data.withArray("favorites"))
				if (f.path("UserID").asText().equals(user.path("UserID").asText()))
					mine.add(0, f);
			mine.sort(Comparator.comparing((JsonNode f) -> f.path("CreateDate").asText()).reversed());
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode f : mine) {
				JsonNode k = s.find("knowledges", "ID", f.path("KnowledgeID").asText());
				if (k == null || !visible(k, user))
					continue;
				JsonNode rec = Track.record(s, user, k, false);
				ObjectNode row = StubServer.NODES.objectNode().put("ID", f.path("ID").asText()).put("KnowledgeID", k.path("ID").asText());
				row.put("KnowledgeTitle", k.path("Title").asText()).put("KnowledgeType", k.path("KnowledgeType").asInt())
						.put("FileType", k.path("FileType").asInt()).put("KnowledgeImageUrl", k.path("ImageUrl").asText());
				StubServer.texts(row, k, "KnowledgeFileUrl", "HttpServerFilePath", "CreateDate", "CreateUserName", "ViewUrl");
				row.put("StudySchedule", rec == null ? 0 : rec.path("StudySchedule").asDouble());
				row.put("LastStudyTime", rec == null ? 0 : millis(rec.path("LastStudyTime").asText()));
				rows.add(row);
			}
			return page(StubServer.inner(req, "searchCondition"), rows);
		}));
		// userKnowledgeID is the favourite's own ID
		s.api("DeleteMyFavorite", req -> s.session(req, user -> {
			for (JsonNode f : s.data.withArray("favorites"))
				if (f.path("ID").asText().equals(StubServer.text(req, "userKnowledgeID"))
						&& f.path("UserID").asText().equals(user.path("UserID").asText())) {
					remove(s.data.withArray("favorites"), f);
					return StubServer.ok(null).put("Msg", "已取消收藏");
				}
			return StubServer.fail("收藏不存在");
		}));
	}

	/** The items the user may see that keep accepts, in order, cut to the searchCondition's page. */
	static ObjectNode list(StubServer s, JsonNode req, Predicate<JsonNode> keep, Comparator<JsonNode> order) {
		JsonNode user = s.user(req);
		if (user == null)
			return StubServer.fail(StubServer.LOGIN_EXPIRED);
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode k : s.data.withArray("knowledges"))
			if (visible(k, user) && keep.test(k))
				found.add(k);
		found.sort(order);
		List<ObjectNode> rows = new ArrayList<>();
		for (JsonNode k : found)
			rows.add(row(s, k));
		return page(StubServer.inner(req, "searchCondition"), rows);
	}

	/**
	 * One page of rows with the whole count in TotalCount. StartIndex is 10, 20, 30 on some
	 * screens and 1, 11, 21 on others: both name pages 1, 2, 3 of SearchCount rows.
	 */
	static ObjectNode page(JsonNode cond, List<? extends JsonNode> rows) {
		int count = cond.path("SearchCount").asInt(10);
		if (count <= 0)
			count = 10;
		int start = cond.path("StartIndex").asInt(1);
		int from = (Math.max(1, (start + count - 1) / count) - 1) * count;
		ArrayNode list = StubServer.NODES.arrayNode();
		for (int i = from; i < Math.min(rows.size(), from + count); i++)
			list.add(rows.get(i));
		return StubServer.ok(list).put("TotalCount", rows.size());
	}

	/** An item without OrgID is the platform's, seen by everyone; otherwise only its organisation's. */
	static boolean visible(JsonNode k, JsonNode user) {
		return !k.hasNonNull("OrgID") || k.path("OrgID").asText().equals(user.path("OrgID").asText());
	}

	/** A list row (findknowledge/domain/Knowledge): CommentCount and PageSize are texts. */
	static ObjectNode row(StubServer s, JsonNode k) {
		ObjectNode r = StubServer.NODES.objectNode();
		StubServer.texts(r, k, "ID", "Title", "ImageUrl", "KnowledgeFileUrl", "HttpServerFilePath", "ViewUrl", "CreateDate", "CreateUserName",
				"SourceID", "PageSize");
		for (String key : new String[] { "KnowledgeType", "FileType", "ReadCount", "StandardStudyScore" })
			r.put(key, k.path(key).asInt());
		// Learners: those counted in the data plus every account that has studied it here
		int learners = k.path("StudyPersonCount").asInt();
		for (JsonNode rec : s.data.withArray("studyRecords"))
			if (rec.path("KnowledgeID").asText().equals(k.path("ID").asText()))
				learners++;
		List<ObjectNode> comments = comments(s, k.path("ID").asText());
		int total = 0;
		for (ObjectNode c : comments)
			total += c.path("CommentScore").asInt();
		r.put("StudyPersonCount", learners).put("CommentCount", String.valueOf(comments.size()));
		r.put("TotalCommentScore", total).put("AverageCommentScore", (int) Math.round(average(comments)));
		return r;
	}

	/** A lesson of a package or an item of a position (PackageKnowledgeInfo) with the user's progress. */
	static ObjectNode lesson(StubServer s, JsonNode user, JsonNode k) {
		JsonNode rec = Track.record(s, user, k, false);
		ObjectNode r = StubServer.NODES.objectNode();
		StubServer.texts(r, k, "ID", "Title", "ImageUrl", "KnowledgeFileUrl", "HttpServerFilePath", "ViewUrl");
		r.put("KnowledgeType", k.path("KnowledgeType").asInt()).put("FileType", k.path("FileType").asInt());
		r.put("KnowledgeContent", k.path("Content").asText());
		r.put("StudySchedule", rec == null ? 0 : rec.path("StudySchedule").asInt());
		r.put("LastestStudyTime", rec == null ? "" : rec.path("LastStudyTime").asText());
		r.put("AlreadyStudyScore", rec == null ? 0 : rec.path("Score").asInt()).put("StudyScore", k.path("StandardStudyScore").asInt());
		r.put("ExamScore", 0).put("ExamMaxScore", 0);
		return r;
	}

	/**
	 * The item's comments, newest first: those published (data.comments) and the ratings given
	 * after studying it (CommentFinshAccessCredit, kept in data.studyRecords). CommentContent is
	 * the text wrapped as the JSON text {"Content":...}.
	 */
	static List<ObjectNode> comments(StubServer s, String id) {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode c : s.data.withArray("comments"))
			if (c.path("KnowledgeID").asText().equals(id))
				list.add(comment(c.path("UserCName").asText(), c.path("UserPhotoUrl").asText(), c.path("Content").asText(),
						c.path("CommentTime").asText(), c.path("CommentScore").asInt()));
		for (JsonNode r : s.data.withArray("studyRecords"))
			if (r.path("KnowledgeID").asText().equals(id) && !r.path("CommentContent").asText().isEmpty()) {
				JsonNode a = s.find("accounts", "UserID", r.path("UserID").asText());
				list.add(comment(a == null ? "" : a.path("CnName").asText(), a == null ? "" : a.path("PhotoUrl").asText(),
						r.path("CommentContent").asText(), r.path("CommentTime").asText(), r.path("CommentScore").asInt()));
			}
		// Of two made in the same second, the later added comes first
		Collections.reverse(list);
		list.sort(Comparator.comparing((ObjectNode c) -> c.path("CommentTime").asText()).reversed());
		return list;
	}

	private static ObjectNode comment(String name, String photo, String content, String time, int score) {
		ObjectNode c = StubServer.NODES.objectNode().put("UserCName", name).put("UserPhotoUrl", photo);
		c.put("CommentContent", StubServer.NODES.objectNode().put("Content", content).toString());
		return c.put("CommentTime", time).put("CommentScore", score);
	}

	/** The average of the scores given (0 = no rating), 0 when none. */
	static double average(List<ObjectNode> comments) {
		int n = 0, total = 0;
		for (ObjectNode c : comments)
			if (c.path("CommentScore").asInt() > 0) {
				n++;
				total += c.path("CommentScore").asInt();
			}
		return n == 0 ? 0 : (double) total / n;
	}

	/** The routing number of the item's catalog, "" when it has none. */
	static String routing(StubServer s, JsonNode k) {
		JsonNode c = s.find("catalogs", "ID", k.path("CatalogID").asText());
		return c == null ? "" : c.path("CatalogRoutingNumber").asText();
	}

	/** The visible course package (12) or screen course (15) with this SourceID, or null. */
	static JsonNode source(StubServer s, JsonNode user, String sourceID, int fileType) {
		for (JsonNode k : s.data.withArray("knowledges"))
			if (k.path("KnowledgeType").asInt() == 6 && k.path("FileType").asInt() == fileType && k.path("SourceID").asText().equals(sourceID)
					&& visible(k, user))
				return k;
		return null;
	}

	static JsonNode favorite(StubServer s, JsonNode user, String knowledgeID) {
		for (JsonNode f : s.data.withArray("favorites"))
			if (f.path("UserID").asText().equals(user.path("UserID").asText()) && f.path("KnowledgeID").asText().equals(knowledgeID))
				return f;
		return null;
	}

	static JsonNode follow(StubServer s, JsonNode user, String catalogID) {
		for (JsonNode f : s.data.withArray("catalogFollows"))
			if (f.path("UserID").asText().equals(user.path("UserID").asText()) && f.path("CatalogID").asText().equals(catalogID))
				return f;
		return null;
	}

	static void remove(ArrayNode list, JsonNode row) {
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i) == row)
				list.remove(i);
	}

	/** A "yyyy/MM/dd HH:mm:ss" time as milliseconds, 0 when empty or unreadable. */
	static long millis(String time) {
		try {
			return time.isEmpty() ? 0 : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
