package com.valmeto.cloud.service.security.util;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.AntPathMatcher;

/**
 * Matches a request whose path within the application fits an ant-style pattern
 * and whose method is one of the given methods (any method when none are given).
 */
public class AntPathRequestMatcher {

	private final AntPathMatcher matcher = new AntPathMatcher();
	private final String pattern;
	private final Set<String> methods;

	public AntPathRequestMatcher(boolean caseSensitive, String pattern, Set<String> methods) {
		matcher.setCaseSensitive(caseSensitive);
		this.pattern = pattern;
		this.methods = methods;
	}

	public boolean matches(HttpServletRequest request) {
		if (methods != null && !methods.contains(request.getMethod())) {
			return false;
		}
		String path = request.getServletPath();
		if (request.getPathInfo() != null) {
			path += request.getPathInfo();
		}
		return matcher.match(pattern, path);
	}
}
