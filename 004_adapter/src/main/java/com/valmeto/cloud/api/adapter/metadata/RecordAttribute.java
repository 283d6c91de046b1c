package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotNull;

import java.util.List;
import java.util.Locale;

/**
 * Class representation of element <i>RecordAttribute</i>.
 * <br/><br/>
 * <i>Elements of this class:</i>
 * 
 * Name: datatype <br/>
 * Name: defaultValue <br/>
 * Name: clientVisible <br/>
 * Name: clientEditable <br/>
 * Name: maxLength <br/>
 * Name: groupName <br/>
 * Name: listOfValues <br/>
 * Name: sessionVarsAllowed <br/>
 * Name: scope <br/>
 * Name: mandatory
 */
public class RecordAttribute extends Attribute  { 

	/**
	 * Defaults to STRING until setDatatype is called. The value is always held in upper case, so
	 * it can be compared exactly.
	 */
	private String datatype = "STRING";
	
	private String defaultValue;
	
	private boolean isClientEditable;
	
	private boolean isClientVisible;
	
	/**
	 * Held as text. Nothing here parses it or checks that it is numeric.
	 */
	private String maxLength;
	
	private String groupName;
	
	private boolean isSessionVarsAllowed;
	
	/**
	 * The setter and getter share the caller's list reference, so changes made through either side
	 * show up here.
	 */
	private List<String> listOfValues;
	
	/**
	 * The no-arg constructor leaves scope null until setScope is called, despite the annotation.
	 */
	@NotNull
	private RecordAttributeScope scope;
    
	private boolean isMandatory;

	public RecordAttribute(){}
	
	/**
	 * Returns void, unlike the fluent setters below, so it cannot be chained.
	 */
	public void setScope(RecordAttributeScope scopeName)
	{
		this.scope=scopeName; 
	}
	
	public RecordAttribute(RecordAttributeScope scopeName)
	{
		this.scope=scopeName;
	}
    

	public String getDatatype() {
		return datatype;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isClientEditable() {
		return isClientEditable;
	}

	public boolean isClientVisible() {
		return isClientVisible;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isSessionVarsAllowed() {
		return isSessionVarsAllowed;
	}

	public List<String> getListOfValues() {
		return listOfValues;
	}

	public RecordAttributeScope getScope() {
		return scope;
	}

	/**
	 * Sets the datatype of the record attribute.
	 *
	 * @param datatype The datatype of the record attribute. Valid values are
	 *                "STRING", "NUMBER" and "BOOLEAN".
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setDatatype(String datatype) {
		// This check runs only when the JVM has assertions enabled. Without them, any non-null
		// string is accepted and stored upper-cased. A null argument throws NullPointerException
		// in both cases.
		assert (datatype.equalsIgnoreCase("STRING")
				|| datatype.equalsIgnoreCase("NUMBER") || datatype
					.equalsIgnoreCase("BOOLEAN"));
		// Locale.ENGLISH keeps the casing independent of the default locale. For example, "string"
		// becomes "STRING" even under a Turkish locale, where locale casing would turn i into a
		// dotted capital I.
		this.datatype = datatype.toUpperCase(Locale.ENGLISH);
		return this;
	}

	/**
	 * Sets the default value.
	 * 
	 * @param defaultValue A String value. Default value for the attribute.
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	/**
	 * Sets whether the attribute is to be displayed in the user interface.
	 * 
	 * @param isClientVisible true or false. Set to true if the attribute is to
	 *                be displayed. Set to false if the attribute is not to be
	 *                displayed.
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setClientVisible(boolean isClientVisible) {
		this.isClientVisible = isClientVisible;
		return this;
	}

	/**
	 * Sets whether the attribute value can be edited on the User Interface.
	 * 
	 * @param isClientEditable true or false. Set to true if the attribute can
	 *                be edited.
	 * @return The <i>RecordAttribute</i> object.
	 * 
	 */
	public RecordAttribute setClientEditable(boolean isClientEditable) {
		this.isClientEditable = isClientEditable;
		return this;
	}

	/**
	 * Sets the maximum length to which the attribute value can be set.
	 * 
	 * @param maxLength The maximum length as String. Maximum length to which
	 *                the attribute value can be set.
	 * @return
	 * The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setMaxLength(String maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	/**
	 * Sets the group under which the attribute is to be organized in the User
	 * Interface.
	 * 
	 * @param groupName A String. Group under which the attribute is to be
	 *                organized in the User Interface.
	 *
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setGroupName(String groupName) {
		this.groupName = groupName;
		return this;
	}

	/**
	 * Sets a list of values that the user can set for the attribute in the User
	 * Interface.
	 *
	 * @param listOfValues A List of Strings. A list of values that the user can
	 *                set for the attribute in the User Interface
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setListOfValues(List<String> listOfValues) {
		this.listOfValues = listOfValues;
		return this;
	}

	/**
	 * Sets whether the attribute value can be set as a Session Variable.
	 * 
	 * @param isSessionVarsAllowed true or false. Set to true if the attribute
	 *                value can be set as a Session Variable.
	 * @return The <i>RecordAttribute</i> object.
	 */
	public RecordAttribute setSessionVarsAllowed(boolean isSessionVarsAllowed) {
		this.isSessionVarsAllowed = isSessionVarsAllowed;
		return this;
	}	
	
	public boolean isMandatory() {
		return isMandatory;
	}

	/**
	 * Returns void, so it cannot be chained like the other setters.
	 */
	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}
}
