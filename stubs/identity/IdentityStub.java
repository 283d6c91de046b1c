/*
 * Stand-in for the identity, session and licence services the security filters call,
 * for local runs and tests only: it answers from the users, sessions, services, agents and
 * org parents held below, 401 for an unknown session or service, and as a licence service
 * it never has an active licence. As the identity service's token issuer it signs RS256 tokens with an RSA key
 * made at start, each holding the identity JSON of a service or user and its privilege bits, valid 10 minutes.
 * Run: java -cp "$(cat target/cp.txt)" stubs/identity/IdentityStub.java [port]   (default 8090; the class path
 * from mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt, for nimbus-jose-jwt)
 */
package identity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

public class IdentityStub {
	public static final String SYSTEM_ORG = "52ZSTB0IDK6dXxaEQLUaQu";
	/** Privilege names by bit id. */
	static final String[] PRIVILEGES = { "read", "write", "admin" };
	static final RSAKey KEY;

	/** User, service and agent JSON by session id or service name; parent org by org id. */
	static final Map<String, String> USERS = new HashMap<String, String>(), SERVICES = new HashMap<String, String>(),
			AGENTS = new HashMap<String, String>(), PARENTS = new HashMap<String, String>();
	static {
		user("alice-session", "alice", "org-parent", 0, 1);
		user("bob-session", "bob", "org-child", 0);
		user("admin-session", "admin", SYSTEM_ORG, 0, 1, 2);
		SERVICES.put("catalog", "{\"id\":\"svc-catalog\",\"name\":\"catalog\",\"orgId\":\"" + SYSTEM_ORG
				+ "\",\"effectivePrivilegesLW\":\"" + bits(0) + "\"}");
		AGENTS.put("agent-session", "{\"id\":\"agent-1\",\"name\":\"agent-1\",\"orgId\":\"org-child\"}");
		PARENTS.put("org-child", "{\"id\":\"org-parent\",\"denyMasterAccess\":false}");
		PARENTS.put("org-parent", "{}");
		PARENTS.put(SYSTEM_ORG, "{}");
		try {
			KEY = new RSAKeyGenerator(2048).keyID("stand-in").generate();
		} catch (JOSEException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Pattern PARENT = Pattern.compile("(/api/v1/cache|/podlink/api/v1)/Orgs\\('(.*)'\\)/Parent");

	private static final String TOKEN = "/podlink/api/v1/Token/";

	private static void user(String session, String name, String org, int... privileges) {
		USERS.put(session, "{\"id\":\"u-" + name + "\",\"name\":\"" + name + "\",\"orgId\":\"" + org
				+ "\",\"effectivePrivilegesLW\":\"" + bits(privileges) + "\"}");
	}

	/** Base64 of the bit set with these bits. */
	private static String bits(int... ids) {
		BitSet set = new BitSet();
		for (int id : ids) {
			set.set(id);
		}
		return Base64.getEncoder().encodeToString(set.toByteArray());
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
		String path = ex.getRequestURI().getPath();
		String body = path.startsWith(TOKEN) ? token(path.substring(TOKEN.length()), ex.getRequestURI().getQuery(), ex.getRequestHeaders())
				: answer(path, ex.getRequestHeaders());
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(body == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The key set, the privilege names of all bits or of ?bitIds=..., or a token signed as issued by the address
	 * asked at (its Host header): LoginAsService for the service named by IDS-SERVICE-NAME (default catalog),
	 * LoginAsUser for the user of the session in IDS-SESSION-ID; null (401) for an unknown one.
	 */
	static String token(String name, String query, Headers h) {
		switch (name) {
		case "jwks.json":
			return new JWKSet(KEY.toPublicJWK()).toString();
		case "PrivilegesBitMap":
			StringJoiner list = new StringJoiner(",", "[", "]");
			for (int i = 0; i < PRIVILEGES.length; i++) {
				if (query == null || ("," + query.substring("bitIds=".length()) + ",").contains("," + i + ",")) {
					list.add("{\"bitId\":" + i + ",\"privilegeName\":\"" + PRIVILEGES[i] + "\"}");
				}
			}
			return list.toString();
		case "LoginAsService":
			String service = h.getFirst("IDS-SERVICE-NAME");
			return signed("http://" + h.getFirst("Host"), "serviceInfo", SERVICES.get(service == null ? "catalog" : service));
		case "LoginAsUser":
			return signed("http://" + h.getFirst("Host"), "userInfo", USERS.get(h.getFirst("IDS-SESSION-ID")));
		default:
			return null;
		}
	}

	/** {"token":...} with an RS256 token from the issuer whose claim holds the identity JSON; null without one. */
	private static String signed(String issuer, String claim, String identity) {
		if (identity == null) {
			return null;
		}
		SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(KEY.getKeyID()).build(),
				new JWTClaimsSet.Builder().jwtID(UUID.randomUUID().toString()).issuer(issuer).claim(claim, identity)
						.expirationTime(new Date(System.currentTimeMillis() + 600000)).build());
		try {
			jwt.sign(new RSASSASigner(KEY));
		} catch (JOSEException e) {
			throw new IllegalStateException(e);
		}
		return "{\"token\":\"" + jwt.serialize() + "\"}";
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
