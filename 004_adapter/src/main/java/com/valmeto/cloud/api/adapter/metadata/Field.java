package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NoSpecialChar;
import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNegative;
import com.valmeto.cloud.api.adapter.annotation.NotNull;
import com.valmeto.cloud.api.adapter.typesystem.DataType;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.util.List;

/**
 * Represents information about the column
 */
public class Field {
	/**
	 * The name of the column
	 */
	@NotNull 
	@NotEmpty 
	@NoSpecialChar (ignoreSpace = false)
	private String displayName;

	/**
	 * A unique identifier for the field within the record.
	 */
	private String uniqueName;

	/**
	 * Any name that can be shown for this field
	 */
	private String label;

	/**
	 * The column description
	 */
	private String description;

	/**
	 * The record to which this field belongs
	 */
	@NotNull 
	private RecordInfo containingRecord;

	/**
	 * The IS supported data type of that field <br/>
	 * Note: The data type is one of the values from the IS type system.
	 */
	@NotNull 
	private DataType datatype;

	/**
	 * The Java data type of the field. <br/>
	 * Note: The data type is one of the values from the JavaDataType enum.
	 */
	@NotNull 
	private JavaDataType javaDatatype;

	/**
	 * The default value of the field.
	 */
	private String defaultValue;
	
	/**
	 * The field length, precision and scale.
	 */
	@NotNegative
	private int precision;
	
	/**
	 * The scale of the digits for the field.
	 */
	@NotNegative
	private int scale;
	
	/**
	 * Whether the field is null or not null.
	 */
	private boolean isMandatory;
	
	/**
	 * Whether the field is a key field.
	 */
	private boolean isKey;
	
	/**
	 * Whether the field is a filterable field.
	 */
	private boolean isFilterable = true;
	
	/**
	 * All the custom attributes defined for the field.
	 */
	private List<FieldAttribute> customAttributes;
	
	/**
	 * Whether field is read only.
	 */
	private boolean isReadOnly = false;
	
	/**
	 * The list of values for plug in field.
	 */
	private List<String> fieldValueList;
	
	/**
	 * Whether field is unique.
	 */
	private boolean isUnique = false;
	
	/** @return The data type of the field as known by the IS Server */
	public DataType getDatatype() {
		// Can be null until setDatatype is called; @NotNull states the rule but nothing here
		// enforces it.
		return datatype;
	}
	
	/**
	 * @return The default value of the field.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/** @return The user given description for the field */
	public String getDescription() {
		return description;
	}

	/** @return The name of the field*/
	public String getDisplayName() {
		return displayName;
	}
	
	
	/** @return The precision of the field. */
	public int getPrecision() {
		return precision;
	}

	/** @return The scale of the field. */
	public int getScale() {
		return scale;
	}
	
	/** @return The list of field level attributes corresponding to {@link PluginBeanDefinition} 
	 * for this particular record. 
	 */
	public List<FieldAttribute> getCustomAttributes() {
		// Returns the stored list itself, so changes by the caller show up in this field.
		return customAttributes;
	}
	
	/**
	 * @return True if the field is the primary key, false otherwise.
	 */
	public boolean isKey() {
		return isKey;
	}
	
	/**
	 * @return True if the field is mandatory, meaning the field can not be null or false/
	 */
	public boolean isMandatory() {
		return isMandatory;
	}

	
	/**
	 * @param The IS type system type for the field.
	 */
	public void setDatatype(DataType datatype) {
		this.datatype = datatype;
	}
	
	/**
	 * Sets the unique id for the field.
	 * @param uniqueName
	 */
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	
	/** Gets the unique id for the field
	 * @return
	 */
	public String getUniqueName() {
		return uniqueName;
	}
	
	/** Sets the default value of the field.
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	} 
	
	/**  
	 * @param The user visible description of the field.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/** Set the field as key field if true, else not.
	 * @param key
	 */
	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}
	
	/** Sets the mandatory condition of the field.
	 * @param isMandatory
	 */
	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}
	
	/** Sets the name of the field.
	 * @param name
	 */
	public void setDisplayName(String name) {
		this.displayName = name;
	}
	
	
	/** Sets the precision of the field.
	 * @param precision
	 */
	public void setPrecision(int precision) {
		// Stores any int; @NotNegative is not checked here.
		this.precision = precision;
	}
	
	/** Sets the scale of the field.
	 * @param scale
	 */
	public void setScale(int scale) {
		// Stores any int; @NotNegative is not checked here.
		this.scale = scale;
	}
	
	/**Set all the custom attributes defined for the plugin. 
	 * @param customAttributes
	 */
	public void setCustomAttributes(List<FieldAttribute> customAttributes) {
		this.customAttributes = customAttributes;
	}

	/**
	 * Sets any filtering condition for the field
	 * @param isFilterable
	 */
	public void setFilterable(boolean isFilterable) {
		// Has no effect for JAVA_BYTES and JAVA_PRIMITIVE_BYTEARRAY, which isFilterable() always
		// reports as false.
		this.isFilterable = isFilterable;
	}

	/**
	 * Gets whether the field can have any filter condition or not.
	 * It depends on the Java data type of the field.
	 * For bytes and byte array, it returns false.
	 * @return
	 */
	public boolean isFilterable() {
		// javaDatatype must be set first, because switching on a null enum throws
		// NullPointerException.
		switch (javaDatatype) {
		// Byte content is never filterable, whatever setFilterable was given.
		case JAVA_BYTES:
		case JAVA_PRIMITIVE_BYTEARRAY:
			return false;
			
		}
		// Every other type uses the stored flag, which is true by default.
		return isFilterable;
	}

	/** @param containingRecord: The record to which this field belongs. */
	public void setContainingRecord(RecordInfo containingRecord) {
		// Only this side of the link is set; the record is not told about the field.
		this.containingRecord = containingRecord;
	}
	
	/**
	 * @return The record to which this field belongs.
	 */
	public RecordInfo getContainingRecord() {
		return containingRecord;
	}
	
	/** Sets the Java data type of the field.
	 * @param javaDatatype The data type should be one of the values from the JavaDataType enum class. <br/>
	 * This data type is used by IS IQ while writing to the target to set the value of the field.
	 */
	public void setJavaDatatype(JavaDataType javaDatatype) {
		// isFilterable() depends on this value, so set it before filters are built.
		this.javaDatatype = javaDatatype;
	}
	
	/**
	 * Gets the Java data type of the field.
	 * @return
	 */
	public JavaDataType getJavaDatatype() {
		return javaDatatype;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Builds a new snapshot on each call and copies only displayName, label and uniqueName. Later
	 * changes to this Field do not reach the returned object.
	 */
	public FieldInfo getFieldInfo() {
		FieldInfo fieldInfo = new FieldInfo();
		fieldInfo.setDisplayName(displayName);
		fieldInfo.setLabel(label);
		fieldInfo.setUniqueName(uniqueName);
		return fieldInfo;
		
	}
	
	/**
	 * False unless setReadOnly(true) was called.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	/**
	 * Returns the stored list as given; it may be null.
	 */
	public List<String> getFieldValueList() {
		return fieldValueList;
	}

	public void setFieldValueList(List<String> fieldValueList) {
		this.fieldValueList = fieldValueList;
	}

	/**
	 * False unless setUnique(true) was called.
	 */
	public boolean isUnique() {
		return isUnique;
	}
	
	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}
}
