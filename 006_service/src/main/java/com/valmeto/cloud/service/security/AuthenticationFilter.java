/*
 * Authenticates user requests by a session id taken from the USER_SESSION cookie or from the
 * IDS-SESSION-ID header or attribute. init picks an error writer, loads the authfilter properties
 * and builds the user lookup URL from either the session service or the ids service. doFilter
 * skips requests that already carry a SecurityContext request type, and GET requests for a public
 * translation file. For all other requests it looks the session up remotely and then redirects,
 * writes an error, or publishes the user info as request attributes and in SecurityContext for the
 * chain, clearing it afterwards.
 */
package com.valmeto.cloud.service.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeto.cloud.service.security.error.DefaultErrorWriter;
import com.valmeto.cloud.service.security.error.IErrorWriter;
import com.valmeto.cloud.service.security.error.SecurityError;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.cloud.service.security.util.GsonISODateTypeAdapter;
import com.valmeto.cloud.service.security.util.HashUtils;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(AuthenticationFilter.class);
        
        /**
         * Matched against the full request URI, context path included; the inline (?i) makes the
         * file name case-insensitive, so /app/i18n/Translation.JSON matches.
         */
        private static final Pattern[] PUBLIC_STATIC_RESOURCE_PATTERNS = {Pattern.compile(".*\\/.*(?i)(translation.json)$")};

	/*Constants*/
	public static final String SESSION_COOKIE_NAME = "USER_SESSION";
	public static final String USER_INFO_CONTEXT = "userInfo";
	public static final String UN_CONTEXT = "infa.un";
	public static final String UID_CONTEXT = "infa.uid";
	public static final String ORG_CONTEXT = "infa.org";
	public static final String SID_CONTEXT = "infa.sid";
	public static final String WRITER_CLASS_PARAM = "errorWriterClass";
	public static final String PROPERTY_PREFIX = "authfilter.";
	/**
	 * Keys keep the prefix, matching the full names AuthenticationPropertiesProvider overrides
	 * from system properties.
	 */
	public static final String SESSION_SERVICE_URL = PROPERTY_PREFIX
			+ "session-service.url";
	public static final String MA_SERVICE_URL = PROPERTY_PREFIX
			+ "ma-service.url";
	public static final String APP_REDIRECT_URL = PROPERTY_PREFIX
			+ "app-redirect.url";
	public static final String IDS_SERVICE_URL = PROPERTY_PREFIX + "ids.url";

	public static final String DEFAULT_PROPERTY_FILE_NAME = "security-filter.properties";
	public static final String PROPERTY_FILE_NAME_KEY = "configFile";
	public static final String SESSION_REQUEST_HEADER = "IDS-SESSION-ID";
	public static final String SS_USER_URL = "/api/v1/session/User";
	public static final String IDS_USER_URL = "/api/v1/CurrentUserInfo";
	public static final String AJAX_REQ_HEADER = "X-Requested-With";

	Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new GsonISODateTypeAdapter())
			.create();

	/*Enclosed members*/
	private String userSessionUrl;
	private String maServiceUrl;
	private String idsServiceUrl;
	/**
	 * Set once in init; appRedirectUrl is optional and, when present, takes precedence over the MA
	 * redirect for a rejected cookie session.
	 */
	private String appRedirectUrl;

	/**
	 * Chosen in init, from errorWriterClass or DefaultErrorWriter; used for every failure that is
	 * not a redirect.
	 */
	private IErrorWriter errorWriter;

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// A request type set by an earlier filter in this chain, such as
		// AgentAuthenticationFilter, means the request is already authenticated; the chain
		// continues without touching SecurityContext, so clearing it stays with that earlier
		// filter.
		if (SecurityContext.getRequestType() != null) {
			logger.debug("Already authenticated using - {}",
					SecurityContext.getRequestType());
			chain.doFilter(request, response);
			return;
		}

		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;
		// The presence of X-Requested-With, with any value, marks the call as ajax: ajax calls get
		// error payloads where browser calls get redirects.
		String ajaxReq = httpReq.getHeader(AJAX_REQ_HEADER);

		//skip authentication when fetching a public static resource
		if (isGetPublicStaticResource(httpReq))  {
			logger.debug("Fetching a public static resource. Skipping authentication check.");
			chain.doFilter(request, response);
			return;
		}

		Cookie[] cookies = httpReq.getCookies();
		// Here the header wins over an attribute of the same name, the reverse of the agent
		// filter's order.
		String sessionIdHeader = httpReq.getHeader(SESSION_REQUEST_HEADER) == null ? (String) httpReq
				.getAttribute(SESSION_REQUEST_HEADER) : httpReq
				.getHeader(SESSION_REQUEST_HEADER);
		String sessionIdCookie = null;
		if (cookies != null) {
			// Only the first USER_SESSION cookie is used.
			for (Cookie ck : cookies) {
				if (SESSION_COOKIE_NAME.equals(ck.getName())) {
					sessionIdCookie = ck.getValue();
					break;
				}
			}
		}
		// Neither source is present: a browser request goes to getRedirectUrlForAuth, and an ajax
		// request gets AUTHENTICATION_FAILURE with its HTTP code and a message for the request
		// locale. A header that is non-null but fails isPresent skips this block and is rejected
		// further down.
		if (sessionIdHeader == null && !HelperUtil.isPresent(sessionIdCookie)) {
			if (ajaxReq == null) {
				String redirectUrl = getRedirectUrlForAuth(httpReq);
				logger.info(
						"Accept non-ajax call and redirect to ma service since cookie/header info is not present, redirect to - {}.",
						HelperUtil.sanitize(redirectUrl));
				httpRes.sendRedirect(redirectUrl);
			} else {
				logger.info(
						"Since cookie/header info is not present, return error");
				errorWriter
						.writeError(
								httpReq,
								httpRes,
								new ResultHolder<UserInfoImpl>(
										null,
										HelperUtil
												.getErrorJson(
														SecurityError.AUTHENTICATION_FAILURE,
														request.getLocale()),
										SecurityError.AUTHENTICATION_FAILURE
												.getHttpCode()));
			}
			return;
		}

		ResultHolder<UserInfoImpl> rh = null;
		// The cookie takes precedence; when both are sent the header is ignored.
		if (HelperUtil.isPresent(sessionIdCookie)) {
			rh = getUserInfoFromSessionId(sessionIdCookie, request.getLocale());
			if (rh.hasError()) {
				// Only a 401 from the lookup becomes a redirect; any other error is written as
				// returned.
				if (rh.getErrorCode() == HttpServletResponse.SC_UNAUTHORIZED) {
					// The app redirect applies even to ajax calls; only without it do ajax and
					// browser calls differ.
					if (appRedirectUrl != null) {
						logger.info(
								"In AuthenticationFilter, redirect to app URL: {}",
								appRedirectUrl);
						httpRes.sendRedirect(appRedirectUrl);
					} else if (ajaxReq == null) {
						logger.info(
								"In AuthenticationFilter, get session cookie, accept non-ajax call and redirect to MA URL: {}",
								HelperUtil.sanitize(maServiceUrl));
						httpRes.sendRedirect(maServiceUrl);
					} else {
						logger.info(
								"In AuthenticationFilter, return error code: "
										+ rh.getErrorCode());
						errorWriter
								.writeError(
										httpReq,
										httpRes,
										new ResultHolder<UserInfoImpl>(
												null,
												HelperUtil
														.getErrorJson(
																SecurityError.AUTHENTICATION_FAILURE,
																request.getLocale()),
												SecurityError.AUTHENTICATION_FAILURE
														.getHttpCode()));
					}
				} else {
					errorWriter.writeError(httpReq, httpRes, rh);
				}
				return;
			} else {
				rh.getResult().setSessionId(sessionIdCookie);
			}
		} else {

			// Reached when the header or attribute is non-null but isPresent rejects it.
			if (!HelperUtil.isPresent(sessionIdHeader)) {
				errorWriter
						.writeError(
								httpReq,
								httpRes,
								new ResultHolder<UserInfoImpl>(
										null,
										HelperUtil
												.getErrorJson(
														SecurityError.AUTHENTICATION_FAILURE,
														request.getLocale()),
										SecurityError.AUTHENTICATION_FAILURE
												.getHttpCode()));
				return;
			}
			rh = getUserInfoFromSessionId(sessionIdHeader, request.getLocale());
			// Unlike the cookie path, header lookup failures never redirect; they are always
			// written as errors.
			if (rh.hasError()) {
				errorWriter.writeError(httpReq, httpRes, rh);
				return;
			} else {
				rh.getResult().setSessionId(sessionIdHeader);
			}
		}

		// rh is non-null here because both branches either assign it or return.
		UserInfoImpl userInfo = rh.getResult();
		// Set before the chain so downstream code, and any later AuthenticationFilter, sees a
		// request type; SID_CONTEXT gets only a hash of the session id.
		SecurityContext.setRequestType(RequestType.USER_CONTEXT);
		SecurityContext.setUserInfo(userInfo);
		httpReq.setAttribute(USER_INFO_CONTEXT, userInfo);
		httpReq.setAttribute(UN_CONTEXT, userInfo.getName());
		httpReq.setAttribute(UID_CONTEXT, userInfo.getId());
		httpReq.setAttribute(ORG_CONTEXT, userInfo.getOrgId());
		httpReq.setAttribute(SID_CONTEXT,
				HashUtils.getHash(userInfo.getSessionId()));

		try{
			chain.doFilter(request, response);
		}finally{
			// Cleared even when the chain throws, so this user does not remain in SecurityContext
			// after the request.
			SecurityContext.clear();
		}
	}

	/**
	 * True only for a GET whose URI fully matches a public pattern; other methods on the same URI
	 * still need a session.
	 */
	private boolean isGetPublicStaticResource(HttpServletRequest request) {
		if(request.getMethod().equals("GET")) {
			String requestURI = request.getRequestURI();
			for(Pattern publicStaticPattern : PUBLIC_STATIC_RESOURCE_PATTERNS) {
				if(publicStaticPattern.matcher(requestURI).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Package-private reads of values computed in init.
	 */
	String getUserSessionUrl() {
		return userSessionUrl;
	}

	String getMaServiceUrl() {
		return maServiceUrl;
	}

	String getIdsServiceUrl() {
		return idsServiceUrl;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// A writer class given by name needs an accessible no-argument constructor; failure to
		// load or construct it aborts init with a RuntimeException.
		String writerClass = filterConfig.getInitParameter(WRITER_CLASS_PARAM);
		if (null != writerClass && !writerClass.isEmpty()) {
			logger.info("Error Writer Class: {}", writerClass);
			try {
				@SuppressWarnings("unchecked")
				Class<IErrorWriter> writerCls = (Class<IErrorWriter>) Class
						.forName(writerClass);
				errorWriter = writerCls.newInstance();

			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException ex) {
				logger.error("Could not instantiate writer with class: {}",
						writerClass, ex);
				throw new RuntimeException("Unable to instantiate writer "
						+ writerClass, ex);
			}
		} else {
			logger.info("No Writer Class provided. Using default error writer.");
			errorWriter = new DefaultErrorWriter();
		}

		Properties prop = AuthenticationPropertiesProvider.getInstance()
				.getProperties(PROPERTY_PREFIX, filterConfig);
		// Each configured URL passes through HelperUtil.sanitize; absent properties stay null.
		maServiceUrl = prop.getProperty(MA_SERVICE_URL) == null ? null
				: HelperUtil.sanitize(prop.getProperty(MA_SERVICE_URL));
		idsServiceUrl = prop.getProperty(IDS_SERVICE_URL) == null ? null
				: HelperUtil.sanitize(prop.getProperty(IDS_SERVICE_URL));
		appRedirectUrl = prop.getProperty(APP_REDIRECT_URL) == null ? null
				: HelperUtil.sanitize(prop.getProperty(APP_REDIRECT_URL));
		String sessionServiceUrl = prop.getProperty(SESSION_SERVICE_URL) == null ? null
				: HelperUtil.sanitize(prop.getProperty(SESSION_SERVICE_URL));

		// A non-empty session-service base gets /api/v1/session/User appended; otherwise the ids
		// service base gets /api/v1/CurrentUserInfo.
		if (sessionServiceUrl != null && !sessionServiceUrl.isEmpty()) {
			logger.info("Using session service for authentication.");
			userSessionUrl = sessionServiceUrl + SS_USER_URL;
		} else {
			logger.info("Using ids service for authentication.");
			userSessionUrl = idsServiceUrl + IDS_USER_URL;
		}

		// Only the MA URL is mandatory, and it is checked after the writer and the other URLs are
		// set.
		if (maServiceUrl == null) {
			throw new ServletException(
					"maServiceUrl not configured in filter configuration file.");
		}
		logger.info(
				"ma service url - {} \n session authentication url - {}\n optional application redirection url - {}\n",
				maServiceUrl, userSessionUrl, appRedirectUrl);
	}

	private ResultHolder<UserInfoImpl> getUserInfoFromSessionId(
			String sessionId, Locale locale) throws IOException {
		// The session id goes in the IDS-SESSION-ID header, and the caller's locale is passed
		// along with the request.
		HttpGet request = new HttpGet(userSessionUrl);
		request.addHeader(SESSION_REQUEST_HEADER, sessionId);
		return HelperUtil.getInfoFromUrl(request, locale, UserInfoImpl.class);
	}

	/**
	 * Hook for subclasses to choose where unauthenticated browser requests go, by default the MA
	 * service URL; the rejected-cookie redirect does not use it.
	 */
	protected String getRedirectUrlForAuth(HttpServletRequest httpReq)
			throws IOException {
		return maServiceUrl;
	}
}
