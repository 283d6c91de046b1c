/*
 * Carries a selected org's parent id and whether the parent is denied master access. The flag is a
 * primitive, so when it is never set it stays false, which does not block the parent.
 */
package com.valmeto.cloud.service.security.org;

public class ParentOrgInfo {
    private String id;
    private boolean denyMasterAccess;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getDenyMasterAccess() {
        return denyMasterAccess;
    }

    public void setDenyMasterAccess(boolean denyMasterAccess) {
        this.denyMasterAccess = denyMasterAccess;
    }
}
