package com.valmeto.cloud.api.adapter.connection;

import com.valmeto.cloud.api.adapter.plugin.InvalidArgumentException;

import java.util.Map;

/**
 * Contract for a plug-in connection. setConnectionAttributes is expected before validate() and
 * connect(). connect() reports failure by throwing, and separates missing settings
 * (InsufficientConnectInfoException) from technical failure (ConnectionFailedException).
 * disconnect() declares no checked exception, so any failure must show in its return value.
 */
public interface IConnection {
	/**
	 * Set the connection attributes
	 * @param The map containing the connection attributes
	 * It may require the connection attributes before calling the <code>validate()</code> and <code>connect()</code> 
	 * methods
	 */
	void setConnectionAttributes(Map<String, String> connectionAttributes);
	
	/**
	 * Connecting for plug-in component utility
	 *  
	 * This method tries to connect to the source or target component based on connection attributes set for that 
	 * connection.
	 * 
	 * @return <code>true</code> if connection succeeds else throws exception mentioning cause of the failure in 
	 * connection
	 * @throws InsufficientConnectInfoException 
	 * @throws ConnectionFailedException 
	 */
	boolean connect() throws InsufficientConnectInfoException, ConnectionFailedException;
	
	/**
	 * Disconnecting the connection for end user cancelled operation
	 * 
	 * This method stops the validation of source or target components through <code>validate()</code> method
	 * 
	 * @return <code>true</code> if component is of connect-able type and disconnects successfully else throws exception
	 * mentioning cause disconnection failure
	 */
	boolean disconnect();
	
	/**
	 * Validation for plug-in component utility
	 * 
	 * This method tries to validate connection attributes of the source or target component for the connection with 
	 * those connection attributes
	 * 
	 * @return <code>true</code> if validation succeeds else throws exception mentioning cause of invalid connection
	 * attributes and failure in validation
	 * @throws InvalidArgumentException
	 */
	boolean validate() throws InvalidArgumentException;
}
