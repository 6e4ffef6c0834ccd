/* The stand-in server's home page calls: the user's profile and the organisation's adverts. */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;

class Home {
	static final String[] PROFILE_NUMBERS = { "StudyScore", "ShareCount", "UserPoint", "YearElectiveCredit", "YearObligatoryCredit",
			"PersonalPlanCount", "ShareKnowledgePoints", "YearStudyScore", "MonthStudyScore" };

	static void register(StubServer s) {
		s.api("GetUserProfile", req -> s.session(req, account -> {
			String id = account.path("UserID").asText();
			// An account without a profile row has no department, level or scores yet
			JsonNode p = s.find("profiles", "UserID", id);
			if (p == null)
				p = StubServer.NODES.objectNode();
			ObjectNode data = StubServer.NODES.objectNode();
			data.put("ID", id).put("CnName", account.path("CnName").asText()).put("HeadPictureURL", account.path("PhotoUrl").asText());
			StubServer.texts(data, p, "DepartmentID", "DepartmentName", "UserClassLevelName");
			for (String key : PROFILE_NUMBERS)
				data.set(key, p.path(key).isNumber() ? p.get(key) : StubServer.NODES.numberNode(0));
			// 收藏数跟着收藏列表走
			int favorites = 0;
			for (JsonNode f : s.data.path("favorites"))
				if (f.path("UserID").asText().equals(id))
					favorites++;
			data.put("FavoriteKngCount", favorites);
			return StubServer.ok(data);
		}));
		// AdType 1: AdBody is a link; 2: AdBody is HTML; 3: AdBody is the knowledge item as a JSON text
		s.api("GetAndroidHomeAds", req -> {
			ArrayNode ads = s.array();
			for (JsonNode a : s.data.withArray("ads")) {
				if (!a.path("OrgID").asText().equals(StubServer.text(req, "orgID")))
					continue;
				String body = a.path("AdBody").asText();
				if ("3".equals(a.path("AdType").asText())) {
					JsonNode k = s.find("knowledges", "ID", a.path("KnowledgeID").asText());
					if (k == null)
						continue;
					try {
						body = StubServer.JSON.writeValueAsString(k);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
				ads.addObject().put("AdImage", a.path("AdImage").asText()).put("AdType", a.path("AdType").asText()).put("AdBody", body);
			}
			return StubServer.ok(ads);
		});
	}
}
