/*
 * Read-only view of an authenticated session's identity, covering session id and expiry, user, org
 * and parent org, groups, privileges and time zone, exposed through getters plus a single
 * privilege check.
 */
package com.valmeto.cloud.service.security;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Identity information of an authenticated session.
 */
public interface IIdentityInfo {
	public String getSessionId();
	public Date getSessionExpireTime();
	public String getStatus();
	public String getId();
	public String getName();
	public String getOrgId();
	public String getParentOrgId();
	public String getOrgName();
	public Map<String, String> getGroups();
	public String getImpersonatedBy();
	public Set<String> getEffectivePrivileges();
	public String getEffectivePrivilegesLW();
	public boolean hasPrivilege(String privilegeName);
	public String getTimeZoneId();
	public int getAuthenticator();
}
