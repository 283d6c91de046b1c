/*
 * Mutable bean holding only a license id, null until set.
 */
package com.valmeto.cloud.service.security.org;

public class LicenseInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
