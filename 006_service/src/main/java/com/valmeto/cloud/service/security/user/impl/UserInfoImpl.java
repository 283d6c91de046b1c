/*
 * Holds one authenticated user's identity, organisation, session, role, privilege and token data
 * as a mutable bean filled through its setters. The same state can be written to and rebuilt from
 * JSON with Gson, using GsonISODateTypeAdapter for Date fields. toString renders the user in the
 * access-log form it shares with UserInfoStaticImpl. The getters hand back the stored collections
 * themselves; only the session expiry time is returned as a copy.
 */
package com.valmeto.cloud.service.security.user.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.cloud.service.security.util.GsonISODateTypeAdapter;
import com.valmeto.cloud.service.security.util.HashUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UserInfo Implementation
 * 
 * 
 */
public class UserInfoImpl implements IUserInfo {

    /**
     * Gson skips static fields, so neither this value, the logger nor the template appears in the
     * JSON form.
     */
    private static final long serialVersionUID = 6078310513185681918L;

    private static final Logger logger = LoggerFactory.getLogger(UserInfoImpl.class);

    /**
     * Placeholders {0} to {3} receive name, id, org id and the session marker; it is protected so
     * UserInfoStaticImpl logs in the same format.
     */
    protected static final String ACCESS_LOG_TEMPLATE = "[un={0}] [uid={1}] [org={2}] [sid={3}]";

    private String sessionId;
    private Date sessionExpireTime;

    private String id;
    private String name;
    /**
     * currentOrgId and currentOrgName are the deprecated counterparts of orgId and orgName; each
     * is set separately and nothing here keeps the two pairs in step.
     */
    private String currentOrgId;
    private String currentOrgName;
    private String parentOrgId;
    private String orgId;
    private String orgName;

    private Map<String, String> groups;
    private Map<String, String> effectiveRoles;

    private String impersonatedBy;
    private Set<String> effectivePrivileges;
	private String status;
	
	private String timeZoneId;
	
	private String effectivePrivilegesLW;
	
	/**
	 * A plain int, so it reads 0 until set, including after reading JSON that lacks it.
	 */
	private int authenticator;
	
	/**
	 * Written out by toJsonString, since Gson serializes every non-static, non-transient field.
	 */
	private String token;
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

    /**
     * Update the user name
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;

    }

    @Override
    public String getCurrentOrgId() {
        return currentOrgId;
    }

    public void setCurrentOrgId(String currentOrgId) {
        this.currentOrgId = currentOrgId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }


    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public Date getSessionExpireTime() {
        // A new Date is returned so a caller that changes the result does not move this object's
        // expiry; a missing expiry stays null.
        if (sessionExpireTime == null) {
            return null;
        }
        return new Date(sessionExpireTime.getTime());
    }

    public void setSessionExpireTime(Date expireTime) {
        this.sessionExpireTime = expireTime;
    }

    @Override
    public Map<String, String> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, String> groups) {
        this.groups = groups;
    }

    @Override
    public Map<String, String> getEffectiveRoles() {
        return effectiveRoles;
    }

    public void setEffectiveRoles(Map<String, String> roles) {
        this.effectiveRoles = roles;
    }

    public void setImpersonatedBy(String impersonatedBy) {
        this.impersonatedBy = impersonatedBy;
    }

    @Override
    public String getImpersonatedBy() {
        // The guard avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled())
            logger.debug("Impersonated by:"+impersonatedBy);

        return impersonatedBy;
    }

    @Override
    public String toJsonString() {
        // A new Gson is built on each call; all non-static fields, sessionId and token among them,
        // are written, and null fields are left out by Gson's default.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonISODateTypeAdapter())
                .create();
        return gson.toJson(this);
    }

    public static IUserInfo fromJsonString(String userInfoStr) {
        // Gson sets the fields directly without calling the setters; fields missing from the input
        // keep their defaults of null or 0.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonISODateTypeAdapter())
                .create();
        return gson.fromJson(userInfoStr, UserInfoImpl.class);
    }

    /**
     * @Deprecated
     * @return if the user is proxy user and session is impersonated
     */
    @Override
    @JsonIgnore
    public boolean isProxy() {
        // Always false for this type; @JsonIgnore affects only Jackson, while toJsonString uses
        // Gson, which reads fields and never calls this getter.
        return false;
    }

    @Override
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/*
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // With no session, a user with name ann, id u1 and org o1 gives [un=ann] [uid=u1] [org=o1]
        // [sid=NA]; otherwise the sid slot holds HashUtils.getHash of the session id instead of
        // the raw value. The org slot uses orgId, not currentOrgId.
        if (sessionId == null) {
            return MessageFormat.format(ACCESS_LOG_TEMPLATE, getName(), getId(), getOrgId(), "NA");
        }
        return MessageFormat.format(ACCESS_LOG_TEMPLATE, getName(), getId(), getOrgId(),
                HashUtils.getHash(sessionId));
    }

    @Override
    public String getCurrentOrgName() {
        return this.currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    @Override
    public String getOrgName() {
        return this.orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public Set<String> getEffectivePrivileges() {
        return effectivePrivileges;
    }

    public void setEffectivePrivileges(Set<String> effectivePrivileges) {
        this.effectivePrivileges = effectivePrivileges;
    }

    @Override
    public boolean hasPrivilege(String privilegeName) {
        // A null set is treated as having no privileges, so the check returns false instead of
        // throwing.
        if (effectivePrivileges == null) {
            return false;
        }
        return effectivePrivileges.contains(privilegeName);
    }

	@Override
	public String getParentOrgId() {
		return this.parentOrgId;
	}

	public void setParentOrgId(String parentOrgId) {
		this.parentOrgId = parentOrgId;
	}

	@Override
	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timezoneId) {
		this.timeZoneId = timezoneId;
	}

	@Override
	public int getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(int authenticator) {
		this.authenticator = authenticator;
	}

	@Override
	public String getEffectivePrivilegesLW() {
		return effectivePrivilegesLW;
	}

	public void setEffectivePrivilegesLW(String effectivePrivilegesLW) {
		this.effectivePrivilegesLW = effectivePrivilegesLW;
	}

    public void setToken(String token) {
	    this.token = token;
    }

    @Override
    public String getToken() {
	    return this.token;
    }
}
