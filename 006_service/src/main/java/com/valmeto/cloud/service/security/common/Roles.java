/*
 * Role ids paired with display names, one id constant and one name constant per role.
 */
package com.valmeto.cloud.service.security.common;

/**
 * a.k.a Resource roles
 *
 */
public class Roles {
    public static final String SITE_ADMIN_ROLE = "0yeVhHYWhIQbslGYhVWHGz";
    public static final String SITE_ADMIN_ROLE_NAME = "Site operator";

    public static final String SUPPORT_ENGINEER_ROLE = "7rO9YWYQxNJdEN18kxhNy9";
    public static final String SUPPORT_ENGINEER_ROLE_NAME = "Support Engineer";

    public static final String ORG_ADMIN_ROLE = "9gedBDoYQoQibNMohf5KCh";
    public static final String ORG_ADMIN_ROLE_NAME = "Admin";

    /**
     * Only this pair is deprecated; the other three role pairs are not.
     */
    @Deprecated
    public static final String SYSTEM_USER_ROLE = "l0OGxF4R0whlbe1FB8K1y7";
    @Deprecated
    public static final String SYSTEM_USER_ROLE_NAME = "System user";

}
