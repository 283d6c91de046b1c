/*
 * Tests the servlet security filters the way a container drives them: each test builds a filter,
 * calls init with a mock config, then calls doFilter with mock requests. Most tests talk to one
 * identity server started once for the whole class, and read back the outcome from the response
 * status, the redirect target or the request attributes. The run helper closes every chain with a
 * lambda that records SecurityContext's request type. A request that reaches the chain is marked
 * with that type, and one that is stopped is left unmarked. The header parser, the selected-org
 * rules and HelperUtil's retry logic are also called directly.
 */
package com.valmeto.cloud.service.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.valmeto.cloud.service.filter.PatternExcludeFilter;
import com.valmeto.cloud.service.filter.PatternIncludeFilter;
import com.valmeto.cloud.service.security.common.Constants;
import com.valmeto.cloud.service.security.exception.OrgAccessDeniedException;
import com.valmeto.cloud.service.security.org.DefaultSelectedOrgAuthFilterCallbackImpl;
import com.valmeto.cloud.service.security.org.ISelectedOrgAuthFilterCallback;
import com.valmeto.cloud.service.security.org.SelectedOrgUtils;
import com.valmeto.cloud.service.security.service.impl.ServiceImpl;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.cloud.service.security.util.HelperUtil;

import identity.IdentityStub;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;

import org.apache.http.client.methods.HttpGet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SecurityFiltersTest {

	/**
	 * Started once in startStandIn and stopped in stopStandIn, so every test in the class shares
	 * this server and its base address in url.
	 */
	private static HttpServer standIn;
	private static String url;
	/**
	 * Counts the files config has written, so each call writes a file with a new name and never
	 * overwrites another test's properties.
	 */
	private static int configs;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system choose a free port, so the actual port has to be read back from
		// the bound address to build url.
		standIn = IdentityStub.start(0);
		url = "http://127.0.0.1:" + standIn.getAddress().getPort();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop(0);
	}

	/** A filter config whose configFile is a class path resource holding these properties. */
	private static MockFilterConfig config(String... properties) throws Exception {
		// The first call writes filter-test-1.properties, the second filter-test-2.properties, and
		// so on.
		String name = "filter-test-" + (++configs) + ".properties";
		// The code source location is the directory the test classes are loaded from, so a file
		// written there can be found on the class path by its bare name.
		File dir = new File(SecurityFiltersTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.write(new File(dir, name).toPath(), String.join("\n", properties).getBytes(StandardCharsets.UTF_8));
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("configFile", name);
		return config;
	}

	/** A request to the path (mapped as servlet path, like behind a "/" servlet) with header name/value pairs. */
	private static MockHttpServletRequest req(String method, String path, String... headers) {
		MockHttpServletRequest req = new MockHttpServletRequest(method, path);
		// Without an explicit servlet path the mock would leave it empty, and the path-based
		// filters (the pattern filters and the whitelist) would see no path to match.
		req.setServletPath(path);
		// Headers come in name/value pairs, so an odd count would index past the end. A repeated
		// name adds a second value rather than replacing the first, which the X-Forwarded-For
		// cases rely on.
		for (int i = 0; i < headers.length; i += 2) {
			req.addHeader(headers[i], headers[i + 1]);
		}
		return req;
	}

	/** Runs the filter; a request that reaches the chain gets attribute "passed" = the request type then set. */
	private static MockHttpServletResponse run(Filter filter, MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		// String.valueOf turns an unset request type into the string "null". An attribute of
		// "null" therefore means the chain was reached with no request type, while a missing
		// attribute means the chain was never reached.
		filter.doFilter(req, res, (rq, rs) -> rq.setAttribute("passed", String.valueOf(SecurityContext.getRequestType())));
		return res;
	}

	@Test
	public void authenticationFilterAsTheContainerCallsIt() throws Exception {
		AuthenticationFilter filter = new AuthenticationFilter();
		// The login page is the session service URL with /login appended, so redirect assertions
		// can compare against url + "/login".
		filter.init(config("authfilter.session-service.url=" + url, "authfilter.ma-service.url=" + url + "/login"));

		MockHttpServletRequest alice = req("GET", "/items");
		alice.setCookies(new Cookie("USER_SESSION", "alice-session"));
		run(filter, alice);
		assertEquals("USER_CONTEXT", alice.getAttribute("passed"));
		assertEquals("alice", alice.getAttribute("infa.un"));
		assertEquals("org-parent", alice.getAttribute("infa.org"));
		// The request type is read after doFilter has returned, and it must be null, so the filter
		// clears the context it set before the chain ran.
		assertNull(SecurityContext.getRequestType());

		// A session that is presented but unknown gets a 401 with the AUTH_01 error code. A
		// request with no session at all is redirected to the login page instead.
		MockHttpServletResponse unknown = run(filter, req("GET", "/items", "IDS-SESSION-ID", "nobody"));
		assertEquals(401, unknown.getStatus());
		assertTrue(unknown.getContentAsString().contains("AUTH_01"));
		assertEquals(url + "/login", run(filter, req("GET", "/items")).getRedirectedUrl());
	}

	@Test
	public void agentFilterAsTheContainerCallsIt() throws Exception {
		AgentAuthenticationFilter filter = new AgentAuthenticationFilter();
		// Only the session service URL is configured, which is the one setting the refusal test
		// below leaves out.
		filter.init(config("authfilter.session-service.url=" + url));
		MockHttpServletRequest agent = req("GET", "/run", "IDS-AGENT-SESSION-ID", "agent-session");
		run(filter, agent);
		assertEquals("AGENT_CONTEXT", agent.getAttribute("passed"));
		assertEquals("agent-1", agent.getAttribute("infa.aid"));
		assertEquals(401, run(filter, req("GET", "/run", "IDS-AGENT-SESSION-ID", "nobody")).getStatus());
	}

	@Test(expected = ServletException.class)
	public void agentFilterRefusesAConfigurationWithoutTheSessionServiceUrl() throws Exception {
		new AgentAuthenticationFilter().init(config("other=1"));
	}

	@Test
	public void serviceFilterTakesTheServiceAloneOrWithAUserSession() throws Exception {
		ServiceAuthenticationFilter filter = new ServiceAuthenticationFilter();
		filter.init(config("authfilter.ids.url=" + url, "authfilter.session-service.url=" + url));
		// With the X-INFA-SERVICE-NAME header alone the request is a service request. With the
		// certificate header naming catalog plus a user session it becomes a service-with-user
		// request and also carries the user's name.
		MockHttpServletRequest service = req("GET", "/", "X-INFA-SERVICE-NAME", "catalog");
		run(filter, service);
		assertEquals("SERVICE_CONTEXT", service.getAttribute("passed"));
		MockHttpServletRequest withUser = req("GET", "/", "x-forwarded-client-cert", "Hash=1;Subject=\"CN=catalog\"",
				"IDS-SESSION-ID", "bob-session");
		run(filter, withUser);
		assertEquals("SERVICE_WITH_USER_CONTEXT", withUser.getAttribute("passed"));
		assertEquals("bob", withUser.getAttribute("infa.un"));
		assertEquals(401, run(filter, req("GET", "/", "X-INFA-SERVICE-NAME", "unknown")).getStatus());
	}

	@Test
	public void uiFilterRedirectsToTheLoginPageWithTheReturnUrl() throws Exception {
		UIAuthenticationFilter filter = new UIAuthenticationFilter();
		filter.init(config("authfilter.session-service.url=" + url, "authfilter.ma-service.url=" + url + "/login"));
		MockHttpServletRequest page = req("GET", "/page");
		page.setQueryString("tab=2");
		assertEquals(url + "/login?returnUrl=http%3A%2F%2Flocalhost%2Fpage%3Ftab%3D2", run(filter, page).getRedirectedUrl());
	}

	@Test
	public void selectedOrgFilterBehindAuthenticationRefusesAChildOrgWithoutLicence() throws Exception {
		MockFilterConfig urls = config("authfilter.session-service.url=" + url, "authfilter.lic-service.url=" + url,
				"authfilter.ma-service.url=" + url + "/login");
		AuthenticationFilter auth = new AuthenticationFilter();
		auth.init(urls);
		SelectedOrgAuthorizationFilter org = new SelectedOrgAuthorizationFilter();
		org.init(urls);
		MockHttpServletRequest own = req("GET", "/", "IDS-SESSION-ID", "alice-session", "SELECTED_ORG_ID", "org-parent");
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The org filter runs inside the authentication filter's chain, so it sees the identity
		// that authentication has just put in SecurityContext. The innermost chain records the
		// selected org that was accepted.
		auth.doFilter(own, res, (rq, rs) -> org.doFilter(rq, rs, (q, r) -> q.setAttribute("org", SecurityContext.getSelectedOrgId())));
		assertEquals("org-parent", own.getAttribute("org"));
		MockHttpServletRequest child = req("GET", "/", "IDS-SESSION-ID", "alice-session", "SELECTED_ORG_ID", "org-child");
		// The response object from the first request is reused, so the 403 checked next must have
		// been set while the child org was refused. The fail() in the inner chain proves the
		// refused request never got past the org filter.
		auth.doFilter(child, res, (rq, rs) -> org.doFilter(rq, rs, (q, r) -> fail()));
		assertEquals(403, res.getStatus());
	}

	@Test
	public void patternFiltersApplyTheWrappedFilterOnlyWhereTheyShould() throws Exception {
		MockFilterConfig cfg = config("authfilter.session-service.url=" + url, "authfilter.ma-service.url=" + url + "/login");
		// The wrapped AuthenticationFilter is created from filterClass and initialised with this
		// same config, so it picks up the configFile with the session and login URLs. The patterns
		// are regular expressions matched against the path.
		cfg.addInitParameter("filterClass", AuthenticationFilter.class.getName());
		cfg.addInitParameter("patterns", "/private/.*");
		Filter include = new PatternIncludeFilter();
		include.init(cfg);
		Filter exclude = new PatternExcludeFilter();
		exclude.init(cfg);
		// A redirect to login shows the wrapped filter ran. A null redirect shows the request was
		// passed straight on: include applies it only to matching paths, exclude only to
		// non-matching ones.
		assertEquals(url + "/login", run(include, req("GET", "/private/x")).getRedirectedUrl());
		assertNull(run(include, req("GET", "/open/x")).getRedirectedUrl());
		assertNull(run(exclude, req("GET", "/private/x")).getRedirectedUrl());
		assertEquals(url + "/login", run(exclude, req("GET", "/open/x")).getRedirectedUrl());
	}

	/** A wrapped filter that counts how often it is destroyed. */
	public static class DestroyCounter implements Filter {
		/**
		 * The count is static so the test can read it after the pattern filter has created and
		 * destroyed its own instance. It is never reset, so the expected count of 1 holds only
		 * while a single test destroys one.
		 */
		static int destroyed;

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
		}

		@Override
		public void destroy() {
			destroyed++;
		}
	}

	@Test
	public void patternFilterDestroysTheWrappedFilter() throws Exception {
		// No configFile is given because DestroyCounter reads no configuration.
		MockFilterConfig cfg = new MockFilterConfig();
		cfg.addInitParameter("filterClass", DestroyCounter.class.getName());
		Filter include = new PatternIncludeFilter();
		include.init(cfg);
		include.destroy();
		assertEquals(1, DestroyCounter.destroyed);
	}

	@Test
	public void envoyHeaderNamesTheServiceByCertificateSubjectThenUri() {
		EnvoyServiceHeaderExtractor x = new EnvoyServiceHeaderExtractor();
		// The CN in Subject names the service. When Subject is empty, the URI is used instead and
		// its last segment after sa/ gives billing.
		assertEquals("catalog", x.extractServiceName("By=spiffe://c/sa/api;Hash=1;Subject=\"CN=catalog,O=v\";URI=spiffe://c/sa/x"));
		assertEquals("billing", x.extractServiceName("By=spiffe://c/sa/api;Hash=1;Subject=\"\";URI=spiffe://c/ns/default/sa/billing"));
		// A comma separates certificate elements. The first element has neither a Subject nor a
		// URI and is reported as <<unknown>>, while extractServiceName gives null for this header
		// of two elements.
		assertEquals(Arrays.asList("<<unknown>>", "catalog"), x.extractDownstreamServiceNames("Hash=1;DNS=a,Subject=\"CN=catalog\""));
		assertNull(x.extractServiceName("Hash=1;DNS=a,Subject=\"CN=catalog\""));
		assertNull(x.extractServiceName(null));
		// No certificate header is set, so getServiceName falls back to the X-INFA-SERVICE-NAME
		// header.
		assertEquals("svc", ServiceAuthenticationFilter.getServiceName(x, req("GET", "/", "X-INFA-SERVICE-NAME", "svc")));
	}

	@Test
	public void whitelistAllowsRuleMethodsAndPathsAndRefusesBadRulesAtInit() throws Exception {
		WhitelistFilter filter = new WhitelistFilter();
		filter.init(config("whitelistfilter.allowed_requests=GET, POST /items/*; /public/*;"));
		MockHttpServletRequest post = req("POST", "/items/7");
		assertEquals(200, run(filter, post).getStatus());
		// The whitelist only lets requests through or blocks them; it sets no request type, hence
		// the string "null".
		assertEquals("null", post.getAttribute("passed"));
		assertEquals(403, run(filter, req("DELETE", "/items/7")).getStatus());
		// A single * matches one path segment, so /items/7 passes while /items/7/parts is refused.
		assertEquals(403, run(filter, req("GET", "/items/7/parts")).getStatus());
		assertEquals(200, run(filter, req("DELETE", "/public/a")).getStatus());

		// Each of these rules is refused when init runs: a double wildcard, a path without a
		// leading slash, an unknown method, and a bare root path.
		for (String rules : new String[] { "/items/**", "GET items", "FETCH /items/*", "GET /" }) {
			try {
				new WhitelistFilter().init(config("whitelistfilter.allowed_requests=" + rules));
				fail(rules);
			} catch (ServletException expected) {
			}
		}
		// A config that lacks whitelistfilter.allowed_requests also fails init rather than
		// allowing everything.
		try {
			new WhitelistFilter().init(config("other=1"));
			fail();
		} catch (ServletException expected) {
		}
	}

	@Test
	public void ipFilterTrustsTheLastForwardedAddressInItsAddressesAndRanges() throws Exception {
		IPAuthenticationFilter filter = new IPAuthenticationFilter();
		// Single addresses and from-to ranges can be mixed in the comma-separated list.
		filter.init(config("ipfilter.trusted.ip.ranges=10.1.1.1,192.168.0.0-192.168.0.255"));
		MockHttpServletRequest proxied = req("GET", "/", "X-Forwarded-For", "172.16.0.1", "X-Forwarded-For", "192.168.0.9",
				"X-INFA-USER-ID", "u-carol", "X-INFA-USER-NAME", "carol", "X-INFA-ORG-ID", "org-child");
		assertEquals(200, run(filter, proxied).getStatus());
		assertEquals("carol", proxied.getAttribute("infa.un"));
		assertEquals("org-child", proxied.getAttribute("infa.org"));

		MockHttpServletRequest discrete = req("GET", "/", "X-Forwarded-For", "10.1.1.1");
		run(filter, discrete);
		// A trusted address with no user headers still passes, but sets no request type and no
		// user id.
		assertEquals("null", discrete.getAttribute("passed"));
		assertNull(discrete.getAttribute("infa.uid"));
		assertEquals(401, run(filter, req("GET", "/", "X-Forwarded-For", "10.1.1.1", "X-Forwarded-For", "192.168.1.1")).getStatus());
		assertEquals(401, run(filter, req("GET", "/")).getStatus());
	}

	@Test
	public void csrfFilterWantsTheXsrfCookieEchoedInTheHeaderWithASessionCookie() throws Exception {
		CsrfFilter filter = new CsrfFilter();
		// A refused request is redirected to this ma-service URL.
		filter.init(config("authfilter.ma-service.url=http://login"));
		Cookie session = new Cookie("USER_SESSION", "alice-session");
		MockHttpServletRequest echoed = req("POST", "/", "XSRF_TOKEN", "a b");
		// The cookie value is URL-decoded before it is compared, so a%20b matches the header value
		// "a b".
		echoed.setCookies(session, new Cookie("XSRF_TOKEN", "a%20b"));
		run(filter, echoed);
		assertEquals("null", echoed.getAttribute("passed"));

		MockHttpServletRequest other = req("POST", "/", "XSRF_TOKEN", "c");
		other.setCookies(session, new Cookie("XSRF_TOKEN", "a"));
		// When the header and cookie differ, or the cookie is missing, the request is redirected
		// to the login URL and does not reach the chain.
		assertEquals("http://login", run(filter, other).getRedirectedUrl());
		MockHttpServletRequest noCookie = req("POST", "/", "XSRF_TOKEN", "a");
		noCookie.setCookies(session);
		assertEquals("http://login", run(filter, noCookie).getRedirectedUrl());
		MockHttpServletRequest sessionless = req("POST", "/");
		// Without a USER_SESSION cookie the CSRF check is not applied, and the request passes.
		run(filter, sessionless);
		assertEquals("null", sessionless.getAttribute("passed"));
	}

	@Test
	public void selectedOrgIsOwnOrgAnyForSystemOrgAChildOnlyWithTheParentsLicenceAndNoneForAService() throws Exception {
		// This callback asks the test server whether the licence is active. The subclass below
		// answers true for every licence without asking anyone.
		ISelectedOrgAuthFilterCallback licenceServer = new DefaultSelectedOrgAuthFilterCallbackImpl(url, url);
		ISelectedOrgAuthFilterCallback licensed = new DefaultSelectedOrgAuthFilterCallbackImpl(url, url) {
			@Override
			public boolean isLicActive(String orgId, String licId, String incomingSessionId, Locale locale) {
				return true;
			}
		};
		try {
			SecurityContext.setRequestType(RequestType.USER_CONTEXT);
			SecurityContext.setUserInfo(user("org-child"));
			// Selecting the user's own org passes even with a null callback, so no licence check
			// is needed for it.
			SelectedOrgUtils.validateSelectedOrgIdAccess("org-child", null, null, null, false);
			SecurityContext.setUserInfo(user(Constants.SYSTEM_ORG_ID));
			// A user in the system org may select any org, again without a callback.
			SelectedOrgUtils.validateSelectedOrgIdAccess("org-child", null, null, null, false);
			SecurityContext.setUserInfo(user("org-parent"));
			// A user of org-parent gets org-child only because this callback reports the licence
			// as active.
			SelectedOrgUtils.validateSelectedOrgIdAccess("org-child", licensed, "alice-session", null, false);
			// The same selection is denied when the licence check goes to the server. Selecting
			// the system org is denied even when every licence counts as active.
			assertDenied("org-child", licenceServer);
			assertDenied(IdentityStub.SYSTEM_ORG, licensed);

			SecurityContext.setUserInfo(null);
			// In a service context with no user, selecting an org is denied.
			SecurityContext.setRequestType(RequestType.SERVICE_CONTEXT);
			SecurityContext.setServiceInfo(new ServiceImpl());
			assertDenied("org-child", licensed);
		} finally {
			// The context was set here by hand rather than by a filter, so it has to be cleared
			// here or it would outlive this test.
			SecurityContext.clear();
		}
	}

	private static UserInfoImpl user(String orgId) {
		UserInfoImpl user = new UserInfoImpl();
		user.setOrgId(orgId);
		return user;
	}

	/**
	 * The AssertionError from fail is not an OrgAccessDeniedException, so it is not caught and it
	 * fails the test.
	 */
	private static void assertDenied(String selectedOrgId, ISelectedOrgAuthFilterCallback callback) {
		try {
			SelectedOrgUtils.validateSelectedOrgIdAccess(selectedOrgId, callback, "alice-session", null, false);
			fail(selectedOrgId);
		} catch (OrgAccessDeniedException expected) {
		}
	}

	@Test
	public void executeRequestTurns401IntoAuthFailureRetries5xxAndRefusesOtherStatuses() throws Exception {
		// The server answers successive calls with these statuses in order, and calls counts how
		// many requests were actually sent.
		Queue<Integer> statuses = new ConcurrentLinkedQueue<Integer>(Arrays.asList(401, 503, 502, 200, 404, 503, 503, 503, 503));
		AtomicInteger calls = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			calls.incrementAndGet();
			// The length of 2 matches the "{}" body written next.
			ex.sendResponseHeaders(statuses.poll(), 2);
			ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		server.start();
		String at = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// Tracing the queue: the 401 is returned at once as an error (1 call); 503 and 502 are
			// retried until the 200 returns {} (calls 2 to 4); the 404 is reported as 500 (call
			// 5); and four 503s in a row end the retries with 502 (calls 6 to 9).
			assertEquals(401, HelperUtil.executeRequest(new HttpGet(at), null).getErrorCode());
			assertEquals("{}", HelperUtil.executeRequest(new HttpGet(at), null).getResult());
			assertEquals(4, calls.get());
			assertEquals(500, HelperUtil.executeRequest(new HttpGet(at), null).getErrorCode());
			assertEquals(502, HelperUtil.executeRequest(new HttpGet(at), null).getErrorCode());
			assertEquals(9, calls.get());
		} finally {
			server.stop(0);
		}
	}
}
