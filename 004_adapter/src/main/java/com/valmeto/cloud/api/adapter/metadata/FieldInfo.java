package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNull;

/**
 * A class used as a lightweight object providing information on a field. This object is mainly used for getting the 
 * field level information, where the whole field object is not required.
 */
public class FieldInfo {
	/**
	 * Required name; the setter accepts null or empty without complaint.
	 */
	@NotNull
	@NotEmpty
	private String displayName;

	/**
	 * Required identifier within the record; the setter does not check it.
	 */
	@NotNull
	@NotEmpty
	private String uniqueName;
	
	/**
	 * Optional and unannotated; it may stay null.
	 */
	private String label;

	/**
	 * @return The name of the field
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName The name of the field
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @param uniqueName The unique Id of the field
	 */
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	/**
	 * @return The unique Id of the field
	 */
	public String getUniqueName() {
		return uniqueName;
	}

	/** @return The label for the field. */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label The label for the field.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
}
