/*
 * Declares a service identity type that adds no members to IIdentityInfo.
 */
package com.valmeto.cloud.service.security.service;

import com.valmeto.cloud.service.security.IIdentityInfo;

public interface IServiceInfo extends IIdentityInfo {
}
