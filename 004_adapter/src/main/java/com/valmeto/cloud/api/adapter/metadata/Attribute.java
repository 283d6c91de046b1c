package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNull;

/**
 * Base of the connection, record and field attributes: the name and id of an attribute.
 */
public class Attribute {
	@NotNull
	@NotEmpty
	private String name;

	private int id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
