/*
 * Writer contract whose insert, update, delete and upsert return void, unlike those in IWrite. The
 * interface's other outlets are the two IOutputDataBuffer setters and the SessionStats lists
 * returned by getCumulativeOperationStats and deinit.
 */
package com.valmeto.cloud.api.adapter.runtime;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.WriteException;
import com.valmeto.cloud.api.adapter.runtime.utils.IInputDataBuffer;
import com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer;

import java.util.List;

public interface IWrite2 extends IDataOperation {

	/**
	 * Input, output and error-output field lists are set separately here, whereas IWrite takes a
	 * single list through setFieldList.
	 */
	public void setInputFieldList(List<Field> inputList);

	public void setOutputFieldList(List<Field> outputList);

	public void setErrorOutputFieldList(List<Field> errorOutputList);

	/**
	 * Both buffer setters take IOutputDataBuffer, the same type that IRead.read fills.
	 */
	public void setOutputGroupBuffer(IOutputDataBuffer successGroupBuffer);

	public void setErrorGroupBuffer(IOutputDataBuffer errorGroupBuffer);

	/**
	 * Each write method declares the same five checked exceptions as its counterpart in IWrite.
	 */
	public void insert(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException,
			DataConversionException,
			FatalRuntimeException;

    public void update(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
            com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
            WriteException,
            DataConversionException,
            FatalRuntimeException;

    public void delete(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, 
			WriteException,
			DataConversionException,
			FatalRuntimeException;

	public void upsert(IInputDataBuffer inputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, 
			WriteException,
			DataConversionException,
			FatalRuntimeException;

	/**
	 * SessionStats keeps running totals that grow through its increment methods, and
	 * getCumulativeRowsProcessed and getCumulativeSuccessRows read them.
	 */
	public List<SessionStats> getCumulativeOperationStats();

	// completes end-of-operation processing and returns the final statistics
	public List<SessionStats> deinit() throws ConnectionFailedException,
            com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
            WriteException,
            DataConversionException,
            FatalRuntimeException;
}
