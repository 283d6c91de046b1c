/*
 * Immutable description of one native type, fixed by the constructor. With no equals or hashCode,
 * instances compare by identity, so map lookups need the very same instance.
 */
package com.valmeto.cloud.api.adapter.typesystem;

/**
 * A native data type of a plug-in's type system.
 */
public class DataType {
	private String name;

	private int id;

	private int defaultPrecision;

	private int defaultScale;

	/**
	 * True when the type carries a scale; among CsvPlugin's types only Decimal sets it.
	 */
	private boolean hasScale;

	public DataType(String name, int id, int defaultPrecision, int defaultScale, boolean hasScale) {
		this.name = name;
		this.id = id;
		this.defaultPrecision = defaultPrecision;
		this.defaultScale = defaultScale;
		this.hasScale = hasScale;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getDefaultPrecision() {
		return defaultPrecision;
	}

	public int getDefaultScale() {
		return defaultScale;
	}

	public boolean isHasScale() {
		return hasScale;
	}

	@Override
	public String toString() {
		return name;
	}
}
