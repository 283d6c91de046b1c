/*
 * Resolves only the calling service, without any user session, with a single GET to a service
 * lookup endpoint and stores the result in SecurityContext. As in the service-and-user variant,
 * any failure writes the error response itself and populate returns false, so the caller stops
 * processing.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.service.impl.ServiceImpl;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceInfoPopulator implements ISecurityContextPopulator {

    private static final Logger logger = LoggerFactory.getLogger(ServiceInfoPopulator.class);

    private static final String IDS_SERVICE_INFO_URL = "/api/v1/ServiceInfo";

    private static final String SS_SERVICE_INFO_URL = "/api/v1/cache/ServiceInfo";

    private final String requestUrl;

    /**
     * Proxy mode uses the cached path. For example, a baseUrl of base gives
     * base/api/v1/cache/ServiceInfo; otherwise it gives base/api/v1/ServiceInfo.
     */
    public ServiceInfoPopulator(String baseUrl, boolean isProxy) {
        if (isProxy) {
            this.requestUrl = baseUrl + SS_SERVICE_INFO_URL;
        }else{
            this.requestUrl = baseUrl + IDS_SERVICE_INFO_URL;
        }
    }

    @Override
    public boolean populate(HttpServletRequest httpReq, HttpServletResponse httpResp, RequestInfo reqInfo) throws IOException {
        String serviceName = reqInfo.getServiceName();
        // A missing or empty service name is answered with an auth failure before any remote call
        // is made.
        if (!HelperUtil.isPresent(serviceName)) {
            logger.debug("Unidentified call. Service name empty.");
            HelperUtil.writeAuthFailure(httpResp, httpReq.getLocale());
            return false;
        }
        logger.debug("Service Name header - {} ", serviceName);

        ResultHolder<ServiceImpl> serviceInfoResult = getServiceInfo(serviceName, httpReq.getLocale());

        if (serviceInfoResult.hasError()) {
            logger.error("Error while fetching service info .");
            HelperUtil.writeError(httpResp, serviceInfoResult);
            return false;
        }

        // Only service info is set; any user info already in SecurityContext is left as it was.
        SecurityContext.setServiceInfo(serviceInfoResult.getResult());
        return true;
    }

    private ResultHolder<ServiceImpl> getServiceInfo(String serviceName, Locale locale) throws IOException {
        HttpGet request = new HttpGet(requestUrl);
        // Only the service name header is sent; a session id carried in reqInfo is not used by
        // this populator.
        request.addHeader("IDS-SERVICE-NAME", serviceName);
        return HelperUtil.getInfoFromUrl(request, locale, ServiceImpl.class);
    }

}
