package com.valmeto.cloud.api.adapter.connection;

import com.valmeto.cloud.api.adapter.annotation.NotNegative;
import com.valmeto.cloud.api.adapter.metadata.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes one connection setting a plug-in asks for. The type is a bit mask built from
 * ConnectionAttributeType flags.
 */
public class ConnectionAttribute extends Attribute {
	private String defaultValue;
	
	@NotNegative
	private int type;
	
	private List<String> listValues;
	
	private boolean isMandatory;
	
	private String groupName;
	
	private static int MIN_MAX_LENGTH = 100;
	
	private int maxLength = MIN_MAX_LENGTH;
	
	/**
	 * Leaves type 0, listValues null and maxLength 100; the setters fill in the rest.
	 */
	public ConnectionAttribute () {	 
	 	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setListValues(List<String> listValues) {
		this.listValues = listValues;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}
	/**
	 * Constructor
	 * @param name Name of the attribute
	 * @param type The type of the attribute. Eg- {@link ConnectionAttributeType}, LIST_TYPE, PASSWORD etc.
	 * @param defaultValue The default value  for the attribute
	 * @param list The list of available options
	 * @param isMandatory Will be true if the attribute is compulsory 
	 */
	ConnectionAttribute(String name, int type, String defaultValue,
			List<String> list, boolean isMandatory) {
		// Checked only when assertions are enabled. LIST_TYPE must stand alone: 8 passes, but 9
		// (LIST_TYPE|NUMERIC_TYPE) fails.
		assert ((type == ConnectionAttributeType.LIST_TYPE) && (type^ConnectionAttributeType.LIST_TYPE)==0)
		|| ((type != ConnectionAttributeType.LIST_TYPE) && (type & ConnectionAttributeType.LIST_TYPE)==0);
		// The same rule applies to BOOLEAN: 16 passes, 18 (BOOLEAN|ALPHABET_TYPE) fails.
		assert  ((type == ConnectionAttributeType.BOOLEAN) && (type^ConnectionAttributeType.BOOLEAN)==0)
		|| ((type != ConnectionAttributeType.BOOLEAN) && (type & ConnectionAttributeType.BOOLEAN)==0);
		// For any other type the list argument is ignored and listValues stays null.
		if(type==ConnectionAttributeType.LIST_TYPE) {
			assert (list != null) && (!list.isEmpty());
			
			// deep copy of list
			this.listValues = new ArrayList<String>();
			// Copying keeps later changes to the caller's list out of this attribute.
			for(String s : list)
				this.listValues.add(new String(s));
		}
		super.setName(name);
		this.type = type;
		this.defaultValue = defaultValue;
		this.isMandatory = isMandatory;
	}
	
	/**
	 * Constructor
	 * @param name Name of the attribute
	 * @param type The type of the attribute. Eg- {@link ConnectionAttributeType}, LIST_TYPE, PASSWORD etc.
	 * @param defaultValue The default value  for the attribute
	 * @param list The list of available options
	 * @param isMandatory Will be true if the attribute is compulsory 
	 * @param id id of the attribute.
	 */
	public ConnectionAttribute(String name, int type, String defaultValue,
			List<String> list, boolean isMandatory, int id) {
		this (name, type, defaultValue, list, isMandatory);
		super.setId(id);
	}

	public int getType() {
		return type;
	}

	public List<String> getListValues() {
		// Returns a read-only view, or null for non-list types. setListValues stores its list
		// without copying.
		return listValues==null?null:Collections.unmodifiableList(listValues);
	}

	public boolean isMandatory() {
		return isMandatory;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue ;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public void setMaxLength(int maxLength) {
		// Values of 100 or less are ignored, so maxLength never falls below its starting 100.
		if(maxLength>MIN_MAX_LENGTH)
			this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
