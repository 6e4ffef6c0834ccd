package com.dradador.elearning;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The XMPP server for the launcher and the tests: Debian's prosody, run as a child process on a
 * free loopback port with its config, data and log under target/prosody/, holding the stand-in's
 * accounts (user "<name>_<orgcode>", the account's password; vCard from CnName, PhotoUrl and
 * DepartmentName; one shared roster per organisation; ImAdmin accounts may announce). Sets the
 * app's settings XMPP_HOST, XMPP_PORT, XMPP_SERVICE_NAME, XMPP_UPLOAD_URL and IMWEB_SERVICE.
 */
public class Prosody {
	public static final String HOST = "localhost";
	static final File DIR = new File("target/prosody").getAbsoluteFile();
	private static Process process;

	/** Starts it once (unless XMPP_PORT already names a server) and points the app at it and at the stand-in's Imweb. */
	public static synchronized void start(StubServer s) throws Exception {
		// The Imweb and upload addresses are set on every call, even when an existing server is
		// used.
		System.setProperty("IMWEB_SERVICE", "http://127.0.0.1:" + s.port());
		System.setProperty("XMPP_UPLOAD_URL", s.base() + "api1/file/upload.json");
		// XMPP_PORT is set below only after a successful start, so later calls return here.
		if (System.getProperty("XMPP_PORT") != null)
			return;
		int port;
		// The port is released before prosody binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		write(s, port);
		run(port);
		System.setProperty("XMPP_HOST", "127.0.0.1");
		System.setProperty("XMPP_SERVICE_NAME", HOST);
		System.setProperty("XMPP_PORT", String.valueOf(port));
		// Stops the child process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
	}

	/** Stops it (clients see the connection drop) and starts it again on the same port. */
	public static synchronized void restart() throws Exception {
		// Waits for the exit so the port is free before it is bound again.
		process.destroy();
		process.waitFor();
		run(Integer.parseInt(System.getProperty("XMPP_PORT")));
	}

	private static void run(int port) throws Exception {
		process = new ProcessBuilder("prosody", "-F", "--config", new File(DIR, "prosody.cfg.lua").getPath())
				.redirectErrorStream(true).redirectOutput(new File(DIR, "out.log")).start();
		// Polls every 100 ms for up to 15 s, and fails early if prosody has exited.
		for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(100)) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("prosody did not start, see " + DIR + "/out.log", e);
			}
		}
	}

	private static void write(StubServer s, int port) throws IOException {
		File data = new File(DIR, "data/" + HOST);
		// Clears the previous run; reverse order deletes files before their directories.
		if (DIR.exists())
			Files.walk(DIR.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		new File(data, "accounts").mkdirs();
		new File(data, "vcard").mkdirs();
		Map<String, StringBuilder> groups = new LinkedHashMap<>();
		StringBuilder admins = new StringBuilder();
		for (JsonNode a : s.data.withArray("accounts")) {
			JsonNode org = null;
			// The last matching organisation wins; an account with no matching OrgID throws
			// NullPointerException below.
			for (JsonNode o : s.data.withArray("orgs"))
				if (o.path("OrgID").asText().equals(a.path("OrgID").asText()))
					org = o;
			// '@' becomes '_'; UserName "a@b" in OrgCode "x" gives "a_b_x@localhost".
			String user = a.path("UserName").asText().replace('@', '_') + "_" + org.path("OrgCode").asText(), jid = user + "@" + HOST;
			String file = encode(user) + ".dat";
			write(new File(data, "accounts/" + file), "return { [\"password\"] = " + lua(a.path("Password").asText()) + " };\n");
			write(new File(data, "vcard/" + file), "return { name = \"vCard\"; attr = { xmlns = \"vcard-temp\" };\n"
					+ " { name = \"FN\"; attr = {}; " + lua(a.path("CnName").asText()) + " };\n"
					+ " { name = \"URL\"; attr = {}; " + lua(a.path("PhotoUrl").asText()) + " };\n"
					+ " { name = \"ORG\"; attr = {}; { name = \"ORGUNIT\"; attr = {}; " + lua(a.path("DepartmentName").asText()) + " } };\n};\n");
			// Admins are in no group, so they get no shared roster.
			if (a.path("ImAdmin").asBoolean())
				admins.append(lua(jid)).append("; ");
			else
				groups.computeIfAbsent(org.path("OrgName").asText(), k -> new StringBuilder()).append(jid).append('=').append(a.path("CnName").asText()).append('\n');
		}
		// As the app's own server (Openfire) does, a login that takes a session's resource closes that
		// session with a bare <conflict/>: Smack 3.2.1 reads a stream error's last element as its code,
		// and prosody's own close adds a <text/> after it.
		write(new File(DIR, "mod_conflict_bare.lua"), "module:hook(\"pre-resource-bind\", function(event)\n"
				+ " local user = prosody.hosts[event.session.host].sessions[event.session.username];\n"
				+ " local old = user and event.resource and user.sessions[event.resource];\n"
				+ " if old then old:close({ condition = \"conflict\" }); end\nend, 10);\n");
		StringBuilder groupsFile = new StringBuilder();
		// One section per organisation name: "[OrgName]", then one "jid=CnName" line per member.
		groups.forEach((name, members) -> groupsFile.append('[').append(name).append("]\n").append(members));
		write(new File(DIR, "groups.txt"), groupsFile.toString());
		// Listens on loopback only; plain passwords without TLS, so the client can log in without
		// encryption.
		write(new File(DIR, "prosody.cfg.lua"), "run_as_root = true\n"
				+ "data_path = " + lua(new File(DIR, "data").getPath()) + "\n"
				+ "log = { info = " + lua(new File(DIR, "prosody.log").getPath()) + " }\n"
				+ "pidfile = " + lua(new File(DIR, "prosody.pid").getPath()) + "\n"
				+ "interfaces = { \"127.0.0.1\" }\nc2s_ports = { " + port + " }\n"
				+ "plugin_paths = { " + lua(DIR.getPath()) + " }\n"
				+ "modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"vcard\", \"ping\", \"announce\", \"groups\", \"conflict_bare\" }\n"
				+ "modules_disabled = { \"s2s\", \"offline\", \"tls\" }\n"
				+ "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"\nstorage = \"internal\"\n"
				+ "admins = { " + admins + "}\n"
				+ "groups_file = " + lua(new File(DIR, "groups.txt").getPath()) + "\n"
				+ "VirtualHost " + lua(HOST) + "\nComponent " + lua("conference." + HOST) + " \"muc\"\n");
	}

	/** A name as prosody's data files spell it: each character but letters and digits as %xx. */
	private static String encode(String name) {
		StringBuilder out = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8))
			out.append(Character.isLetterOrDigit(b) ? String.valueOf((char) b) : String.format("%%%02x", b & 0xff));
		return out.toString();
	}

	private static String lua(String text) {
		// Backslashes are doubled first, so the ones added for quotes are not doubled again.
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
