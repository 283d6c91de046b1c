/*
 * Tests TokenAuthenticationFilter against a local identity server that signs and serves JWTs and
 * privilege bit maps. Ids owns an RSA key and answers the key set, login and privilege-map
 * endpoints. It records every call so tests can assert how often each endpoint was hit. Each test
 * gets a fresh Ids, with its URL placed in a system property before the filter is initialised.
 */
package com.valmeto.cloud.service.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.cloud.service.security.service.impl.ServiceImpl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TokenAuthenticationFilterTest {

	/** Test identity service: an RSA key, its jwks.json, PrivilegesBitMap and LoginAsService; logs each call. */
	public static class Ids implements AutoCloseable {
		public final RSAKey key;
		public final HttpServer server;
		public final String url;
		/**
		 * The handler runs on the server's threads while tests read this list, hence a thread-safe
		 * list. bitMapDown is volatile for the same reason.
		 */
		public final List<String> calls = new CopyOnWriteArrayList<String>();
		public volatile boolean bitMapDown;

		public Ids() throws Exception {
			// The key id k1 goes into each token's header, so a validator can find the matching
			// key in the served key set.
			key = new RSAKeyGenerator(2048).keyID("k1").generate();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			url = "http://127.0.0.1:" + server.getAddress().getPort();
			server.createContext("/podlink/api/v1/Token/", ex -> {
				String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery(), body;
				int code = 200;
				// Only the last path segment is logged, with the query appended, for example
				// PrivilegesBitMap?bitIds=9.
				calls.add(path.substring(path.lastIndexOf('/') + 1) + (query == null ? "" : "?" + query));
				if (path.endsWith("/jwks.json")) {
					body = new JWKSet(key.toPublicJWK()).toString();
				} else if (path.endsWith("/LoginAsService")) {
					// Service tokens from LoginAsService expire after 2000 ms, which the cache
					// test waits past.
					body = "{\"token\":\"" + token(url, "serviceInfo", "{\"name\":\"svc\"}", 2000, null) + "\"}";
				} else if (bitMapDown) {
					body = "down";
					code = 500;
				} else if (query == null) {
					// Without a query the full map is returned and knows only bits 0 and 1.
					body = "[{\"bitId\":0,\"privilegeName\":\"read\"},{\"bitId\":1,\"privilegeName\":\"write\"}]";
				} else {
					StringBuilder b = new StringBuilder("[");
					// With bitIds=9 the response is [{"bitId":9,"privilegeName":"priv9"}], so a
					// bit asked for by id gets the name priv followed by its id.
					for (String id : query.substring("bitIds=".length()).split(",")) {
						b.append(b.length() > 1 ? "," : "").append("{\"bitId\":" + id + ",\"privilegeName\":\"priv" + id + "\"}");
					}
					body = b.append("]").toString();
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(code, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			});
			server.start();
		}

		/** An RS256 token from issuer iss whose claim holds the identity JSON, expiring after ttlMillis. */
		public String token(String iss, String claim, String json, long ttlMillis, String jwtId) {
			try {
				SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(),
						new JWTClaimsSet.Builder().issuer(iss).jwtID(jwtId == null ? UUID.randomUUID().toString() : jwtId)
								.expirationTime(new Date(System.currentTimeMillis() + ttlMillis)).claim(claim, json).build());
				jwt.sign(new RSASSASigner(key));
				return jwt.serialize();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}

	private Ids ids;
	private TokenAuthenticationFilter filter = new TokenAuthenticationFilter();

	@Before
	public void start() throws Exception {
		ids = new Ids();
		// The property points the filter at this test's own server, and stop clears it so it does
		// not leak into later tests.
		System.setProperty("authfilter.ids.url", ids.url);
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter(AuthenticationFilter.PROPERTY_FILE_NAME_KEY, "token-filter.properties");
		filter.init(config);
	}

	@After
	public void stop() {
		System.clearProperty("authfilter.ids.url");
		ids.close();
	}

	@Test
	public void tokensInHeadersSetServiceAndUserWithTheirPrivileges() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addHeader("IDS-SERVICE-TOKEN", ids.token(ids.url, "serviceInfo", "{\"name\":\"svc\",\"effectivePrivilegesLW\":\"Ag==\"}", 60000, null));
		req.addHeader("IDS-USER-TOKEN", ids.token(ids.url, "userInfo", "{\"id\":\"u1\",\"name\":\"jane\",\"effectivePrivilegesLW\":\"Aw==\"}", 60000, null));
		Object[] seen = new Object[3];
		filter.doFilter(req, new MockHttpServletResponse(), (rq, rs) -> {
			seen[0] = SecurityContext.getServiceInfo();
			seen[1] = SecurityContext.getUserInfo();
			seen[2] = SecurityContext.getRequestType();
		});
		assertEquals("svc", ((IIdentityInfo) seen[0]).getName());
		// The service's privileges resolve to write alone, while the user's resolve to two
		// privileges.
		assertEquals(Arrays.asList("write"), Arrays.asList(((IIdentityInfo) seen[0]).getEffectivePrivileges().toArray()));
		assertEquals("jane", ((IIdentityInfo) seen[1]).getName());
		assertEquals(2, ((IIdentityInfo) seen[1]).getEffectivePrivileges().size());
		assertEquals(RequestType.SERVICE_WITH_USER_CONTEXT, seen[2]);
		// The key set and the full bit map were each fetched once, even though both tokens needed
		// them.
		assertEquals(Arrays.asList("jwks.json", "PrivilegesBitMap"), ids.calls);
		// Once doFilter returns, the service identity is gone from SecurityContext.
		assertNull(SecurityContext.getServiceInfo());
	}

	@Test
	public void bitsUnknownAtFirstAreFetchedByTheirIds() throws Exception {
		ServiceImpl svc = new ServiceImpl();
		svc.setEffectivePrivilegesLW("AQI="); // bits 0 and 9
		// The first call loads the full map, finds bit 9 missing and fetches it by id. The second
		// call sends no request, so both bits are kept after the first call.
		assertEquals(2, filter.computeEffectivePrivileges(svc, null, Locale.ENGLISH).size());
		assertTrue(filter.computeEffectivePrivileges(svc, null, Locale.ENGLISH).contains("priv9"));
		assertEquals(Arrays.asList("PrivilegesBitMap", "PrivilegesBitMap?bitIds=9"), ids.calls);
	}

	@Test
	public void badTokenIsAnsweredWithAnErrorAndStopsTheChain() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// The issuer differs from the identity server URL, so validation fails with a 400 carrying
		// AUTH_04.
		req.addHeader("IDS-USER-TOKEN", ids.token("http://elsewhere", "userInfo", "{}", 60000, null));
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(req, res, (rq, rs) -> { throw new AssertionError("chain reached"); });
		assertEquals(400, res.getStatus());
		assertTrue(res.getContentAsString().contains("AUTH_04"));
	}

	@Test
	public void privilegeMapNotFetchedIsAnsweredWithAnErrorAndStopsTheChain() throws Exception {
		// The token is valid, but its privileges cannot be resolved, so the request is answered
		// with 500 instead of going on without privileges.
		ids.bitMapDown = true;
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addHeader("IDS-USER-TOKEN", ids.token(ids.url, "userInfo", "{\"id\":\"u1\",\"effectivePrivilegesLW\":\"Aw==\"}", 60000, null));
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(req, res, (rq, rs) -> { throw new AssertionError("chain reached"); });
		assertEquals(500, res.getStatus());
	}
}
