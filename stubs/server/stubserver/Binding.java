/* The stand-in server's device binding and QR login calls. */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Binding {
	static void register(StubServer s) {
		// Data: how many devices the account has bound, 0 = never bound
		s.api("IsMobileBound", req -> {
			JsonNode account = account(s, req, "password");
			if (account == null)
				return StubServer.fail("用户名或密码错误");
			return StubServer.ok(devices(s, account).size());
		});
		// Login from a binding organisation: the first login binds this device, later ones only pass from a bound device
		s.api("LoginForMobile", req -> Auth.login(s, req, StubServer.text(req, "userNo"), StubServer.text(req, "password"),
				account -> bind(s, account, StubServer.text(req, "equipmentNo"), StubServer.text(req, "equipmentName"))));
		// 新增绑定设备：记下申请，等管理员审核
		s.api("MobileBoundChange", req -> {
			JsonNode account = account(s, req, "password");
			String no = StubServer.text(req, "equipmentNo");
			if (account == null)
				return StubServer.fail("用户名或密码错误");
			if (devices(s, account).isEmpty())
				return StubServer.fail("该账号尚未绑定设备，请直接登录");
			if (device(s, account, no) != null)
				return StubServer.fail("本设备已绑定该账号");
			if (pending(s, account, no) != null)
				return StubServer.fail("已提交过申请，请等待管理员审核");
			ObjectNode apply = row(s, account, no, StubServer.text(req, "equipmentName"));
			apply.put("Status", "待审核");
			s.data.withArray("deviceRequests").add(apply);
			return done("申请已提交，请等待管理员审核");
		});
		// The devices this phone can take the place of: the account's others
		s.api("MobileBoundList", req -> {
			JsonNode account = account(s, req, "password");
			if (account == null)
				return StubServer.fail("用户名或密码错误");
			ArrayNode list = s.array();
			for (ObjectNode d : devices(s, account))
				if (!d.path("EquipmentNo").asText().equals(StubServer.text(req, "EquipmentNo")))
					list.addObject().put("ID", d.path("ID").asText()).put("EquipmentName", d.path("EquipmentName").asText())
							.put("EquipmentNo", d.path("EquipmentNo").asText()).put("DealDate", d.path("DealDate").asText());
			return StubServer.ok(list).put("TotalCount", list.size());
		});
		// 更换绑定设备：选中的旧设备换成本机
		s.api("MobileBoundChangeNew", req -> {
			JsonNode account = account(s, req, "password");
			String no = StubServer.text(req, "newequipmentNo");
			if (account == null)
				return StubServer.fail("用户名或密码错误");
			ObjectNode old = device(s, account, StubServer.text(req, "oldequipmentNo"));
			if (old == null)
				return StubServer.fail("原设备未绑定该账号");
			if (no.isEmpty())
				return StubServer.fail("无法识别本设备");
			if (device(s, account, no) != null)
				return StubServer.fail("本设备已绑定该账号");
			old.put("EquipmentNo", no).put("EquipmentName", StubServer.text(req, "newequipmentName")).put("DealDate", now());
			old.put("Reason", StubServer.text(req, "extInfo"));
			return done("更换绑定设备成功");
		});
		// Scanning a web page's QR code logs that page in as this account
		s.api("MobileSweepRecordNew", req -> {
			JsonNode account = account(s, req, "passWord");
			JsonNode code = s.find("qrcodes", "CodeNo", StubServer.text(req, "codeNo"));
			String no = StubServer.text(req, "equipmentNo");
			if (account == null)
				return StubServer.fail("用户名或密码错误");
			if (code == null)
				return StubServer.fail("二维码无效");
			if (!code.path("UserID").asText().isEmpty())
				return StubServer.fail("二维码已失效");
			JsonNode org = s.find("orgs", "OrgID", account.path("OrgID").asText());
			if (org != null && org.path("IsDeviceBinding").asBoolean() && device(s, account, no) == null)
				return StubServer.fail("本设备未绑定该账号");
			((ObjectNode) code).put("UserID", account.path("UserID").asText()).put("EquipmentNo", no)
					.put("EquipmentName", StubServer.text(req, "equipmentName")).put("SweepTime", now());
			return done("登录成功");
		});
	}

	/** LoginForMobile's gate: an error text, or null once the account may log in from this device. */
	static String bind(StubServer s, JsonNode account, String no, String name) {
		if (no.isEmpty())
			return "无法识别本设备";
		if (devices(s, account).isEmpty())
			s.data.withArray("devices").add(row(s, account, no, name));
		else if (device(s, account, no) == null)
			return pending(s, account, no) != null ? "本设备的绑定申请正在审核中" : "该账号已绑定其他设备，请申请新增或更换绑定设备";
		return null;
	}

	/** The account named by userNo whose password the request gives under key, or null. */
	static JsonNode account(StubServer s, JsonNode req, String key) {
		for (JsonNode a : s.data.withArray("accounts"))
			if (a.path("UserName").asText().equalsIgnoreCase(StubServer.text(req, "userNo"))
					&& a.path("Password").asText().equals(StubServer.text(req, key)))
				return a;
		return null;
	}

	static List<ObjectNode> devices(StubServer s, JsonNode account) {
		return mine(s, "devices", account);
	}

	static ObjectNode device(StubServer s, JsonNode account, String no) {
		for (ObjectNode d : devices(s, account))
			if (d.path("EquipmentNo").asText().equals(no))
				return d;
		return null;
	}

	static ObjectNode pending(StubServer s, JsonNode account, String no) {
		for (ObjectNode d : mine(s, "deviceRequests", account))
			if (d.path("EquipmentNo").asText().equals(no))
				return d;
		return null;
	}

	private static List<ObjectNode> mine(StubServer s, String list, JsonNode account) {
		List<ObjectNode> rows = new ArrayList<>();
		for (JsonNode d : s.data.withArray(list))
			if (d.path("UserID").asText().equals(account.path("UserID").asText()))
				rows.add((ObjectNode) d);
		return rows;
	}

	private static ObjectNode row(StubServer s, JsonNode account, String no, String name) {
		ObjectNode d = StubServer.NODES.objectNode();
		d.put("ID", s.newKey()).put("UserID", account.path("UserID").asText());
		return d.put("EquipmentNo", no).put("EquipmentName", name).put("DealDate", now());
	}

	/** Success with a text the app shows. */
	private static ObjectNode done(String msg) {
		return StubServer.ok(null).put("Msg", msg);
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
