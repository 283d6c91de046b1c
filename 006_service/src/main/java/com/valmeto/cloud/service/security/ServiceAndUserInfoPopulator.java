/*
 * Resolves the calling service, and the user behind the session id when one is given, with a
 * single GET to a lookup endpoint, then stores both in SecurityContext. The constructor fixes the
 * endpoint once. populate checks the service name and fetches the data. On any failure it writes
 * the error response itself and returns false, so the caller stops processing.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.service.impl.ServiceAndUserInfo;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceAndUserInfoPopulator implements ISecurityContextPopulator {

    private static final Logger logger = LoggerFactory.getLogger(ServiceAndUserInfoPopulator.class);

    private static final String IDS_SERVICE_USER_INFO_URL = "/api/v1/ServiceAndUserInfo";

    private static final String SS_SERVICE_USER_INFO_URL = "/api/v1/cache/ServiceAndUserInfo";

    private final String requestUrl;

    /**
     * Proxy mode targets the cached lookup path. For example, a baseUrl of base gives
     * base/api/v1/cache/ServiceAndUserInfo; otherwise it gives base/api/v1/ServiceAndUserInfo.
     */
    public ServiceAndUserInfoPopulator(String baseUrl, boolean isProxy) {
        if (isProxy) {
            this.requestUrl = baseUrl + SS_SERVICE_USER_INFO_URL;
        }else{
            this.requestUrl = baseUrl + IDS_SERVICE_USER_INFO_URL;
        }
    }

    @Override
    public boolean populate(HttpServletRequest httpReq, HttpServletResponse httpResp,RequestInfo reqInfo) throws IOException {
        String serviceName = reqInfo.getServiceName();
        String sessionId = reqInfo.getSessionId();
        // A request with no service name is rejected before any remote call is made.
        if (!HelperUtil.isPresent(serviceName)) {
            logger.warn("Unidentified call. Service name empty.");
            HelperUtil.writeAuthFailure(httpResp, httpReq.getLocale());
            return false;
        }

        if(HelperUtil.isPresent(sessionId)) {
            logger.trace(String.format("[ WhoIsCallingWithSessionIdFilter] Service-Name: %s Call to: %s  sessionId isPresent: %s",
                    serviceName, HelperUtil.sanitize(httpReq.getRequestURL().toString()), HelperUtil.isPresent(sessionId)));
        }

        ResultHolder<ServiceAndUserInfo> serviceUserInfoResult = getServiceAndUserInfo(serviceName, sessionId, httpReq.getLocale());

        if (serviceUserInfoResult.hasError()) {
            logger.error("Error while fetching service/user info .");
            HelperUtil.writeError(httpResp, serviceUserInfoResult);
            return false;
        }

        // Service info is stored on every successful lookup. User info is stored only when the
        // lookup returned one; otherwise SecurityContext's user info is left untouched.
        SecurityContext.setServiceInfo(serviceUserInfoResult.getResult().getServiceInfo());
        if(serviceUserInfoResult.getResult().getUserInfo() != null) {
            //Add in session id
            if (HelperUtil.isPresent(sessionId)) {
                // The session id is copied onto the returned user info so later code can read it
                // from SecurityContext, for example to hash it into a request attribute.
                serviceUserInfoResult.getResult().getUserInfo().setSessionId(sessionId);
            }
            SecurityContext.setUserInfo(serviceUserInfoResult.getResult().getUserInfo());
        }
        return true;
    }

    private ResultHolder<ServiceAndUserInfo> getServiceAndUserInfo(String serviceName, String sessionId, Locale locale) throws IOException {
        HttpGet request = new HttpGet(requestUrl);
        request.addHeader("IDS-SERVICE-NAME", serviceName);

        // The user session header is added only when a session id exists; otherwise the request
        // carries just the service name.
        if(HelperUtil.isPresent(sessionId)){
            request.addHeader("IDS-USER-SESSION-ID", sessionId);
        }

            return HelperUtil.getInfoFromUrl(request, locale, ServiceAndUserInfo.class);

    }

}
