package com.valmeto.cloud.service.security.user;

import com.valmeto.cloud.service.security.IIdentityInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * The User Info
 * 
 * 
 */

public interface IUserInfo extends IIdentityInfo, Serializable {

	/**
	 * Deprecated in the future use the {@link getOrgId}
	 * 
	 * @return id of the current org
	 */
	@Deprecated
	public String getCurrentOrgId();
	
	/**
	 * Deprecated in the future use the {@link getOrgName}
	 * 
	 * @return name of the current org
	 */
	@Deprecated
	public String getCurrentOrgName();


	public Map<String, String> getEffectiveRoles();

	/**
	 * Deprecated
	 * 
	 * @return if the user is proxy user and session is impersonated
	 */
	@Deprecated
	public boolean isProxy();

	/**
	 * Not every implementation supports this; the static one throws UnsupportedOperationException.
	 */
	public String toJsonString();

	/**
	 * Null when the holder has no token.
	 */
	String getToken();
}
