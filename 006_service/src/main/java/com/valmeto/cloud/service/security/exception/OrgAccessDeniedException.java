/*
 * Checked exception that validateSelectedOrgIdAccess throws when the caller may not use the
 * selected org.
 */
package com.valmeto.cloud.service.security.exception;

public class OrgAccessDeniedException extends Exception{
	public OrgAccessDeniedException(){}

	public OrgAccessDeniedException(String message) {
		super(message);
	}

	public OrgAccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrgAccessDeniedException(Throwable cause) {
		super(cause);
	}

}
