package com.valmeto.cloud.api.adapter.metadata;

/**
* The Capability enum captures the capabilities of a plug-in. These capabilities are used to determine what parts of the
* plug-in user interface is shown as well as the run-time optimizations used by the IS Server.
*/

public enum Capability {
	/**
	 * Capability to support read from only one source object for a source operation
	 */
	SINGLE_OBJECT_READ ("SingleObjectRead"),
	
	/** Capability to support read from multiple object for a source operation */
	MULTI_OBJECT_READ ("MultiObjectRead"),
	
	/** Capability to support predefined relationship while read from multiple objects */
	MULTI_OBJECT_READ_WITH_PREDEFINED_RELATIONSHIP ("MultiObjectWithPredefinedRelationship"),
	
	/** Capability to support user defined join while read from multiple objects */
	MULTI_OBJECT_READ_WITH_USER_DEFINED_JOIN ("MultiObjectWithUserJoin"),
	
	/** Capability to support only one target object for a target operation */
	SINGLE_OBJECT_WRITE ("SingleObjectWrite"),
	
	/** Capability to support custom source for a source operation */
	CUSTOM_SOURCE_SUPPORT("CustomSourceSupport"), 
	
	/** Capability to fetch custom source fields for a source operation */
	FETCH_CUSTOM_SOURCE_FIELDS ("FetchCustomSourceFields"),
	
	/** Capability to support validation of source for a source operation */
	VALIDATE_READ("ValidateRead"), 
	
	/** Capability to support extended write operation */
	EXTENDED_WRITE("Extended_Write"),
	
	/** Capability to support createRecord for user-defined relationships */
	SUPPORTS_CREATE_RECORD("SupportsCreateRecord"),
	
	/** Capability to support byte array objects */
	SUPPORTS_BYTEBUFFER_OBJECT("SupportsByteBufferObject");
	
	/**
	 * A capability which the plug-in supports
	 */
	private String capability;

	
	/**
	 * Constructor with capability name as argument
	 * @param capability
	 */
	Capability(String capability) {
		// The string is the external name and is not derived from the constant name. Renaming a
		// constant leaves it unchanged. The strings follow no single pattern, e.g.
		// "Extended_Write" next to "SupportsCreateRecord", so keep each exactly as written.
		this.capability = capability;
	}
	
	/**
	 * Returns the capability that the plug-in currently holds
	 * @return
	 */
	public String getCapability(){
		// Returns the external string, which differs from name(); e.g. SINGLE_OBJECT_READ gives
		// "SingleObjectRead".
		return capability;
	}

}
