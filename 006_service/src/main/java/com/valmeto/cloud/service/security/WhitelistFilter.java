/*
 * Lets a request through only when it matches one of the method-and-path rules parsed once in init
 * from a properties file. doFilter checks the matchers in turn and answers 403 with no body when
 * none match. The matcher list is built only in init and only read afterwards, so init must finish
 * before any request arrives.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.util.AntPathRequestMatcher;
import com.valmeto.cloud.service.security.util.HelperUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet Filter implementation class WhitelistFilter
 * 
 * The whitelistfilter.allowed_requests value is a list of rules separated by ';':
 * 1. /xxxx/xxxx/*
 *    A path pattern starting with '/' allows all HTTP methods for matching paths.
 * 2. GET,POST /xxxx/xxxx/*
 *    Comma separated HTTP methods before the path pattern allow only those methods.
 * 3. Double asterisk is not supported in any rule.
 * Requests not matching any rule are rejected with 403.
 */
public class WhitelistFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(WhitelistFilter.class);
	private static final String ALLOWED_REQUESTS = "whitelistfilter.allowed_requests";
	private static final String DOUBLE_ASTERISK = "**";
	private static final String SEMICOLON = ";";
	private static final String COMMA = ",";

	private String allowedRequests;
	private static final Set<String> HTTP_METHOD = new HashSet<>(
			Arrays.asList("GET", "HEAD", "POST", "PUT", "PATCH", "DELETE", "OPTIONS", "TRACE"));
	private List<AntPathRequestMatcher> allowedPathMatchers = new ArrayList<>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The configFile init parameter overrides the default security-filter.properties, and an
		// empty value falls back to the default.
		String configFile = filterConfig.getInitParameter("configFile");
		Properties prop;
		if (configFile != null && !configFile.isEmpty()) {
			prop = HelperUtil.readProperties(configFile);
		} else {
			prop = HelperUtil.readProperties("security-filter.properties");
		}

		allowedRequests = prop.getProperty(ALLOWED_REQUESTS);
		// A missing property stops startup. A property holding only separators or blanks leaves
		// the matcher list empty, and then every request is rejected.
		if (allowedRequests == null) {
			throw new ServletException("WhitelistFilter allowedRequests is not configured in filter configuration file.");
		}
		
		String[] requests = allowedRequests.split(SEMICOLON);
		for (String allowedRequest : requests) {
			allowedRequest = allowedRequest.trim();
			if (allowedRequest.length() == 0) // empty rule
				continue;

			if (allowedRequest.contains(DOUBLE_ASTERISK)) {
				throw new ServletException("Double asterisk (**) is not support");
			}

			// The first '/' splits the rule into methods and path. A rule without any '/' is
			// rejected, and method names can't contain one.
			int pos = allowedRequest.indexOf("/");
			if (pos == -1) {
				String errorStr = "Invalid request url, it does not contain any url path speparator:"
											+ allowedRequest;
				logger.error(errorStr);
				throw new ServletException(errorStr);
			}

			AntPathRequestMatcher matcher;
			if (pos == 0) {
				// A rule starting with '/' passes a null method set to the matcher.
				matcher = new AntPathRequestMatcher(true, allowedRequest, null);
			} else {
				String pattern = allowedRequest.substring(pos).trim();
				if (pattern == null || pattern.length() <= 1) {
					throw new ServletException("Invalid request url pattern:" + pattern);
				}

				String httpMethodStr = allowedRequest.substring(0, pos);
				String[] httpMethods = httpMethodStr.split(COMMA);
				Set<String> methodSet = new HashSet<>();
				for (String httpMethod : httpMethods) {
					httpMethod = httpMethod.trim();
					if (httpMethod.length() == 0) // empty string
						continue;
					// The check is case-sensitive, so "get" is refused, while empty pieces such as
					// the one in "GET,,POST" are skipped.
					if (!HTTP_METHOD.contains(httpMethod)) {
						throw new ServletException("Invalid http method:" + httpMethod);
					}
					methodSet.add(httpMethod);
				}
				matcher = new AntPathRequestMatcher(true, pattern, methodSet);
			}
			allowedPathMatchers.add(matcher);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;
		boolean bAllowed = false; 
		// The first matching rule ends the search. Rule order does not change the outcome, since
		// any match allows the request.
		for(AntPathRequestMatcher matcher: allowedPathMatchers) {
			if (matcher.matches(httpReq)) {
				bAllowed = true;
				break;
			}
		}

		// With no matching rule, status 403 is set and the chain is not called.
		if (!bAllowed) {
			logger.error("Request: {} {} is not allowed", HelperUtil.sanitize(httpReq.getMethod()), HelperUtil.sanitize(httpReq.getServletPath()));
			httpRes.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
