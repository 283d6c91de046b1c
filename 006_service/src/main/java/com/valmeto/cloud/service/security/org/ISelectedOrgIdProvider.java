package com.valmeto.cloud.service.security.org;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for specifying callback mechansim with which the SelectedOrgFilter can decide the selectedOrgId.
 * 
 * 
 */
public interface ISelectedOrgIdProvider {
	
	/**
	 * Returns the selectedOrgId.
	 * 
	 * @param request
	 * @return - Returns the selectedOrgId. Null if not found.
	 */
	public String extractSelectedOrgId(HttpServletRequest request);
}
