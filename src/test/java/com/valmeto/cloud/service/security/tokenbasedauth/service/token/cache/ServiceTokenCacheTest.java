/*
 * Tests ServiceTokenCache: caching and refreshing in a Spring context, error reporting from
 * TokenFetchJob, and the expiry check in CacheLookupJob. The first test gets its tokens from an
 * Ids server. The second uses a small HTTP server whose reply depends on the request path.
 */
package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.cloud.service.security.TokenAuthenticationFilterTest.Ids;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class ServiceTokenCacheTest {

	@Test
	public void tokenIsFetchedOnceAndAgainAfterItExpires() throws Exception {
		try (Ids ids = new Ids(); AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The property is added before refresh, so ServiceTokenConfig builds the cache against
			// this Ids server.
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
					Collections.<String, Object>singletonMap("service.token.properties.ids.url", ids.url)));
			ctx.register(ServiceTokenConfig.class);
			ctx.refresh();
			ServiceTokenCache cache = ctx.getBean("service-token-cache", ServiceTokenCache.class);

			String token = cache.getServiceToken();
			// A second call returns the same token without another LoginAsService request.
			assertEquals(token, cache.getServiceToken());
			assertEquals(1, Collections.frequency(ids.calls, "LoginAsService"));

			Thread.sleep(2100); // the test server's tokens expire after 2 s
			// After expiry a different token is returned, and LoginAsService has been called a
			// second time.
			assertNotEquals(token, cache.getServiceToken());
			assertEquals(2, Collections.frequency(ids.calls, "LoginAsService"));
		}
	}

	@Test
	public void tokenFetchReportsTheStatusOrTheMissingTokenAndReadsABodyWithAContentEncoding() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /object returns a token that is a JSON object, /identity returns a string token with
			// Content-Encoding identity, /403 returns 403, and any other path returns {}.
			byte[] body = (path.equals("/object") ? "{\"token\":{}}" : path.equals("/identity") ? "{\"token\":\"t\"}" : "{}")
					.getBytes(StandardCharsets.UTF_8);
			if (path.equals("/identity")) {
				ex.getResponseHeaders().add("Content-Encoding", "identity");
			}
			ex.sendResponseHeaders(path.equals("/403") ? 403 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String at = "http://127.0.0.1:" + server.getAddress().getPort();
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			ServiceTokenCache.TokenFetchJob job = new ServiceTokenCache.TokenFetchJob(client, at + "/identity", null);
			assertEquals("{\"token\":\"t\"}", job.getResponseStr(client.execute(new HttpGet(job.url)), job.url));
			assertTrue(fetchError(client, at + "/403").contains("ResponseCode: 403"));
			// A body without a token and a token that is not a string both end in "can not find
			// token".
			assertTrue(fetchError(client, at + "/none").endsWith("can not find token"));
			assertTrue(fetchError(client, at + "/object").endsWith("can not find token"));
		} finally {
			server.stop(0);
		}
	}

	private static String fetchError(CloseableHttpClient client, String url) {
		try {
			new ServiceTokenCache.TokenFetchJob(client, url, null).loadServiceTokenCacheEntry();
			// An AssertionError is an Error, not an Exception, so a fetch that wrongly succeeds
			// escapes the catch and fails the test.
			throw new AssertionError(url);
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	@Test
	public void expiredTokenIsReportedWithItsStaleEntry() throws Exception {
		ServiceTokenCache.ServiceTokenCacheEntry stale = new ServiceTokenCache.ServiceTokenCacheEntry();
		// An expiry time of 0 is the epoch, so the entry is always in the past.
		stale.setExpireTime(new Date(0));
		try {
			// The loader always returns the stale entry. The exception carries that same instance,
			// so a caller still has the entry after the lookup has rejected it.
			new ServiceTokenCache.CacheLookupJob(CacheBuilder.newBuilder().build(CacheLoader.from(key -> stale)))
					.loadOrInvalidateEntryIfExpiredAndThrowException();
			fail();
		} catch (ServiceTokenCache.TokenExpiredException e) {
			assertSame(stale, e.staleEntry);
		}
	}
}
