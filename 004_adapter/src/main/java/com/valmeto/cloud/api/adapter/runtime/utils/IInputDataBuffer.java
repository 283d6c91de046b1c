package com.valmeto.cloud.api.adapter.runtime.utils;

/**
 * The rows handed to a writer, one row of field values at a time.
 */
public interface IInputDataBuffer {

	/**
	 * Moves to the next row and returns its values, in the order of the writer's field list.
	 * @return the values of the next row
	 * @throws Exception when the row cannot be read
	 */
	public Object[] getData() throws Exception;

	/**
	 * @return the number of rows in the buffer
	 */
	public int getRowCount();

	/**
	 * @return true if getData() has rows left to return
	 */
	public boolean hasMoreRows();
}
