/*
 * Finds which org a request targets and decides whether the current caller may act on it.
 * extractSelectedOrgId checks the header, then the request attribute, then cookies, and returns
 * the first non-empty value. validateSelectedOrgIdAccess reads the request type and user from
 * SecurityContext, which must already be filled for this request. It lets a user into their own
 * org or any org when they belong to the system org. Otherwise it asks the callback for the parent
 * org and requires the parent-org license. Denials are raised as OrgAccessDeniedException.
 */
package com.valmeto.cloud.service.security.org;

import com.valmeto.cloud.service.security.RequestType;
import com.valmeto.cloud.service.security.SecurityContext;
import com.valmeto.cloud.service.security.common.Constants;
import com.valmeto.cloud.service.security.exception.OrgAccessDeniedException;
import com.valmeto.cloud.service.security.util.HelperUtil;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class SelectedOrgUtils {

	public static final String HEADER_SELECTED_ORG_ID = "SELECTED_ORG_ID";
	public static final String ATTR_SELECTED_ORG_ID = "SELECTED_ORG_ID";
	/**
	 * The header, attribute and cookie all use the same name, so one value set by a client or an
	 * earlier filter is found by any of the three lookups.
	 */
	public static final String COOKIE_SELECTED_ORG_ID = "SELECTED_ORG_ID";

    // License id checked on the parent org before a user of that org may access a child org.
    public static final String LIC_ID_ORG_HIERARCHY = "a5Xjp3VF3sjcyZUDa6UaWh";

    private static final Logger LOG = LoggerFactory.getLogger(SelectedOrgUtils.class);


	/**
	 * Helper method for extracting the Selected org id using the default mechanisms.
	 *
	 * @param request
	 * @return - The extracted selected org id. NULL for absence.
	 */
	public static final String  extractSelectedOrgId(HttpServletRequest request){
		
		// step - 1: Look for header
		String selectedOrgId = request.getHeader(HEADER_SELECTED_ORG_ID);
		// An empty header counts as absent, so the lookup falls through to the attribute.
		if ( selectedOrgId != null && !selectedOrgId.isEmpty() ){
			LOG.trace("Found selectedOrg id : {} in header: {}", HelperUtil.sanitize(selectedOrgId), HEADER_SELECTED_ORG_ID);
			return selectedOrgId;
		}
		
		// step - 2: look for attribute
		selectedOrgId = (String)request.getAttribute(ATTR_SELECTED_ORG_ID);
		if ( selectedOrgId != null && !selectedOrgId.isEmpty() ){
			LOG.trace("Found selectedOrg id : {} in request attribute: {}", HelperUtil.sanitize(selectedOrgId), ATTR_SELECTED_ORG_ID);
			return selectedOrgId;
		}
		
		// step - 3: look for cookie.
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request carries no cookies, so the loop is guarded.
		if (cookies != null ){
			for( Cookie cookie: cookies){
				if ( COOKIE_SELECTED_ORG_ID.equals(cookie.getName())){
					selectedOrgId = cookie.getValue();
					// A matching cookie with an empty value does not end the search, so a later
					// cookie with the same name can still be returned.
					if  ( selectedOrgId != null && !selectedOrgId.isEmpty() ){
						LOG.debug("Found selectedOrg id : {} in cookie: {}", HelperUtil.sanitize(selectedOrgId), COOKIE_SELECTED_ORG_ID);
						return selectedOrgId;
					}
				}
			}
		}
		
		// Null means no header, attribute or cookie held a non-empty value.
		return null;
	}

	/**
	 * Utility method to check if the given Selected org id can be accessed by the current requesting org.
	 *
	 * @throws OrgAccessDeniedException
	 */
	public static void validateSelectedOrgIdAccess(String selectedOrgId,
												   ISelectedOrgAuthFilterCallback callback,
												   String incomingSessionId,
												   Locale locale,
												   boolean ignoreDenyMasterAccess)
			throws OrgAccessDeniedException{
		RequestType requestType;
		// The request type is checked before the org id, so a missing SecurityContext is reported
		// first.
		if (  SecurityContext.getRequestType() == null ){
			throw new IllegalArgumentException("SecurityContext ond SecurityContext::getRequestType() cannot be null.");
		}
		else{
			requestType = SecurityContext.getRequestType();
		}

		if ( selectedOrgId == null || selectedOrgId.isEmpty()){
			throw new IllegalArgumentException("selectedOrgId cannot be null or empty.");
		}


		switch (requestType){
			// Requests made purely as a service are always denied a selected org, and the message
			// names the calling service.
			case SERVICE_CONTEXT: {
				String msg = MessageFormatter.format("Selected org id: {} was passed for SERVICE_ONLY request type by service: {}. This is not allowed.",
								HelperUtil.sanitize(selectedOrgId), SecurityContext.getServiceInfo().getName()).getMessage();
				LOG.warn(msg);
				throw new OrgAccessDeniedException(msg);
			}
			case USER_CONTEXT:
			case SERVICE_WITH_USER_CONTEXT:{
				String userOrgId = SecurityContext.getUserInfo().getOrgId();
				// userOrgId is compared with equals, so the user info must carry a non-null org
				// id.
				if (userOrgId.equals(selectedOrgId)){
					// no more checks to do here.
					return;
				}
                else if ( userOrgId.equals(Constants.SYSTEM_ORG_ID)){
                    // No exception is thrown here, so the case breaks out of the switch and access
                    // is granted.
                    LOG.debug("Allowing selected org id: {}. request type: {} and user belongs to system org.",
                            HelperUtil.sanitize(selectedOrgId), requestType);
                }
                else{
					// A failed lookup throws a RuntimeException from the callback, which passes
					// through unchanged rather than as OrgAccessDeniedException.
					ParentOrgInfo parentOrgInfo = callback.getParentOrgInfo(selectedOrgId, incomingSessionId, locale);
                    String parentOrgId = parentOrgInfo.getId();
                    boolean denyMasterAccess = parentOrgInfo.getDenyMasterAccess();

                    // All of these must hold to allow access. The deny flag must be off, or
                    // ignoreDenyMasterAccess must be set. The parent id must be non-empty and
                    // equal the user's org. The license must be active. The license call is last,
                    // so it runs only when the cheaper checks pass. Example: with denyMasterAccess
                    // true and ignoreDenyMasterAccess false, access is denied whatever the parent
                    // id. With the flag false, parent P, user org P and an active license, access
                    // is allowed.
                    if ((  ! denyMasterAccess  || ( denyMasterAccess && ignoreDenyMasterAccess))
                            && parentOrgId != null && !parentOrgId.isEmpty() && parentOrgId.equals(userOrgId)
                            && callback.isLicActive(parentOrgId, LIC_ID_ORG_HIERARCHY, incomingSessionId, locale)){
                        LOG.debug("Allowing selected org id: {}. request type: {} and user belongs to parent org id:{} " +
                                        "with a valid lic, denyMassterAccess: {}, ignoreDenyMasterOrgAccess: {}",
                                HelperUtil.sanitize(selectedOrgId), requestType, parentOrgId, denyMasterAccess, ignoreDenyMasterAccess);

                    }
                    else{
                        String msg = MessageFormatter.arrayFormat("Selected org id: {} access not allowed for " +
                                        "requestType : {} parentOrgId: {}, denyMasterAccess:{}, ignoreDenyMasterAccess:{}",
                                new Object[]{ HelperUtil.sanitize(selectedOrgId),  requestType,
                                        parentOrgId, denyMasterAccess, ignoreDenyMasterAccess}
                        ).getMessage();
                        LOG.debug(msg);
                        throw new OrgAccessDeniedException(msg);
                    }
				}
				break;
			}

			// Any request type not named above is denied.
			default: {
				String msg = MessageFormatter.arrayFormat("Selected org id: {} access not allowed for requestType : {}. Unhandled request type.",
						new Object[]{ HelperUtil.sanitize(selectedOrgId),  requestType }
				).getMessage();
				LOG.debug(msg);
				throw new OrgAccessDeniedException(msg);
			}
		}
	}


}
