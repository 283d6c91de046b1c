/*
 * Holds one service identity and one user identity side by side; both fields start null and change
 * only through the setters, which accept any value, null included.
 */
package com.valmeto.cloud.service.security.service.impl;

import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;

public class ServiceAndUserInfo {
    private ServiceImpl serviceInfo;
    private UserInfoImpl userInfo;
    
    public ServiceImpl getServiceInfo() {
        return serviceInfo;
    }
    public void setServiceInfo(ServiceImpl serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
    public UserInfoImpl getUserInfo() {
        return userInfo;
    }
    public void setUserInfo(UserInfoImpl userInfo) {
        this.userInfo = userInfo;
    }
}
