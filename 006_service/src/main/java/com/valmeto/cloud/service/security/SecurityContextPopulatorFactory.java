/*
 * Chooses an ISecurityContextPopulator according to which of the service info and user info is
 * still null, passing the base URL and proxy flag to each populator class it creates.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.service.IServiceInfo;
import com.valmeto.cloud.service.security.user.IUserInfo;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityContextPopulatorFactory {

	private static final Logger logger = LoggerFactory.getLogger(SecurityContextPopulatorFactory.class);

	private SecurityContextPopulatorFactory() {

	}

	public static ISecurityContextPopulator securityContextPopulator(String baseUrl, boolean proxyEnabled,
			IServiceInfo svcInfo, IUserInfo userInfo) {
		if (svcInfo == null && userInfo == null) {
			logger.trace("Both service and user info are null, return ServiceAndUserInfoPopulator.");
			return new ServiceAndUserInfoPopulator(baseUrl, proxyEnabled);
		} else if (svcInfo == null) {
			logger.trace("Only service info are null, return ServiceInfoPopulator.");
			return new ServiceInfoPopulator(baseUrl, proxyEnabled);
		} else if (userInfo == null) {
			logger.trace("Only user info are null, return UserInfoPopulator.");
			return new UserInfoPopulator(baseUrl, proxyEnabled);
		}
		// With both service and user info already present there is nothing left to fill in, so an
		// anonymous populator reports success without touching the request or response.
		return new ISecurityContextPopulator() {

			@Override
			public boolean populate(HttpServletRequest httpReq, HttpServletResponse httpResp, RequestInfo reqInfo)
					throws IOException {
				logger.trace("No op security context populator. Service and User info is already populated.");
				return true;
			}
		};
	}
}
