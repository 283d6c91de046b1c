/*
 * Checked exception that carries a message, a wrapped cause, or an arbitrary error object that
 * callers read back through getOperationError.
 */
package com.valmeto.cloud.api.adapter.metadata;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 3936185060468795949L;

	private Object operationError;

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}

	/**
	 * Only this constructor sets operationError, and it leaves the message and cause null.
	 */
	public ValidationException(Object operationError) {
		this.operationError = operationError;
	}

	public ValidationException(Exception ex) {
		super(ex);
	}

	public Object getOperationError() {
		return operationError;
	}

}
