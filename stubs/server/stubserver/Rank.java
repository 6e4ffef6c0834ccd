/*
 * The stand-in server's study score rankings, and the organisation's people
 * they rank: the accounts, with their scores in "profiles", and the colleagues without a mobile
 * login in "colleagues", whose rows hold their scores themselves. An organisation's announcing
 * account (ImAdmin, named after the organisation) is no person: it is neither ranked nor invited.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Rank {
	static void register(StubServer s) {
		s.api("GetUserMonthStudyScoreRank", req -> rank(s, req, "MonthStudyScore"));
		s.api("GetUserTotalStudyScoreRank", req -> rank(s, req, "StudyScore"));
	}

	/** Everyone in the caller's organisation by the score under key, highest first, the whole list at once. */
	private static ObjectNode rank(StubServer s, JsonNode req, String key) {
		JsonNode me = s.user(req);
		if (me == null)
			return StubServer.fail(StubServer.LOGIN_EXPIRED);
		List<JsonNode> people = people(s, me.path("OrgID").asText());
		people.sort(Comparator.comparing((JsonNode p) -> -scores(s, p.path("UserID").asText(), false).path(key).asDouble())
				.thenComparing(p -> p.path("CnName").asText()));
		ArrayNode list = s.array();
		for (JsonNode p : people) {
			JsonNode score = scores(s, p.path("UserID").asText(), false);
			ObjectNode row = list.addObject();
			row.put("CnName", p.path("CnName").asText()).put("DepartmentName", score.path("DepartmentName").asText());
			row.put("HeadPictureURL", p.path("PhotoUrl").asText()).put("ShareCount", score.path("ShareCount").asInt());
			row.set("StudyScore", score.path(key).isNumber() ? score.get(key) : StubServer.NODES.numberNode(0));
		}
		return StubServer.ok(list).put("TotalCount", list.size());
	}

	/** The accounts (but the announcing ones) and colleagues of an organisation. */
	static List<JsonNode> people(StubServer s, String orgId) {
		List<JsonNode> list = new ArrayList<>();
		for (String from : new String[] { "accounts", "colleagues" })
			for (JsonNode p : s.data.withArray(from))
				if (p.path("OrgID").asText().equals(orgId) && !p.path("ImAdmin").asBoolean())
					list.add(p);
		return list;
	}

	/** The account or colleague with this id (UserID, CnName, OrgID, PhotoUrl), or null. */
	static JsonNode person(StubServer s, String userId) {
		JsonNode p = s.find("accounts", "UserID", userId);
		return p != null ? p : s.find("colleagues", "UserID", userId);
	}

	/**
	 * The row with a person's department, scores and points: the account's profile, else the
	 * colleague's own row; for an account with no profile yet an empty row, added to "profiles"
	 * when create is set.
	 */
	static ObjectNode scores(StubServer s, String userId, boolean create) {
		JsonNode row = s.find("profiles", "UserID", userId);
		if (row == null)
			row = s.find("colleagues", "UserID", userId);
		if (row != null)
			return (ObjectNode) row;
		ObjectNode empty = StubServer.NODES.objectNode().put("UserID", userId);
		if (create)
			s.data.withArray("profiles").add(empty);
		return empty;
	}
}
