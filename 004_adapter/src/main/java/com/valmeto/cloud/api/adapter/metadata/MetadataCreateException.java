package com.valmeto.cloud.api.adapter.metadata;

/**
 * This exception can be thrown to indicate that there was an error in creating a record.
 */
public class MetadataCreateException extends Exception {
	/**
	 * Confirm package compatibility.
	 */
	private static final long serialVersionUID = 4795648356515064585L;

	/**
	 * Constructor.
	 */
	public MetadataCreateException() {
		
	}

	/**
	 * Constructor
	 * @param message Error message
	 */
	public MetadataCreateException(String message) {
		// Sets only the message; the cause stays null.
		super(message);
	}
	
	
	/**
	 * Wraps the cause; Throwable takes the message from cause.toString().
	 */
	public MetadataCreateException(Exception cause) {
		super(cause);
	}
}
