/*
 * Authenticates each request as coming from a registered service, optionally with a user session,
 * then runs the rest of the chain with SecurityContext filled in. init picks the lookup base URL:
 * the session service when configured (proxy mode), else the ids service. doFilter reads the
 * service name from the Envoy client-cert header or the HAProxy header and the session id from a
 * header or request attribute. It hands both to a populator chosen by
 * SecurityContextPopulatorFactory. On success it sets the request type, copies user details into
 * request attributes when a user is present, and clears SecurityContext after the chain, even on
 * exceptions.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.cloud.service.security.util.HashUtils;
import com.valmeto.cloud.service.security.util.HelperUtil;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1. Validate if call is coming from a registered service. 2. If called
 * with only service, then this is system context call 3. If called with
 * service and user session, then populate user details and set it in
 * security context.
 */
public class ServiceAuthenticationFilter implements Filter {

    private static final String HAPROXY_SERVICE_NAME_HEADER = "X-INFA-SERVICE-NAME";

    private static final String ENVOY_XFCC_HEADER = "x-forwarded-client-cert";

    public static final String IDS_SERVICE_NAME_HEADER = "IDS-SERVICE-NAME";
    public static final String IDS_USER_SESSION_ID_HEADER = "IDS-USER-SESSION-ID";
    /**
     * True when init found a session service URL; populators then build their request URLs from
     * the cache paths.
     */
    private boolean proxyEnabled;

    public static final String PROPERTY_PREFIX = "authfilter.";

    private static final Logger logger = LoggerFactory.getLogger(ServiceAuthenticationFilter.class);

    private String baseUrl;
    private EnvoyServiceHeaderExtractor extractor = new EnvoyServiceHeaderExtractor();

    /**
     * Whether auth service requests go to the session service instead of the ids service
     */
    boolean isProxyEnabled(){
        return proxyEnabled;
    }

    String getBaseUrl(){
        return this.baseUrl;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        Properties prop = AuthenticationPropertiesProvider.getInstance().getProperties(PROPERTY_PREFIX, filterConfig);
        String sessionServiceUrl = prop.getProperty("authfilter.session-service.url");
        // A non-empty session service URL takes priority over authfilter.ids.url.
        if (sessionServiceUrl != null && !sessionServiceUrl.isEmpty()) {
            logger.info("Using session service for authentication.");
            this.baseUrl = sessionServiceUrl;
            this.proxyEnabled = true;
        } else {
            logger.info("Using ids service for authentication.");
            this.baseUrl = prop.getProperty("authfilter.ids.url");
            this.proxyEnabled = false;
        }
    }


    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRes = (HttpServletResponse) response;

        // The factory also receives whatever service and user info SecurityContext already holds
        // when this filter runs.
        ISecurityContextPopulator securityContextPopulator = SecurityContextPopulatorFactory.securityContextPopulator(baseUrl, proxyEnabled, SecurityContext.getServiceInfo(), SecurityContext.getUserInfo());

        // These header values are only logged. User identity is set solely through the populator
        // below.
        if(HelperUtil.isPresent(httpReq.getHeader("IDS-USER-ID")) || HelperUtil.isPresent(httpReq.getHeader("IDS-USER-NAME"))){
            logger.warn("ServiceAuthenticationFilter does not support IDS-USER-ID or IDS-USER-NAME, values are ignored");
        }

        String serviceName=getServiceName(extractor,httpReq);
        RequestInfo reqInfo= new RequestInfo();
        reqInfo.setServiceName(serviceName);
        // The header is used whenever it is present, even if empty; the request attribute is read
        // only when the header is absent.
        reqInfo.setSessionId(httpReq.getHeader("IDS-SESSION-ID") == null ? (String)httpReq.getAttribute("IDS-SESSION-ID") : httpReq.getHeader("IDS-SESSION-ID"));

        // On failure the populator has already written the response, and returning skips the
        // chain. The session id is logged only as a hash.
        boolean populateSuccessful = securityContextPopulator.populate(httpReq,httpRes,reqInfo);
        if(!populateSuccessful){
            logger.error("Failed to populate security context. Stop processing and return. RequestServiceName = {}, sid -{}",
                    reqInfo.getServiceName() == null ? "" : reqInfo.getServiceName(),
                    reqInfo.getSessionId() == null ? "" :HashUtils.getHash(reqInfo.getSessionId()));
            return;
        }

        //If user context is present set request attributes from it
        if(SecurityContext.getUserInfo() != null){
            SecurityContext.setRequestType(RequestType.SERVICE_WITH_USER_CONTEXT);
            IUserInfo userInfo = SecurityContext.getUserInfo();
            httpReq.setAttribute("userInfo", userInfo);
            httpReq.setAttribute("infa.un", userInfo.getName());
            httpReq.setAttribute("infa.uid", userInfo.getId());
            httpReq.setAttribute("infa.org", userInfo.getOrgId());
            httpReq.setAttribute("infa.sid", HashUtils.getHash(userInfo.getSessionId()));
        }else{
            SecurityContext.setRequestType(RequestType.SERVICE_CONTEXT);
        }

        try {
            chain.doFilter(request, response);
        } finally {
            // Runs even if the chain throws, so this request's service and user data are removed
            // from SecurityContext.
            SecurityContext.clear();
        }
    }

    public void destroy() {
    }

    
    /**
     * Gets the service name from the x-forwarded-client-cert header, falling back
     * to the X-INFA-SERVICE-NAME header.
     * @param httpReq The request to get headers from.
     * @return The service name or null if not found.
     */
    public static String getServiceName(HttpServletRequest httpReq) {
        // Loads security-filter.properties and applies system property overrides, then resolves
        // the name with a fresh extractor, so callers need no filter instance.
        Properties prop = HelperUtil.readProperties("security-filter.properties");
        AuthenticationPropertiesProvider.getInstance().overrideWithSystemProperties(PROPERTY_PREFIX, prop);
        return getServiceName(new EnvoyServiceHeaderExtractor(), httpReq);
    }

    public static String getServiceName(EnvoyServiceHeaderExtractor extractor, HttpServletRequest httpReq) {
        // The client-cert header is passed to the extractor even when absent; the HAProxy header
        // is consulted only when the extractor yields null.
        String serviceName = extractor.extractServiceName(
                httpReq.getHeader(ENVOY_XFCC_HEADER));
        if (serviceName == null) {
            serviceName = httpReq.getHeader(HAPROXY_SERVICE_NAME_HEADER);
        }
        return serviceName;
    }
}
