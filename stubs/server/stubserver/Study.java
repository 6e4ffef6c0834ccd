/*
 * The stand-in server's study plan, position (study map), study history and credit history calls.
 * Progress, scores and times are all worked out from the users' rows in
 * data.studyRecords (see Track), so whatever the study calls record shows here at once.
 * data.plans: UserIDs (executors), StudyOrderIndex (1 = in order), Phases of Items
 * {KnowledgeID, ViewUrl naming the plan, IsMustStudy (default true)}. data.positions: Knowledges,
 * Must (the required ones) and Next (the positions one can move up to).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Study {
	static void register(StubServer s) {
		// SearchType 0 all, 1 unfinished, 2 finished; SearchCount 1000 means everything at once
		s.api("GetUserStudyPlan", req -> s.session(req, user -> {
			JsonNode cond = StubServer.inner(req, "searchCondition");
			int type = cond.path("SearchType").asInt();
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode plan : plans(s, user)) {
				ObjectNode info = info(s, plan, user);
				boolean done = info.path("Progress").asDouble() >= 100;
				if (type == 1 && done || type == 2 && !done)
					continue;
				ObjectNode task = StubServer.NODES.objectNode();
				for (String key : new String[] { "ID", "Name", "CreateDate", "CreateUserName", "Progress", "PlanExcutorCount", "StandardStudyScore",
						"ActualStudyScore", "StudyOrderIndex", "LastStudyTime", "Description", "StandardStudyHours", "PlannedEndDate" })
					task.set(key, info.get(key));
				rows.add(task);
			}
			rows.sort(Comparator.comparing((ObjectNode t) -> t.path("CreateDate").asText()).reversed());
			return Knowledge.page(cond, rows);
		}));
		s.api("GetUserStudyPlanInfo", req -> s.session(req, user -> {
			JsonNode plan = plan(s, user, StubServer.text(req, "parentPlanID"));
			return plan == null ? StubServer.fail(Knowledge.DENIED) : StubServer.ok(info(s, plan, user));
		}));
		// A flat list: each phase row followed by its task rows
		s.api("GetStyUserPlanShortViewByID", req -> s.session(req, user -> {
			JsonNode plan = plan(s, user, StubServer.text(req, "planID"));
			if (plan == null)
				return StubServer.fail(Knowledge.DENIED);
			boolean ordered = plan.path("StudyOrderIndex").asInt() == 1;
			// In a plan studied in order an item opens once every item before it is finished
			boolean open = true;
			ArrayNode list = s.array();
			int phaseNo = 0;
			for (JsonNode phase : plan.path("Phases")) {
				phaseNo++;
				String phaseID = plan.path("ID").asText() + "-" + phaseNo;
				list.addObject().put("Type", "phase").put("ID", phaseID).put("Name", phase.path("Name").asText()).put("IndexNumber", phaseNo);
				int itemNo = 0;
				for (JsonNode item : phase.path("Items")) {
					JsonNode k = s.find("knowledges", "ID", item.path("KnowledgeID").asText());
					if (k == null)
						continue;
					itemNo++;
					JsonNode rec = Track.record(s, user, k, false);
					int schedule = rec == null ? 0 : rec.path("StudySchedule").asInt();
					ObjectNode row = list.addObject().put("Type", "task").put("ID", phaseID + "-" + itemNo).put("Name", k.path("Title").asText());
					row.put("KnowledgeID", k.path("ID").asText()).put("KnowledgeType", k.path("KnowledgeType").asInt())
							.put("FileType", k.path("FileType").asInt());
					StubServer.texts(row, k, "ImageUrl", "KnowledgeFileUrl", "HttpServerFilePath", "CreateDate", "CreateUserName");
					row.put("ViewUrl", item.path("ViewUrl").asText());
					row.put("StudySchedule", schedule).put("StudyHours", k.path("StudyHours").asInt());
					row.put("StandardStudyScore", k.path("StandardStudyScore").asDouble()).put("ActualObtainedScore", rec == null ? 0 : rec.path("Score").asDouble());
					row.put("IsMustStudy", item.path("IsMustStudy").asBoolean(true)).put("IsControlStudyOrder", ordered);
					row.put("IsCanStudy", !ordered || open).put("IndexNumber", itemNo).put("OrderIndex", itemNo);
					open = open && schedule >= 100;
				}
			}
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// Element 0 is the user's own position, then those it leads to
		s.api("GetMyPositions", req -> s.session(req, user -> {
			ArrayNode list = s.array();
			JsonNode mine = s.find("positions", "ID", user.path("PositionID").asText());
			List<JsonNode> positions = new ArrayList<>();
			if (mine != null) {
				positions.add(mine);
				for (JsonNode id : mine.path("Next")) {
					JsonNode p = s.find("positions", "ID", id.asText());
					if (p != null)
						positions.add(p);
				}
			}
			for (JsonNode p : positions) {
				ObjectNode sum = sums(s, user, knowledges(s, p.path("Knowledges")));
				list.addObject().put("ID", p.path("ID").asText()).put("Name", p.path("Name").asText())
						.put("FinishedKnowledgeCount", sum.path("Finished").asInt()).put("KnowledgeCount", sum.path("Count").asInt())
						.put("StudySchedule", sum.path("Schedule").asDouble());
			}
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		s.api("GetPositionStudyInfo", req -> s.session(req, user -> {
			JsonNode p = s.find("positions", "ID", StubServer.text(req, "positionID"));
			if (p == null)
				return StubServer.fail(Knowledge.DENIED);
			ObjectNode all = sums(s, user, knowledges(s, p.path("Knowledges")));
			ObjectNode must = sums(s, user, knowledges(s, p.path("Must")));
			ObjectNode info = StubServer.NODES.objectNode();
			info.put("ID", p.path("ID").asText() + "-" + user.path("UserID").asText()).put("OrgID", user.path("OrgID").asText())
					.put("UserID", user.path("UserID").asText());
			info.put("PositionID", p.path("ID").asText()).put("PositionName", p.path("Name").asText())
					.put("PositionStudyType", p.path("PositionStudyType").asInt());
			// 重合度：本岗位知识中与当前岗位相同的比例
			JsonNode mine = s.find("positions", "ID", user.path("PositionID").asText());
			int same = 0;
			for (JsonNode id : p.path("Knowledges"))
				if (mine != null && mine.path("Knowledges").toString().contains("\"" + id.asText() + "\""))
					same++;
			info.put("CoincidenceDegree", p.path("Knowledges").size() == 0 ? 0 : same * 100 / p.path("Knowledges").size());
			info.put("StandardStudyHours", all.path("Hours").asInt()).put("ActualStudyHours", all.path("ActualHours").asInt());
			info.put("MustStandardStudyHours", must.path("Hours").asInt()).put("MustActualStudyHours", must.path("ActualHours").asInt());
			info.put("TotalKnowledgeCount", all.path("Count").asInt()).put("TotalFinishedCount", all.path("Finished").asInt());
			info.put("TotalMustKnowledgeCount", must.path("Count").asInt()).put("TotalMustFinishedCount", must.path("Finished").asInt());
			info.put("TotalStandardScore", all.path("Standard").asDouble()).put("TotalObtainedScore", all.path("Score").asDouble());
			info.put("TotalMustStandardScore", must.path("Standard").asInt()).put("TotalMustObtainedScore", must.path("Score").asInt());
			info.put("TotalCompletePercent", all.path("Schedule").asDouble()).put("TotalMustCompletePercent", must.path("Schedule").asDouble());
			info.put("LastStudyTime", all.path("Last").asText());
			return StubServer.ok(info);
		}));
		s.api("GetPositionKnowledges", req -> s.session(req, user -> {
			JsonNode p = s.find("positions", "ID", StubServer.text(req, "positionID"));
			if (p == null)
				return StubServer.fail(Knowledge.DENIED);
			ArrayNode list = s.array();
			for (JsonNode k : knowledges(s, p.path("Knowledges")))
				list.add(Knowledge.lesson(s, user, k));
			return StubServer.ok(list).put("TotalCount", list.size());
		}));
		// Last studied first
		s.api("GetMyStudyHistory", req -> s.session(req, user -> {
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode rec : records(s, user, "LastStudyTime")) {
				JsonNode k = s.find("knowledges", "ID", rec.path("KnowledgeID").asText());
				if (k == null)
					continue;
				ObjectNode row = StubServer.NODES.objectNode().put("KnowledgeID", k.path("ID").asText()).put("KnowledgeTitle", k.path("Title").asText());
				row.put("KnowledgeType", k.path("KnowledgeType").asInt()).put("FileType", k.path("FileType").asInt());
				StubServer.texts(row, k, "KnowledgeFileUrl", "ImageUrl", "HttpServerFilePath", "CreateDate", "CreateUserName", "ViewUrl");
				row.put("StudySchedule", rec.path("StudySchedule").asInt()).put("LastStudyTime", rec.path("LastStudyTime").asText());
				rows.add(row);
			}
			return Knowledge.page(StubServer.inner(req, "searchCondition"), rows);
		}));
		// 我的学分：每门知识获得学分的记录（学习记录里的Score和ScoreTime），新的在前
		s.api("GetMyLearningHistory", req -> s.session(req, user -> {
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode rec : records(s, user, "ScoreTime")) {
				JsonNode k = s.find("knowledges", "ID", rec.path("KnowledgeID").asText());
				if (k == null || rec.path("Score").asDouble() <= 0)
					continue;
				rows.add(StubServer.NODES.objectNode().put("KnowledgeName", k.path("Title").asText()).put("CreateDate", rec.path("ScoreTime").asText())
						.put("CurrentStudyScore", rec.path("Score").asDouble()));
			}
			return Knowledge.page(StubServer.inner(req, "searchCondition"), rows);
		}));
	}

	/** The user's plan with this ID, or null. */
	static JsonNode plan(StubServer s, JsonNode user, String id) {
		for (JsonNode plan : plans(s, user))
			if (plan.path("ID").asText().equals(id))
				return plan;
		return null;
	}

	/** The plans the user carries out. */
	static List<JsonNode> plans(StubServer s, JsonNode user) {
		List<JsonNode> list = new ArrayList<>();
		for (JsonNode plan : s.data.withArray("plans"))
			for (JsonNode id : plan.path("UserIDs"))
				if (id.asText().equals(user.path("UserID").asText()))
					list.add(plan);
		return list;
	}

	/** The plan as one executor sees it (studyplan/domain/PlanInfo). */
	static ObjectNode info(StubServer s, JsonNode plan, JsonNode user) {
		List<JsonNode> all = new ArrayList<>(), must = new ArrayList<>();
		for (JsonNode phase : plan.path("Phases"))
			for (JsonNode item : phase.path("Items")) {
				JsonNode k = s.find("knowledges", "ID", item.path("KnowledgeID").asText());
				if (k == null)
					continue;
				all.add(k);
				if (item.path("IsMustStudy").asBoolean(true))
					must.add(k);
			}
		ObjectNode sum = sums(s, user, all), mustSum = sums(s, user, must);
		int finishedUsers = 0;
		for (JsonNode id : plan.path("UserIDs"))
			if (sums(s, StubServer.NODES.objectNode().put("UserID", id.asText()), all).path("Schedule").asDouble() >= 100)
				finishedUsers++;
		double progress = sum.path("Schedule").asDouble();
		ObjectNode info = StubServer.NODES.objectNode();
		StubServer.texts(info, plan, "ID", "OrgID", "Name", "Description", "PlannedStartDate", "PlannedEndDate", "CreateUserID", "CreateUserName", "CreateDate");
		info.put("ExecutorUserID", user.path("UserID").asText()).put("ExecutorName", user.path("CnName").asText());
		info.put("GetScoreMode", plan.path("GetScoreMode").asInt()).put("StudyOrderIndex", plan.path("StudyOrderIndex").asInt());
		info.put("Progress", progress).put("Status", sum.path("Last").asText().isEmpty() ? 0 : progress >= 100 ? 2 : 1);
		info.put("PlanExcutorCount", plan.path("UserIDs").size()).put("PlanFinishedCount", finishedUsers);
		info.put("LastUserKnowledgeID", sum.path("LastID").asText()).put("LastStudyTime", sum.path("Last").asText());
		info.put("StandardStudyScore", sum.path("Standard").asDouble()).put("ActualStudyScore", sum.path("Score").asDouble());
		info.put("StandardStudyHours", sum.path("Hours").asInt()).put("ActualStudyHours", sum.path("ActualHours").asInt());
		info.put("TotalKnowledgeCount", sum.path("Count").asInt()).put("TotalFinishedKnowledgeCount", sum.path("Finished").asInt());
		info.put("TotalMustStudyCount", mustSum.path("Count").asInt()).put("FinishedMustStudyCount", mustSum.path("Finished").asInt());
		return info;
	}

	/**
	 * The user's totals over the items: Count, Finished, Schedule (the average progress, 0-100),
	 * Score (credit obtained), Standard (credit offered), Hours and ActualHours (minutes), Last and
	 * LastID (the latest study).
	 */
	static ObjectNode sums(StubServer s, JsonNode user, List<JsonNode> ks) {
		int finished = 0, hours = 0, schedule = 0;
		long seconds = 0;
		double score = 0, standard = 0;
		String last = "", lastID = "";
		for (JsonNode k : ks) {
			JsonNode rec = Track.record(s, user, k, false);
			hours += k.path("StudyHours").asInt();
			standard += k.path("StandardStudyScore").asDouble();
			if (rec == null)
				continue;
			schedule += rec.path("StudySchedule").asInt();
			if (rec.path("StudySchedule").asInt() >= 100)
				finished++;
			seconds += rec.path("StudySeconds").asLong();
			score += rec.path("Score").asDouble();
			if (rec.path("LastStudyTime").asText().compareTo(last) > 0) {
				last = rec.path("LastStudyTime").asText();
				lastID = k.path("ID").asText();
			}
		}
		ObjectNode sum = StubServer.NODES.objectNode().put("Count", ks.size()).put("Finished", finished);
		sum.put("Schedule", ks.isEmpty() ? 0 : Math.round(schedule * 10.0 / ks.size()) / 10.0);
		sum.put("Score", score).put("Standard", standard).put("Hours", hours).put("ActualHours", (int) (seconds / 60));
		return sum.put("Last", last).put("LastID", lastID);
	}

	/** The knowledge items an ID list names, skipping unknown IDs. */
	static List<JsonNode> knowledges(StubServer s, JsonNode ids) {
		List<JsonNode> list = new ArrayList<>();
		for (JsonNode id : ids) {
			JsonNode k = s.find("knowledges", "ID", id.asText());
			if (k != null)
				list.add(k);
		}
		return list;
	}

	/** The user's study rows, latest by the time under key first (of equal times the later row). */
	static List<JsonNode> records(StubServer s, JsonNode user, String key) {
		List<JsonNode> list = new ArrayList<>();
		for (JsonNode rec : s.data.withArray("studyRecords"))
			if (rec.path("UserID").asText().equals(user.path("UserID").asText()))
				list.add(rec);
		Collections.reverse(list);
		list.sort(Comparator.comparing((JsonNode r) -> r.path(key).asText()).reversed());
		return list;
	}
}
