/*
 * Represents a fixed user that carries only an id, a name and an org id, with every other
 * IUserInfo value returning null, false or 0. It reports itself as a proxy and rejects JSON
 * conversion. It logs through the same access-log template as UserInfoImpl, with the session shown
 * as NA.
 */
package com.valmeto.cloud.service.security.user.impl;

import com.valmeto.cloud.service.security.user.IUserInfo;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * The Static UserInfo Implementation
 * 
 * 
 */
public class UserInfoStaticImpl implements IUserInfo {

    private static final long serialVersionUID = 4878286423140367331L;

    private String id;
    private String name;
    private String orgId;

    /**
     * The object is filled afterwards through the three setters; until then id, name and orgId are
     * null.
     */
    public UserInfoStaticImpl() {
    }

    @Override
    public String getSessionId() {
        // No session is kept, so the session id and its expiry time are always null.
        return null;
    }

    @Override
    public Date getSessionExpireTime() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

    }

    @Override
    public String getCurrentOrgId() {
        return null;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String org) {
        this.orgId = org;
    }

    @Override
    public Map<String, String> getGroups() {
        // Callers get null rather than empty maps and need to check for null before iterating.
        return null;
    }

    @Override
    public Map<String, String> getEffectiveRoles() {
        return null;
    }

    @Override
    public String getImpersonatedBy() {
        return null;
    }

    @Override
    public String toJsonString() {
        // Thrown on every call, so code that serializes an IUserInfo has to keep static users away
        // from this method, for instance by checking isProxy first.
        throw new UnsupportedOperationException(
                "Proxy userinfo object is not supported for json conversion.");
    }

    @Override
    public boolean isProxy() {
        return true;
    }

    @Override
	public String getStatus() {
		return null;
	}

	/*
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MessageFormat.format(UserInfoImpl.ACCESS_LOG_TEMPLATE, getName(), getId(), getOrgId(), "NA");
    }

    @Override
    public String getCurrentOrgName() {
        return null;
    }

    @Override
    public String getOrgName() {
        return null;
    }

    @Override
    public Set<String> getEffectivePrivileges() {
        return null;
    }

    @Override
    public boolean hasPrivilege(String privilegeName) {
        // Always false, so this user passes no privilege check.
        return false;
    }

	@Override
	public String getParentOrgId() {
		return null;
	}

	@Override
	public String getTimeZoneId() {
		return null;
	}

	@Override
	public int getAuthenticator() {
		// Matches the 0 an unset authenticator has in UserInfoImpl.
		return 0;
	}

	@Override
	public String getEffectivePrivilegesLW() {
		return null;
	}

    @Override
    public String getToken() {
	    return null;
    }
}
