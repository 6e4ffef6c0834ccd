/* The stand-in server's organisation, login and version calls. */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.Function;

class Auth {
	static void register(StubServer s) {
		// Tickets go only to the client keys the data lists
		s.api("GetClientTicket", req -> {
			if (s.find("clients", "Key", StubServer.text(req, "key")) == null)
				return StubServer.fail("客户端Key无效");
			String ticket = s.newKey();
			s.tickets.add(ticket);
			return StubServer.ok(StubServer.NODES.objectNode().put("Ticket", ticket));
		});
		// The typed domain is "<code>" or "<code>.<suffix>"
		s.api("CheckDomain", req -> {
			String code = StubServer.text(req, "domainName").split("\\.")[0];
			JsonNode org = s.find("orgs", "OrgCode", code);
			if (org == null)
				return StubServer.fail("企业大学不存在");
			ObjectNode data = StubServer.NODES.objectNode();
			data.put("OrgID", org.path("OrgID").asText());
			data.put("OrgCode", org.path("OrgCode").asText());
			data.put("OrgName", org.path("OrgName").asText());
			return StubServer.ok(data);
		});
		s.api("GetAndroidAppProfile", req -> {
			// Before an organisation is chosen the app asks with an empty id: the platform's own profile
			String id = StubServer.text(req, "orgID");
			JsonNode org = id.isEmpty() ? s.data.get("platform") : s.find("orgs", "OrgID", id);
			if (org == null)
				return StubServer.fail("机构不存在");
			ObjectNode data = StubServer.NODES.objectNode();
			StubServer.texts(data, org, "WelcomeImgUrl", "AppTitle", "DomainUrl", "ManagerTel");
			data.put("IsDeviceBinding", org.path("IsDeviceBinding").asBoolean());
			return StubServer.ok(data);
		});
		// Login and ExternalLogin name no device, so an organisation that binds devices takes only LoginForMobile
		s.api("Login", req -> login(s, req, StubServer.text(req, "userName"), StubServer.text(req, "password"), account -> deviceOnly(s, account)));
		// 其他应用带用户名和应用Key登录：只认data里externalApps登记的一对，不校验密码
		s.api("ExternalLogin", req -> {
			String key = StubServer.text(req, "appKey");
			return login(s, req, StubServer.text(req, "userName"), null, account -> {
				if (deviceOnly(s, account) != null)
					return deviceOnly(s, account);
				for (JsonNode app : s.data.withArray("externalApps"))
					if (app.path("UserName").asText().equalsIgnoreCase(account.path("UserName").asText())
							&& app.path("AppKey").asText().equals(key))
						return null;
				return "应用Key无效";
			});
		});
		// The app takes "_<orgcode>" in place of "_0" in Url when that file exists
		s.api("GetAndroidVersionInfo", req -> StubServer.ok(s.data.get("version")));
	}

	/** Why an account may not log in without naming its device, or null. */
	static String deviceOnly(StubServer s, JsonNode account) {
		JsonNode org = s.find("orgs", "OrgID", account.path("OrgID").asText());
		return org != null && org.path("IsDeviceBinding").asBoolean() ? "该企业大学已开启设备绑定，请在已绑定的设备上登录" : null;
	}

	/**
	 * Checks the ticket, the organisation and the password (none for null), then the gate (an
	 * error text, or null to let the account in), and opens a session.
	 */
	static ObjectNode login(StubServer s, JsonNode req, String name, String password, Function<JsonNode, String> gate) {
		JsonNode ctx = StubServer.inner(req, "context");
		if (!s.tickets.remove(ctx.path("ClientKey").asText()))
			return StubServer.fail("票据无效");
		JsonNode account = null;
		for (JsonNode a : s.data.withArray("accounts"))
			if (a.path("UserName").asText().equalsIgnoreCase(name) && a.path("OrgID").asText().equals(ctx.path("OrgID").asText()))
				account = a;
		if (account == null || password != null && !account.path("Password").asText().equals(password))
			return StubServer.fail("用户名或密码错误");
		String refused = gate == null ? null : gate.apply(account);
		if (refused != null)
			return StubServer.fail(refused);
		String key = s.newKey();
		s.sessions.put(key, account);
		ObjectNode data = account.deepCopy();
		data.put("ClientKey", key);
		data.put("Password", "");
		return StubServer.ok(data);
	}
}
