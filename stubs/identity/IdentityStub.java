/*
 * Stand-in for the identity, session and licence services the security filters call,
 * for local runs and tests only: it answers from the users, sessions, services, agents and
 * org parents held below, 401 for an unknown session or service, and as a licence service
 * it never has an active licence.
 * Run: java stubs/identity/IdentityStub.java [port]   (default 8090)
 */
package identity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IdentityStub {
	public static final String SYSTEM_ORG = "52ZSTB0IDK6dXxaEQLUaQu";

	/** User, service and agent JSON by session id or service name; parent org by org id. */
	static final Map<String, String> USERS = new HashMap<String, String>(), SERVICES = new HashMap<String, String>(),
			AGENTS = new HashMap<String, String>(), PARENTS = new HashMap<String, String>();
	static {
		user("alice-session", "alice", "org-parent");
		user("bob-session", "bob", "org-child");
		user("admin-session", "admin", SYSTEM_ORG);
		SERVICES.put("catalog", "{\"id\":\"svc-catalog\",\"name\":\"catalog\",\"orgId\":\"" + SYSTEM_ORG + "\"}");
		AGENTS.put("agent-session", "{\"id\":\"agent-1\",\"name\":\"agent-1\",\"orgId\":\"org-child\"}");
		PARENTS.put("org-child", "{\"id\":\"org-parent\",\"denyMasterAccess\":false}");
		PARENTS.put("org-parent", "{}");
		PARENTS.put(SYSTEM_ORG, "{}");
	}

	private static final Pattern PARENT = Pattern.compile("(/api/v1/cache|/podlink/api/v1)/Orgs\\('(.*)'\\)/Parent");

	private static void user(String session, String name, String org) {
		USERS.put(session, "{\"id\":\"u-" + name + "\",\"name\":\"" + name + "\",\"orgId\":\"" + org + "\"}");
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Identity, session and licence stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", IdentityStub::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String body = answer(ex.getRequestURI().getPath(), ex.getRequestHeaders());
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(body == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The JSON answer to a request, or null (401) when its session, service, agent or org is unknown. */
	static String answer(String path, Headers h) {
		if (path.startsWith("/api/v1/OrgLicenseAssignment(")) {
			return "{\"active\":[]}";
		}
		Matcher parent = PARENT.matcher(path);
		if (parent.matches()) {
			return PARENTS.get(parent.group(2));
		}
		String session = h.getFirst("IDS-USER-SESSION-ID") != null ? h.getFirst("IDS-USER-SESSION-ID") : h.getFirst("IDS-SESSION-ID");
		switch (path) {
		case "/api/v1/session/User":
		case "/api/v1/CurrentUserInfo":
		case "/api/v1/UserInfo":
		case "/api/v1/cache/UserInfo":
			return USERS.get(session);
		case "/api/v1/session/Agent":
			return AGENTS.get(h.getFirst("IDS-AGENT-SESSION-ID"));
		case "/api/v1/ServiceInfo":
		case "/api/v1/cache/ServiceInfo":
			return SERVICES.get(h.getFirst("IDS-SERVICE-NAME"));
		case "/api/v1/ServiceAndUserInfo":
		case "/api/v1/cache/ServiceAndUserInfo":
			String service = SERVICES.get(h.getFirst("IDS-SERVICE-NAME"));
			String user = session == null ? "null" : USERS.get(session);
			return service == null || user == null ? null : "{\"serviceInfo\":" + service + ",\"userInfo\":" + user + "}";
		default:
			return null;
		}
	}
}
