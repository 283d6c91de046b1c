package com.valmeto.cloud.api.adapter.metadata;

/**
 * A data transformation pattern allowed for a plug-in, see {@link IRegistrationInfo#getTransformationOperations()}.
 */
public class TransformationInfo {
	private String name;

	public TransformationInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
