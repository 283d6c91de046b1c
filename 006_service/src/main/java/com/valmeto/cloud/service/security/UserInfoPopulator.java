/*
 * Looks up the caller's user identity by session id from a remote endpoint and stores it in
 * SecurityContext. The constructor fixes the endpoint URLs once, and a proxy base uses its cache
 * path for both. populate fetches through getUserInfo and writes any fetch error to the response.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInfoPopulator implements ISecurityContextPopulator {
	private static final Logger logger = LoggerFactory.getLogger(UserInfoPopulator.class);
	private static final String IDS_USER_INFO_URL = "/api/v1/UserInfo";
	private static final String SS_USER_INFO_URL = "/api/v1/cache/UserInfo";
	private static final String IDS_USER_INFO_THRU_SESSION_URL = "/api/v1/CurrentUserInfo";
	private final String userUrl;
	private final String userThruSessionUrl;
	
	public UserInfoPopulator(String baseUrl, boolean isProxy) {
		if (isProxy) {
			userUrl = baseUrl + SS_USER_INFO_URL;
			userThruSessionUrl = baseUrl + SS_USER_INFO_URL;
		} else {
			userUrl = baseUrl + IDS_USER_INFO_URL;
			userThruSessionUrl = baseUrl + IDS_USER_INFO_THRU_SESSION_URL;
		}
	}

	@Override
	public boolean populate(HttpServletRequest httpReq, HttpServletResponse httpResp, RequestInfo reqInfo) throws IOException {
		String sessionId = reqInfo.getSessionId();
		if (HelperUtil.isPresent(sessionId)) {
			// getServiceInfo() is dereferenced here, so a service identity must already be in
			// SecurityContext before this runs.
			logger.info(String.format("[ WhoIsCallingWithSessionIdFilter] Service-Name: %s Call to: %s  sessionId isPresent: %s", 
					SecurityContext.getServiceInfo().getName(), HelperUtil.sanitize(httpReq.getRequestURL().toString()), HelperUtil.isPresent(sessionId)));
			ResultHolder<UserInfoImpl> userInfoResult = getUserInfo(sessionId, httpReq.getLocale());
			if (userInfoResult.hasError()) {
				logger.error("Error while fetching user info .");
				HelperUtil.writeError(httpResp, userInfoResult);
				// False tells the caller that the error response is already written and the
				// request should stop.
				return false;
			}
			// A successful fetch with no user body is not treated as an error: the user info stays
			// unset and true is returned.
			if (userInfoResult.getResult() != null) { 
				userInfoResult.getResult().setSessionId(sessionId);
				SecurityContext.setUserInfo(userInfoResult.getResult());
			}
		}
		return true;
	}
	
	private ResultHolder<UserInfoImpl> getUserInfo(String sessionId, Locale locale) throws IOException {
		HttpGet request = new HttpGet(userUrl);
		// When called from populate the session id is always present, so the userUrl request is
		// replaced and the session-based URL with the IDS-USER-SESSION-ID header is what gets
		// sent.
		if (HelperUtil.isPresent(sessionId)) {
			request = new HttpGet(userThruSessionUrl);
			request.addHeader("IDS-USER-SESSION-ID", sessionId);
		}
		return HelperUtil.getInfoFromUrl(request, locale, UserInfoImpl.class);
	}

}
