/*
 * Builds the URL used to redirect a request for authentication. A plain browser GET request, one
 * without an X-Requested-With header, gets the MA service URL with the full original request URL
 * attached as the returnUrl query parameter. Every other request uses the redirect URL of the
 * parent AuthenticationFilter.
 */
package com.valmeto.cloud.service.security;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIAuthenticationFilter extends AuthenticationFilter {
	private static final Logger logger = LoggerFactory.getLogger(UIAuthenticationFilter.class);
	public static final String RETURN_URL_PARAM = "returnUrl";

	@Override
	protected String getRedirectUrlForAuth(HttpServletRequest httpReq) throws IOException {
		String ajaxReq = httpReq.getHeader("X-Requested-With");
		//send redirect URL to the MA service if it is a GET request and it does not contain "X-Requested-With" header.
		if("GET".equals(httpReq.getMethod()) && ajaxReq == null) {
			return new StringBuilder().append(getMaServiceUrl()).append("?")
					.append(RETURN_URL_PARAM).append("=")
					.append(getOriginalRequestUrl(httpReq)).toString();
		} else {
			return super.getRedirectUrlForAuth(httpReq);
		}
	}
	
	private String getOriginalRequestUrl(HttpServletRequest httpReq) throws UnsupportedEncodingException {
		String scheme = httpReq.getScheme();
		int serverPortNumber = httpReq.getServerPort();
		// Default ports are left out, so https on 443 gives an empty port string and https on 8443
		// gives ":8443".
		String portStr = (("http".equals(scheme) && serverPortNumber == 80) || ("https".equals(scheme) && serverPortNumber == 443)) ? "" : ":" + serverPortNumber;
		String hostFromRequest = httpReq.getServerName() + portStr;
		String hostFromHeader = httpReq.getHeader("host");
		// A Host header that differs is only looked at when the port was dropped. If that header
		// is the same server name plus a port, it replaces the host: server name app.local on 443
		// with header app.local:8443 yields app.local:8443.
		if (hostFromHeader != null && !hostFromRequest.equals(hostFromHeader) && portStr.equals("")) {
			logger.info("In UIAuthenticationFilter, there is a discrepency between request and header for URL, hostFromRequest={}, hostFromHeader={}",
					hostFromRequest, hostFromHeader);
			int idx = hostFromHeader.indexOf(":");
			if (idx != -1 && httpReq.getServerName().equals(hostFromHeader.substring(0, idx)))
				hostFromRequest = hostFromHeader;
		}
		String queryString = httpReq.getQueryString();
		String url = scheme+"://"+ hostFromRequest + httpReq.getRequestURI() + (queryString == null ? "" : "?" +queryString);
		// Encoding lets the whole URL travel as one query value, with characters such as ':', '/',
		// '?' and '&' percent-escaped.
		String returnUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.toString());
		logger.info("Creating returnUrl, url before encoding={}, after encoding={}", url, returnUrl);
		return returnUrl;
	}
}
