package com.valmeto.cloud.service.security.org;

import java.util.List;

/**
 * Body of the effective-licenses call. active may be null, and isLicActive treats that as no
 * license.
 */
public class EffectiveLicenses {
	
	private List<LicenseInfo> active;

	
	/**
	 * @return the active
	 */
	public List<LicenseInfo> getActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(List<LicenseInfo> active) {
		this.active = active;
	}

	
}
