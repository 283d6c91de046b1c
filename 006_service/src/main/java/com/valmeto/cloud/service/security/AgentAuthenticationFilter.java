/*
 * Authenticates agent calls by session id. init builds the agent session lookup URL from the
 * shared authfilter properties and builds an HTTP client. doFilter resolves the id, fetches agent
 * info from the session service, and publishes it as request attributes and in SecurityContext for
 * the rest of the chain. A missing or empty id ends the request with 401.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.agent.impl.AgentInfoImpl;
import com.valmeto.cloud.service.security.util.HashUtils;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAuthenticationFilter implements Filter {
	public static final String AGENT_SESSION_REQUEST_HEADER = "IDS-AGENT-SESSION-ID";
	public static final String AGENT_INFO_CONTEXT = "agentInfo";
	public static final String AID_CONTEXT = "infa.aid";
	private static final Logger logger = LoggerFactory
			.getLogger(AgentAuthenticationFilter.class);
	public static final String AGENT_URL = "/api/v1/session/Agent";
	public static final String PROPERTY_PREFIX = "authfilter.";
	private String sessionUrl;
	private static HttpClient httpClient;

	String getSessionUrl() {
		return sessionUrl;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		Properties prop = AuthenticationPropertiesProvider.getInstance()
				.getProperties(PROPERTY_PREFIX, filterConfig);
		// A configured base of X becomes X/api/v1/session/Agent; without the property init fails
		// with ServletException.
		sessionUrl = prop.getProperty("authfilter.session-service.url") == null ? null
				: prop.getProperty("authfilter.session-service.url") + AGENT_URL;
		if (sessionUrl == null) {
			throw new ServletException(
					"session service url not configured in filter configuration file.");
		}
		httpClient = HelperUtil.buildHttpClient(prop,
				AgentAuthenticationFilter.class.getName());
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;

		// A request attribute of this name wins over the header, and it must be a String or the
		// cast fails.
		String agentSessionId = httpReq.getAttribute(AGENT_SESSION_REQUEST_HEADER) != null ? (String) httpReq
				.getAttribute(AGENT_SESSION_REQUEST_HEADER)
				: httpReq.getHeader(AGENT_SESSION_REQUEST_HEADER);
		if (agentSessionId != null && !agentSessionId.isEmpty()) {
			HttpGet getRequest = new HttpGet(sessionUrl);
			getRequest.addHeader(AGENT_SESSION_REQUEST_HEADER, agentSessionId);

			ResultHolder<AgentInfoImpl> rh = HelperUtil
					.getInfoFromUrl(getRequest, null, AgentInfoImpl.class);
			if (rh.hasError()) {
				logger.error("Error while fetching agent info.");
				// On a lookup error the chain is not continued.
				HelperUtil.writeError(httpRes, rh);
				return;
			}
			AgentInfoImpl agentInfo = rh.getResult();
			// Set on the result so the SID attribute below is hashed from the id this request
			// sent.
			agentInfo.setSessionId(agentSessionId);
			logger.info("agentId={} orgId={}", agentInfo.getId(),
					agentInfo.getOrgId());
			httpReq.setAttribute(AGENT_INFO_CONTEXT, agentInfo);
			httpReq.setAttribute(AID_CONTEXT, agentInfo.getId());
			httpReq.setAttribute(AuthenticationFilter.ORG_CONTEXT, agentInfo.getOrgId());
			// Downstream code sees only a hash of the session id; the org and SID keys are shared
			// with AuthenticationFilter.
			httpReq.setAttribute(AuthenticationFilter.SID_CONTEXT,
					HashUtils.getHash(agentInfo.getSessionId()));
			SecurityContext.setAgentInfo(agentInfo);
			// A non-null request type makes AuthenticationFilter skip its own checks if it runs
			// later in this chain.
			SecurityContext.setRequestType(RequestType.AGENT_CONTEXT);
			try {
				chain.doFilter(request, response);
			} finally {
				// Cleared even if the chain throws, so this agent's context does not outlive the
				// request.
				SecurityContext.clear();
			}
		} else {
			logger.warn("No agent session header/attribute or empty value,reject the call");
			// Only the status is set; no body is written and the chain stops here.
			httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	@Override
	public void destroy() {

	}

}
