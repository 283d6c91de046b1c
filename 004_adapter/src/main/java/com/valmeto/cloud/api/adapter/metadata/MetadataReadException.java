package com.valmeto.cloud.api.adapter.metadata;

/**
 * This exception can be thrown to indicate that there was an error in fetching the metadata in plug-ins implementation.
 * This exception is not used when inputting the connection attributes. See connection specific exception classes 
 * for connection attributes validation. 
 * When you throw this exception, the method can either pass an error message or the application specific error object. 
 */
public class MetadataReadException extends Exception {
	/**
	 * Unique Serial Version ID number.
	 */
	private static final long serialVersionUID = 6178305156885331019L;

	/**
	 * The application specific error object. Can be used to pass application specific object to the callee.
	 */
	private Object operationError;
	
	/**
	 * Default constructor.
	 */
	public MetadataReadException() {
		
	}

	/**
	 * Constructor with the error message
	 * @param message 	the error message
	 */
	public MetadataReadException(String message) {
		// Sets only the message; the cause and operationError stay null.
		super(message);
	}
	
	
	/**
	 * Chosen only when the argument's static type is neither String nor Exception. The message and
	 * cause stay null.
	 */
	public MetadataReadException(Object operationError) {
		this.operationError = operationError;
	}

	/**
	 * Constructor with the cause of the exception.
	 * @param cause The exception object that is the cause of this exception.
	 */
	public MetadataReadException(Exception cause) {
		// Throwable takes the message from cause.toString().
		super(cause);
	}
	
	/** 
	 * @return The application defined error object.
	 */
	public Object getOperationError() {
		// Non-null only when the Object constructor was used.
		return operationError;
	}
	
}
