/*
 * Prints as plain text, one name=value line each, what the security filters left for this request:
 * request attributes, the thread-bound SecurityContext values, service headers and the client IP.
 * The /service-token path first looks up the cache bean in the root Spring context. Every value
 * goes through line(), which decides whether it is printed at all.
 */
package com.valmeto.cloud.examples;

import com.valmeto.cloud.service.security.SecurityContext;
import com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache.ServiceTokenCache;
import com.valmeto.cloud.service.security.util.IPAddressUtils;
import com.valmeto.cloud.service.security.util.ServiceHeaderHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Answers, one per line, what the security filters in front of it established for the request
 * (values that are not set are left out); on /service-token, the end of the service-token-cache bean's token and
 * its expiry first.
 */
public class FilterEchoServlet extends HttpServlet {

	/**
	 * Request attributes are printed in this order; any attribute a filter did not set is skipped.
	 */
	private static final String[] ATTRIBUTES = { "userInfo", "infa.un", "infa.uid", "infa.org", "infa.sid", "agentInfo",
			"infa.aid" };

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		// The content type is set before getWriter() because the writer's character encoding is
		// fixed once the writer is obtained.
		res.setContentType("text/plain");
		PrintWriter out = res.getWriter();
		if (req.getServletPath().equals("/service-token")) {
			ServiceTokenCache cache = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
					.getBean("service-token-cache", ServiceTokenCache.class);
			try {
				String token = cache.getServiceToken();
				// Only the last 16 characters are shown: a 40-character token prints its
				// characters 24 to 39. A token shorter than 16 makes substring throw, and the
				// catch wraps that in a ServletException.
				line(out, "serviceToken", "..." + token.substring(token.length() - 16));
			} catch (Exception e) {
				throw new ServletException(e);
			}
			// This lookup sits outside the try, so any exception it raises reaches the caller
			// unwrapped.
			line(out, "serviceTokenExpires", cache.getTokenCache().getIfPresent("SERVICE_TOKEN").getExpireTime());
		}
		for (String name : ATTRIBUTES) {
			line(out, name, req.getAttribute(name));
		}
		line(out, "requestType", SecurityContext.getRequestType());
		// The accessor is called twice, with the null check guarding the second call. With no
		// user, the line is dropped.
		line(out, "user", SecurityContext.getUserInfo() == null ? null : SecurityContext.getUserInfo().getName());
		line(out, "userPrivileges", SecurityContext.getUserInfo() == null ? null : SecurityContext.getUserInfo().getEffectivePrivileges());
		line(out, "service", SecurityContext.getServiceInfo() == null ? null : SecurityContext.getServiceInfo().getName());
		line(out, "servicePrivileges", SecurityContext.getServiceInfo() == null ? null : SecurityContext.getServiceInfo().getEffectivePrivileges());
		line(out, "agent", SecurityContext.getAgentInfo() == null ? null : SecurityContext.getAgentInfo().getName());
		line(out, "selectedOrgId", SecurityContext.getSelectedOrgId());
		line(out, "serviceHeaders", ServiceHeaderHelper.getServiceHeaders(req));
		line(out, "clientIp", IPAddressUtils.getRemoteIP(req));
	}

	private static void line(PrintWriter out, String name, Object value) {
		// Values whose string form is "{}" are dropped along with nulls, so an empty java.util.Map
		// prints no line.
		if (value != null && !value.toString().equals("{}")) {
			out.println(name + "=" + value);
		}
	}
}
