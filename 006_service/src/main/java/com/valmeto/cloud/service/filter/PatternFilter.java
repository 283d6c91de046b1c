/*
 * Wraps another servlet filter, named by the filterClass init parameter, and decides per request
 * whether that filter runs. init loads the wrapped filter, initializes it with the same
 * FilterConfig, then compiles the comma-separated patterns parameter. doFilter strips the context
 * path from the request URI and asks the subclass's isApplicable whether to delegate to the
 * wrapped filter or pass straight down the chain. destroy is forwarded to the wrapped filter.
 */
package com.valmeto.cloud.service.filter;

import com.valmeto.cloud.service.security.util.HelperUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PatternFilter implements Filter {

	public static final String PATTERNS_PARAM = "patterns";
	public static final String FILTER_CLASS_PARAM = "filterClass";
	/**
	 * Stays null when no patterns parameter is given, which doFilter treats as pass-through.
	 */
	private List<Pattern> patterns;
	private static final Logger logger = LoggerFactory
			.getLogger(PatternFilter.class);
	private Filter mainFilter;

	@Override
	@SuppressWarnings("unchecked")
	public void init(FilterConfig filterConfig) throws ServletException {
		String mainFilterClass = filterConfig.getInitParameter(FILTER_CLASS_PARAM);
		logger.info("Pattern Filter Class - {}", mainFilterClass);
		try {
			Class<Filter> filterClass = (Class<Filter>) Class
					.forName(mainFilterClass);
			// Needs a no-argument constructor; a lookup or construction failure aborts init with a
			// RuntimeException. The wrapped filter is initialized before patterns are read, so it
			// is set up even when patterns are missing.
			mainFilter = filterClass.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new RuntimeException("unable to instantiate pattern filter",e);
		} 
		mainFilter.init(filterConfig);

		String subPathFilters = filterConfig.getInitParameter(PATTERNS_PARAM);
		logger.info("SubPath configuration - {}", subPathFilters);
		if (subPathFilters == null) {
			logger.warn("This filter do not make sense on a blank configuration. Consider using main filter class directly.");
			return;
		}

		patterns = new ArrayList<>();
		// Each comma-separated piece is compiled as is, without trimming, so "/a/.*, /b/.*" yields
		// a second pattern starting with a space; an invalid regex throws PatternSyntaxException
		// out of init.
		for (String subFilter : subPathFilters.split(",")) {
			patterns.add(Pattern.compile(subFilter));
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		// With no patterns the wrapped filter is bypassed for every path, not applied to all of
		// them.
		if (patterns == null || patterns.isEmpty()) {
			logger.warn("Patterns config blank - no-op.");
			chain.doFilter(request,response);
			return;
		}
		String contextPath = req.getContextPath();
		String uri = req.getRequestURI();
		//collapse double slashes so the configured patterns still match
		uri = uri.replaceAll("//", "/");
		logger.trace("Servlet-RequestURI : {}", HelperUtil.sanitize(uri));
		// Context path /app and URI /app//api/x become /app/api/x, then /api/x, and patterns must
		// match that whole string.
		if (contextPath != null && contextPath.length() > 0 &&  uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}

		if (isApplicable(uri, patterns)) {
			logger.trace("path is applicable to filter -{}", mainFilter
					.getClass().getName());
			mainFilter.doFilter(request, response, chain);
		} else {
			logger.trace("path is not applicable to filter - {}", mainFilter
					.getClass().getName());
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		mainFilter.destroy();
	}

	/**
	 * Receives the context-relative path; true delegates to the wrapped filter, false continues
	 * the chain without it.
	 */
	public abstract boolean isApplicable(String servletPath,
			List<Pattern> patterns);

}
