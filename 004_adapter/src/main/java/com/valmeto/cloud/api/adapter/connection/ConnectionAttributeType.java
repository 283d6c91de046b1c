package com.valmeto.cloud.api.adapter.connection;

/**
 * List of known attribute types
 * An attribute type is generally associated with an {@link Attribute} used to indicate the type of the attribute.
 * This type is usually associated with a {@link ConnectionAttribute}, {@link FieldAttribute}, {@link RecordAttribute} 
 * to tell the type of the attribute. This type is useful to identify and validate the attribute value when tested 
 * because it indicates to which category of values this attribute value belongs. Typically plug-in connection UI will 
 * use this information to decide what field should be used to prompt user for attribute value input. 
 */
public class ConnectionAttributeType {	
	/**
	 * Indicates the value of the attribute is a numeric type. e.g: password  
	 */
	public final static int NUMERIC_TYPE = 1;
	/**
	 * Indicates the value of the attribute is alphabet. e.g: password 
	 */
	public final static int ALPHABET_TYPE = 2;
	/**
	 * Indicates the value of the attribute is set of symbols. e.g. password 
	 */
	public final static int SYMBOLS_TYPE = 4;
	/**
	 * Indicates the value of the attribute is of list type. e.g. listValues of a connection attribute can have a list. 
	 */
	public final static int LIST_TYPE = 8;
	/**
	 * Indicates the value of the attribute is either true or false.
	 */
	public final static int BOOLEAN = 16;
	
	/**
	 * Distinct powers of two let types be OR-combined, e.g. ALPHABET_TYPE|NUMERIC_TYPE is 3.
	 * LIST_TYPE and BOOLEAN are asserted to stand alone in ConnectionAttribute. The next free flag
	 * after PASSWORD would be 64.
	 */
	public final static int PASSWORD = 32;
}
