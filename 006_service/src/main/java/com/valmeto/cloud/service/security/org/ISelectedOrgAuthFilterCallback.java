package com.valmeto.cloud.service.security.org;

import java.util.Locale;

/**
 * A callback interface that is used to customization/behavior to handle the Selected org id access
 * check.
 * 
 */
public interface ISelectedOrgAuthFilterCallback {

	/**
	 * validateSelectedOrgIdAccess calls this on the parent org with LIC_ID_ORG_HIERARCHY.
	 */
	public boolean isLicActive(String orgId, String licId, String incomingSessionId, Locale locale);

    /**
     * @deprecated use getParentOrgInfo() instead.
     */
    @Deprecated
    public String getParentOrgId(String selectedOrgId,  String incomingSessionId, Locale locale);

    /**
     * Get the parent orgId and aspects of the org. Useful to implement Enterprise org use cases.
     */
    public ParentOrgInfo getParentOrgInfo(String selectedOrgId,  String incomingSessionId, Locale locale);
}
