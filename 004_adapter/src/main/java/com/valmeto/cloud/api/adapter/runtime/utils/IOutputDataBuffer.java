package com.valmeto.cloud.api.adapter.runtime.utils;

import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;

/**
 * The buffer a reader (or an extended writer) fills, one row of field values at a time.
 */
public interface IOutputDataBuffer {

	/**
	 * Adds a row.
	 * @param data the values of the row, in the order of the field list
	 * @throws DataConversionException when a value does not match its field's Java data type
	 * @throws FatalRuntimeException when the row cannot be taken
	 */
	public void setData(Object[] data) throws DataConversionException, FatalRuntimeException;
}
