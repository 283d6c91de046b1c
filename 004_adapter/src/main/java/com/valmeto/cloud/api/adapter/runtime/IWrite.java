package com.valmeto.cloud.api.adapter.runtime;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.WriteException;
import com.valmeto.cloud.api.adapter.runtime.utils.IInputDataBuffer;
import com.valmeto.cloud.api.adapter.runtime.utils.OperationResult;

import java.util.List;

/**
 *  This specifies the interface for performing writes against the endpoint.
 * <p/>
 * See also IWrite2.
 */
@Deprecated
public interface IWrite extends IDataOperation {

	/**
	 * Sets the fields which are to be written in the endpoint.
	 * @param fields A list of Fields.
	 */
	public void setFieldList(List<Field> fields);
	
	/**
	 * Performs an insert operation on the endpoint with the data field list passed as input.
	 * @param inputBuffer inputBuffer
	 * @return Results of the operation
	 * @throws ConnectionFailedException when the operation fails due to Connection issues.
	 * @throws com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException when the
	 *         validation of record fails due to failure from the plug-in reflection operations
	 * @throws WriteException when the writing of the data to the plugin fails.
	 * @throws DataConversionException when the method fails to convert the data from plugin
	 *         compatible format and java compatible format.
	 * @throws FatalRuntimeException when the method fails due to an exception that is
	 *         not caught by the application using this interface.
	 */
	public List<OperationResult> insert(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException,
			DataConversionException,
			FatalRuntimeException;

	/**
	 * Updates the endpoint with the data received in the input buffer.
	 * @param inputBuffer inputBuffer
	 * @return Results of the operation
	 * @throws ConnectionFailedException when the operation fails due to Connection issues.
	 * @throws com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException when the
	 *         validation of record fails due to failure from the plug-in reflection operations
	 * @throws WriteException when the writing of the data to the plugin fails.
	 * @throws DataConversionException when the method fails to convert the data from plugin
	 *         compatible format and java compatible format.
	 * @throws FatalRuntimeException when the method fails due to an exception that is
	 *         not caught by the application using this interface.
	 */
	public List<OperationResult> update(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, 
			WriteException,
			DataConversionException,
			FatalRuntimeException;
	
	/**
	 * Deletes data from the endpoint.
	 * @param inputBuffer inputBuffer
	 * @return Results of the operation
	 * @throws ConnectionFailedException when the operation fails due to Connection issues.
	 * @throws com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException when the
	 *         validation of record fails due to failure from the plug-in reflection operations
	 * @throws WriteException when the writing of the data from the plugin fails.
	 * @throws DataConversionException when the method fails to convert the data from plugin
	 *         compatible format and java compatible format.
	 * @throws FatalRuntimeException when the method fails due to an exception that is
	 *         not caught by the application using this interface.
	 */
	public List<OperationResult> delete(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, 
			WriteException,
			DataConversionException,
			FatalRuntimeException;
	
	/**
	 * Performs an upsert on the endpoint.
	 * @param inputBuffer The input buffer comprising of the data to be upserted.
	 * @return Results of the operation
	 * @throws ConnectionFailedException when the operation fails due to Connection issues.
	 * @throws com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException when the
	 *         validation of record fails due to failure from the plug-in reflection operations
	 * @throws WriteException when the writing of the data from the plugin fails.
	 * @throws DataConversionException when the method fails to convert the data from plugin
	 *         compatible format and java compatible format.
	 * @throws FatalRuntimeException when the method fails due to an exception that is
	 *         not caught by the application using this interface.
	 */
	public List<OperationResult> upsert(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, 
			WriteException,
			DataConversionException,
			FatalRuntimeException;
}
