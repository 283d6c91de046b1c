package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNull;

/**
 * Class representation of element <i>RecordInfo</i>.
 */
public class RecordInfo {

	/**
	 * These fields are package-private, so classes in this package can read and change them
	 * without the setters.
	 */
	String catalogName;

	/**
	 * Only recordName is annotated as required. setRecordName itself accepts null or empty values.
	 */
	@NotNull
	@NotEmpty
	String recordName;
	
	String label;

	/**
	 * Free text: no set of record types is checked in this class.
	 */
	String recordType;
	
	String instanceName;

	/**
	 * Returns the user friendly name (public name) of the record/object being referred to.
	 * @return The label (public name) of the record/object being referred to.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the user friendly name (public name) of the record/object being referred to.
	 * @param label The label (public name) of the record/object being referred to.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getRecordName() {
		return recordName;
	}

	/**
	 * Set the name of the record/object of the particular connection instance.
	 * @param recordName The name of the record/object of the particular connection instance.
	 */
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	
	public void setRecordType(String recordType){
		this.recordType = recordType;
	}
	
	public String getRecordType(){
		return recordType;
	}
	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
}
