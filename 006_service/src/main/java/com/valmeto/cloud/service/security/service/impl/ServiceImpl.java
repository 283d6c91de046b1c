/*
 * Represents a service identity read from JSON: fromJsonString has Gson fill id, name, orgId,
 * effectivePrivileges, timeZoneId and effectivePrivilegesLW by field name, with a
 * GsonISODateTypeAdapter registered for Date values. The remaining identity accessors return fixed
 * values instead of stored state: no session id or expiry, an Active status, one constant parent
 * org, System Org as the org name, no groups, no impersonator and authenticator 0. Setters exist
 * only for the fields Gson or callers may need to change.
 */
package com.valmeto.cloud.service.security.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeto.cloud.service.security.service.IServiceInfo;
import com.valmeto.cloud.service.security.util.GsonISODateTypeAdapter;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class ServiceImpl implements IServiceInfo {
    private String id;
    private String name;
    private String orgId;
    /**
     * Filled from the JSON array of the same name; stays null when the key is absent.
     */
    private Set<String> effectivePrivileges;
    private String timeZoneId;
    private String effectivePrivilegesLW;

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public Date getSessionExpireTime() {
        return null;
    }

    @Override
    public String getStatus() {
        return "Active";
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        // Needs effectivePrivileges to be set first; the check is exact set membership, so a name
        // matches only with identical case and spelling.
        return effectivePrivileges.contains(privilegeName);
    }

    @Override
    public String getParentOrgId() {
        // Constant rather than read from JSON, so every instance reports the same parent org
        // whatever its orgId.
        return "52ZSTB0IDK6dXxaEQLUaQu";
    }

    @Override
    public String getOrgName() {
        return "System Org";
    }

    @Override
    public Map<String, String> getGroups() {
        return null;
    }

    @Override
    public String getImpersonatedBy() {
        return null;
    }

    @Override
    public String getTimeZoneId() {
        return timeZoneId;
    }
    
    @Override
    public int getAuthenticator() {
        return 0;
    }
    
    @Override
    public String getEffectivePrivilegesLW() {
        return effectivePrivilegesLW;
    }
    
    public void setEffectivePrivilegesLW(String effectivePrivilegesLW) {
        this.effectivePrivilegesLW = effectivePrivilegesLW;
    }

    /**
     * Gson sets fields reflectively, so JSON keys must match the field names above, unknown keys
     * are ignored and missing ones leave fields null; null or empty input yields null rather than
     * an object.
     */
    public static IServiceInfo fromJsonString(String svcInfoStr) {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Date.class, new GsonISODateTypeAdapter()).
                create();

        return gson.fromJson(svcInfoStr, ServiceImpl.class);
    }

}
