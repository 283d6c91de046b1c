package com.valmeto.cloud.api.adapter.typesystem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * The Java types in which field values are exchanged with a plug-in.
 */
public enum JavaDataType {
	JAVA_STRING(String.class),
	JAVA_INTEGER(Integer.class),
	JAVA_SHORT(Short.class),
	JAVA_LONG(Long.class),
	JAVA_FLOAT(Float.class),
	JAVA_DOUBLE(Double.class),
	JAVA_BIGDECIMAL(BigDecimal.class),
	JAVA_BIGINTEGER(BigInteger.class),
	JAVA_BOOLEAN(Boolean.class),
	JAVA_TIMESTAMP(Timestamp.class),
	/**
	 * JAVA_BYTES holds boxed Byte[], whose getName() is "[Ljava.lang.Byte;". The primitive byte[]
	 * gives "[B", so the two constants never share a class name.
	 */
	JAVA_BYTES(Byte[].class),
	JAVA_PRIMITIVE_BYTEARRAY(byte[].class);

	private final Class<?> javaClass;

	private JavaDataType(Class<?> javaClass) {
		this.javaClass = javaClass;
	}

	/**
	 * @return the class name that getClass().getName() gives for a value of this type
	 */
	public String getFullClassName() {
		return javaClass.getName();
	}
}
