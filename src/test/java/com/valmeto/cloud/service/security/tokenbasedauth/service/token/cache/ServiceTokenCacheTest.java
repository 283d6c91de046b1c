package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valmeto.cloud.service.security.TokenAuthenticationFilterTest.Ids;

import java.util.Collections;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class ServiceTokenCacheTest {

	@Test
	public void tokenIsFetchedOnceAndAgainAfterItExpires() throws Exception {
		try (Ids ids = new Ids(); AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
					Collections.<String, Object>singletonMap("service.token.properties.ids.url", ids.url)));
			ctx.register(ServiceTokenConfig.class);
			ctx.refresh();
			ServiceTokenCache cache = ctx.getBean("service-token-cache", ServiceTokenCache.class);

			String token = cache.getServiceToken();
			assertEquals(token, cache.getServiceToken());
			assertEquals(1, Collections.frequency(ids.calls, "LoginAsService"));

			Thread.sleep(2100); // the test server's tokens expire after 2 s
			assertNotEquals(token, cache.getServiceToken());
			assertEquals(2, Collections.frequency(ids.calls, "LoginAsService"));
		}
	}
}
