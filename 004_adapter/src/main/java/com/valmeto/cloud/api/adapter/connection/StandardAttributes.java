package com.valmeto.cloud.api.adapter.connection;

/**
 * Static Class having predefined connection attributes like connection attributes, User Name, Password, Connection URL 
 * etc. 
 */
public class StandardAttributes {

	/**
	 * The user name Connection attribute
	 */
	public static final ConnectionAttribute username = 
		new ConnectionAttribute("Username", 
				ConnectionAttributeType.ALPHABET_TYPE|ConnectionAttributeType.NUMERIC_TYPE, null, null, true);
	
	/**
	 * The password Connection attribute
	 */
	public static final ConnectionAttribute password = 
		new ConnectionAttribute("Password", ConnectionAttributeType.PASSWORD, null, null, true);
	
	/**
	 * The connection string Connection attribute
	 */
	public static final ConnectionAttribute connectionUrl  = 
		new ConnectionAttribute("Connection URL", 
				ConnectionAttributeType. ALPHABET_TYPE|ConnectionAttributeType.NUMERIC_TYPE|
				ConnectionAttributeType.SYMBOLS_TYPE, null, null, true);
	
}
