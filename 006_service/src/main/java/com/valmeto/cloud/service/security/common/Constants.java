package com.valmeto.cloud.service.security.common;

/**
 * Fixed ids shared across services. Each *_NAME constant is only the display name for the id above
 * it.
 */
public interface Constants {

    /* User Ids are 22 char  base64 encoded guids  */
    public static final String SITE_ADMIN_USER_ID = "iJJ0YG7UQEVhMnoNjOSSSQ";
    public static final String SITE_ADMIN_USER_NAME = "admin";

    /**
     * SelectedOrgUtils lets users of this org select any org without a parent or license check.
     */
    public static final String SYSTEM_ORG_ID = "52ZSTB0IDK6dXxaEQLUaQu";
    public static final String SYSTEM_ORG_NAME = "System Org";

    /**
     * All org's will be created with this userid being the original creator.
     */
    public static final String BUILT_USER_ID = "1mQmY5GGGD5i7PqaprExKT";
    public static final String BUILT_USER_NAME = "System built-in user";


}
