package com.valmeto.cloud.api.adapter.connection;

/**
 * This exception can be thrown to indicate that a connection to the corresponding application could not be established.
 * This only implies a technical inability to connect to the application, not any incorrect values returned by the user 
 * during connection time. Indication of invalid credentials or other errors should be indicated using the <code> validate()
 * </code> method on the {@link IConnection} interface. 
 */
public class ConnectionFailedException extends Exception {
	/**
	 * Unique Serial Version UID number
	 */
	private static final long serialVersionUID = -7305586620880264488L;

	/**
	 * Constructor
	 * Creates an empty connection failure defect exception.
	 */
	public ConnectionFailedException() {
		
	}

	/**
	 * Constructor
	 * Creates a connection failure defect exception with an error message.
	 * @param message 	the effective error message of connection failure defect
	 */
	public ConnectionFailedException(String message) {
		// Sets only the message; getCause() stays null.
		super(message);
	}
	
	/**
	 * Constructor
	 * Creates a connection failure defect exception with the cause of new connection failure defect exception.	
	 * @param cause the <code>Throwable</code> object which is a cause of the exception
	 */
	public ConnectionFailedException(Throwable cause) {
		// With a non-null cause, Throwable sets the detail message to cause.toString(), so the
		// message and the cause always agree.
		super(cause);
	}
}
