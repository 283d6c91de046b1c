package com.valmeto.cloud.api.adapter.typesystem;

import java.util.List;
import java.util.Map;

/**
 * The type system of a plug-in: its native data types and the Java data types each maps to.
 */
public interface ITypeSystem {

	/**
	 * @return the native data types of the plug-in
	 */
	public List<DataType> getNativeDataTypes();

	/**
	 * @return for each native data type, the Java data types its values may be given in
	 */
	public Map<DataType, List<JavaDataType>> getDatatypeMapping();
}
