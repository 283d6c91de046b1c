/*
 * Mutable pairing of a privilege name with an integer bit id; both fields stay null until set.
 */
package com.valmeto.cloud.service.security;

public class PrivilegeBitMap {
	private Integer bitId;
	private String privilegeName;
	public Integer getBitId() {
		return bitId;
	}
	public void setBitId(Integer bitId) {
		this.bitId = bitId;
	}
	public String getPrivilegeName() {
		return privilegeName;
	}
	public void setPrivilegeName(String privilegeName) {
		this.privilegeName = privilegeName;
	}
}
