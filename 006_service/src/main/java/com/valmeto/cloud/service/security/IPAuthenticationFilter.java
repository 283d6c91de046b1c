/*
 * Servlet filter that lets a request through only if its client address is on a configured trust
 * list, optionally attaching caller identity taken from request headers. init must run before
 * doFilter: it loads the trusted list into discreteIps and ipRanges. doFilter takes the last
 * X-Forwarded-For value, or the remote address when that header is absent, and checks it with
 * isTrusted. For a trusted address that also sends user id and org id headers, it builds a
 * UserInfoStaticImpl, stores it and the raw values as request attributes, and keeps them in the
 * logging MDC while the rest of the chain runs.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.user.impl.UserInfoStaticImpl;
import com.valmeto.cloud.service.security.util.HelperUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
 * Filter that verifies requests for allowed ip address.
 */
@Deprecated
public class IPAuthenticationFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(IPAuthenticationFilter.class);

	/**
	 * Config entries without a '-' are kept here as literal strings and compared verbatim with the
	 * request's address string, with no parsing or trimming.
	 */
	private Set<String> discreteIps = new HashSet<String>();
	/**
	 * Each element is an inclusive {start, end} pair of numeric addresses produced by ipToLong.
	 */
	private List<Long[]> ipRanges = new ArrayList<Long[]>();

	public static final String USERID_REQUEST_HEADER = "X-INFA-USER-ID";
	public static final String USERNAME_REQUEST_HEADER = "X-INFA-USER-NAME";
	public static final String ORG_REQUEST_HEADER = "X-INFA-ORG-ID";
	public static final String TRUSTED_IP_KEY = "ipfilter.trusted.ip.ranges";
	public static final String IP_AUTH_FAILURE = "IP_AUTH_FAILURE";
	public static final String X_FORWARDED_FOR = "X-Forwarded-For";

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		Enumeration<String> xForwardedValues = httpReq.getHeaders(X_FORWARDED_FOR);

        String ipToVerify;
		// getHeaders yields one element per header occurrence, and only the last one is checked; a
		// single header holding a comma-separated list is one element and is checked as a whole
		// string.
		if (xForwardedValues != null && xForwardedValues.hasMoreElements() ) {
		    logger.debug("Not using request.remoteAddr: {} for verification since loadbalancer is present.", request.getRemoteAddr());
		    String lastXForwardedFor = null;
            while (xForwardedValues.hasMoreElements()) {
                lastXForwardedFor = xForwardedValues.nextElement();
                if (xForwardedValues.hasMoreElements()) {
                    logger.debug("Skipping validation for IP: {}", lastXForwardedFor);
                }
            }
            logger.info("Using Last XForwardedFor: {} as ip to be verified", lastXForwardedFor);
            ipToVerify = lastXForwardedFor;

        } else {
            ipToVerify = httpReq.getRemoteAddr();
            logger.warn("xforwardedfor is null. Using remote address of request: {} This should only happen in dev environment.", ipToVerify);
        }
		String userId = httpReq.getHeader(USERID_REQUEST_HEADER);
		String userName = httpReq.getHeader(USERNAME_REQUEST_HEADER);
		String orgId = httpReq.getHeader(ORG_REQUEST_HEADER);

		// A trusted address without both the user id and org id headers still passes down the
		// chain, but no user attributes or MDC entries are set.
		if (isTrusted(ipToVerify)) {
			// Even though this ip is trusted we will expect user id and org id to be set
			if (userId != null && orgId != null) {
				UserInfoStaticImpl proxyUserInfo = new UserInfoStaticImpl();
				proxyUserInfo.setId(userId);
				proxyUserInfo.setName(userName);
                proxyUserInfo.setOrgId(orgId);
                logger.info("userId={} orgId={} userName={}", userId, orgId, userName);
				logger.debug("Trusted ip - {} is setting all user info parameters.", ipToVerify);
				httpReq.setAttribute("userInfo", proxyUserInfo);
				httpReq.setAttribute("infa.un", userName);
				httpReq.setAttribute("infa.uid", userId);
				httpReq.setAttribute("infa.org", orgId);
				Map<String, String> userInfoAttrs = HelperUtil.getUserInfoAttributesMap(proxyUserInfo);
				// The MDC entries are removed in finally, so they do not carry over to the next
				// request served on this thread even if the chain throws.
				try {
					HelperUtil.populateMDCProperties(userInfoAttrs);
					chain.doFilter(request, response);
				} finally {
					HelperUtil.clearMDCProperties(userInfoAttrs.keySet());
				}
			} else {
				logger.debug("Request coming from trusted ip - {} is not setting the required user info parameters.", ipToVerify);
				chain.doFilter(request, response);
			}
		} else {
			// Untrusted callers get a 401 status and the chain is not called, so no later filter
			// or servlet sees the request.
			logger.debug("Untrusted ip - {}", ipToVerify);
			((HttpServletResponse)response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	/**
	 * Method that decides if the ip address is trusted ip.
	 */
	private boolean isTrusted(String ipAddress) {
		// An exact string match is tried first, so listed single addresses are accepted without
		// parsing.
		if (discreteIps.contains(ipAddress)) {
			logger.debug("Ip - {} is trusted.", ipAddress);
			return true;
		}

		try {
			// The address is turned into a number and tested against every configured range
			// inclusively; an UnknownHostException is rethrown unchecked and propagates out of
			// doFilter.
			Long ipVal = ipToLong(InetAddress.getByName(ipAddress));
			for(Long[] range : ipRanges) {
				if (range[0] <= ipVal && ipVal <= range[1]) {
					logger.debug("ip - {} is in configured range", ipAddress);
					return true;
				}
			}
		} catch (UnknownHostException e) {
			throw new RuntimeException("Invalid ip address in request", e);
		}

		return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String configFile = filterConfig.getInitParameter("configFile");

		Properties prop;
		if (configFile != null && !configFile.isEmpty()) {
			prop = HelperUtil.readProperties(configFile);
		}  else {
			prop = HelperUtil.readProperties("security-filter.properties");
		}
		logger.info("Ip Filter settings: {}", prop);

		String inputRanges = prop.getProperty(TRUSTED_IP_KEY);
		String[] ipSplits = inputRanges == null ? new String[] {} : inputRanges.split(",");
		for(String ipSplit : ipSplits) {
			// Only the first two pieces of a '-' split are read, and unparsable range ends make
			// init fail with a RuntimeException.
			String[] rangeSplits = ipSplit.split("-");
			if (rangeSplits.length == 1) {
				discreteIps.add(rangeSplits[0]);
			} else {
				try {
					Long startIp = ipToLong(InetAddress.getByName(rangeSplits[0]));
					Long endIp = ipToLong(InetAddress.getByName(rangeSplits[1]));
					ipRanges.add(new Long[] {startIp, endIp});
				} catch (UnknownHostException e) {
					throw new RuntimeException("Invalid ip address range specified in trusted.ip.address config", e);
				}
			}
		}
	}

	private static long ipToLong(InetAddress ip) {
		byte[] octets = ip.getAddress();
		long result = 0;
		for (byte octet : octets) {
			result <<= 8;
			result |= octet & 0xff;
		}
		return result;
	}
}
