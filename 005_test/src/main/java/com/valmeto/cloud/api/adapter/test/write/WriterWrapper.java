package com.valmeto.cloud.api.adapter.test.write;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.PluginVersion;
import com.valmeto.cloud.api.adapter.runtime.IDataOperation;
import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.runtime.IWrite2;
import com.valmeto.cloud.api.adapter.runtime.SessionStats;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.runtime.exception.WriteException;
import com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer;
import com.valmeto.cloud.api.adapter.runtime.utils.OperationResult;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Class WriterWrapper.
 * 
 * @param <T>
 *            the generic type
 */
public class WriterWrapper<T extends IDataOperation> {

	/**
	 * The writer.
	 */
	private T writer;

	/**
	 * Instantiates a new writer wrapper.
	 * 
	 * @param writer
	 *            the writer
	 */
	public WriterWrapper(T writer) {
		// The wrapped writer must implement IWrite or IWrite2. Each dispatching method checks
		// IWrite first and casts anything else to IWrite2. A writer implementing both is therefore
		// handled as IWrite, and one implementing neither fails with ClassCastException on its
		// first dispatching call.
		this.writer = writer;
	}

	/**
	 * Gets the writer.
	 * 
	 * @return the writer
	 */
	public T getWriter() {
		return writer;
	}

	/**
	 * Sets the metadata version.
	 * 
	 * @param metadataVersion
	 *            the new metadata version
	 */
	public void setMetadataVersion(PluginVersion metadataVersion) {
		writer.setMetadataVersion(metadataVersion);
	}

	/**
	 * Sets the record attributes.
	 * 
	 * @param recordInfo
	 *            the record info
	 * @param recordAttributes
	 *            the record attributes
	 */
	public void setRecordAttributes(
			RecordInfo recordInfo,
			Map<String, String> recordAttributes) {
		writer.setRecordAttributes(recordInfo, recordAttributes);
	}

	/**
	 * Sets the primary record.
	 * 
	 * @param primaryRecord
	 *            the new primary record
	 */
	public void setPrimaryRecord(RecordInfo primaryRecord) {
		writer.setPrimaryRecord(primaryRecord);
	}

	/**
	 * Sets the child records.
	 * 
	 * @param childRecords
	 *            the new child records
	 */
	public void setChildRecords(List<RecordInfo> childRecords) {
		writer.setChildRecords(childRecords);
	}

	/**
	 * Sets the operation attributes.
	 * 
	 * @param operationAttributes
	 *            the operation attributes
	 */
	public void setOperationAttributes(Map<String, String> operationAttributes) {
		writer.setOperationAttributes(operationAttributes);
	}

	/**
	 * Initialize and validate.
	 * 
	 * @throws InitializationException
	 *             the initialization exception
	 */
	public void initializeAndValidate() throws InitializationException {
		writer.initializeAndValidate();
	}

	/**
	 * Insert.
	 * 
	 * @param dataBuffer
	 *            the data buffer
	 * @return the list
	 * @throws ConnectionFailedException
	 *             the connection failed exception
	 * @throws ReflectiveOperationException
	 *             the reflective operation exception
	 * @throws WriteException
	 *             the write exception
	 * @throws DataConversionException
	 *             the data conversion exception
	 * @throws FatalRuntimeException
	 *             the fatal runtime exception
	 */
	public List<OperationResult> insert(InputDataBufferImpl dataBuffer)
			throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException, DataConversionException, FatalRuntimeException {
		// Only an IWrite writer returns per-row results here. The IWrite2 branch always returns
		// null, so callers must handle a null list; delete, update and upsert follow the same
		// rule.
		if (writer instanceof IWrite) {
			return ((IWrite) writer).insert(dataBuffer);
		} else {
			((IWrite2) writer).insert(dataBuffer);
			return null;
		}
	}

	/**
	 * Delete.
	 * 
	 * @param dataBuffer
	 *            the data buffer
	 * @return the list
	 * @throws ConnectionFailedException
	 *             the connection failed exception
	 * @throws ReflectiveOperationException
	 *             the reflective operation exception
	 * @throws WriteException
	 *             the write exception
	 * @throws DataConversionException
	 *             the data conversion exception
	 * @throws FatalRuntimeException
	 *             the fatal runtime exception
	 */
	public List<OperationResult> delete(InputDataBufferImpl dataBuffer)
			throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException, DataConversionException, FatalRuntimeException {
		// Returns null for an IWrite2 writer, as insert does.
		if (writer instanceof IWrite) {
			return ((IWrite) writer).delete(dataBuffer);
		} else {
			((IWrite2) writer).delete(dataBuffer);
			return null;
		}
	}

	/**
	 * Update.
	 * 
	 * @param dataBuffer
	 *            the data buffer
	 * @return the list
	 * @throws ConnectionFailedException
	 *             the connection failed exception
	 * @throws ReflectiveOperationException
	 *             the reflective operation exception
	 * @throws WriteException
	 *             the write exception
	 * @throws DataConversionException
	 *             the data conversion exception
	 * @throws FatalRuntimeException
	 *             the fatal runtime exception
	 */
	public List<OperationResult> update(InputDataBufferImpl dataBuffer)
			throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException, DataConversionException, FatalRuntimeException {
		// Returns null for an IWrite2 writer, as insert does.
		if (writer instanceof IWrite) {
			return ((IWrite) writer).update(dataBuffer);
		} else {
			((IWrite2) writer).update(dataBuffer);
			return null;
		}
	}

	/**
	 * Upsert.
	 * 
	 * @param dataBuffer
	 *            the data buffer
	 * @return the list
	 * @throws ConnectionFailedException
	 *             the connection failed exception
	 * @throws ReflectiveOperationException
	 *             the reflective operation exception
	 * @throws WriteException
	 *             the write exception
	 * @throws DataConversionException
	 *             the data conversion exception
	 * @throws FatalRuntimeException
	 *             the fatal runtime exception
	 */
	public List<OperationResult> upsert(InputDataBufferImpl dataBuffer)
			throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException, DataConversionException, FatalRuntimeException {
		// Returns null for an IWrite2 writer, as insert does.
		if (writer instanceof IWrite) {
			return ((IWrite) writer).upsert(dataBuffer);
		} else {
			((IWrite2) writer).upsert(dataBuffer);
			return null;
		}
	}

	/**
	 * Sets the input fields.
	 * 
	 * @param fieldList
	 *            the new input fields
	 */
	public void setInputFields(List<Field> fieldList) {
		// The two interfaces name this setter differently: setFieldList on IWrite,
		// setInputFieldList on IWrite2.
		if (writer instanceof IWrite) {
			((IWrite) writer).setFieldList(fieldList);
		} else {
			((IWrite2) writer).setInputFieldList(fieldList);
		}
	}

	/**
	 * Sets the output fields.
	 * 
	 * @param fieldList
	 *            the new output fields
	 */
	public void setOutputFields(List<Field> fieldList) {
		// Output fields, error output fields and both output buffers exist only on IWrite2. These
		// setters therefore throw UnsupportedOperationException for an IWrite writer rather than
		// silently ignoring the call.
		if (writer instanceof IWrite) {
			throw new UnsupportedOperationException(
					"IWrite does not support the API : setOutputFields");
		} else {
			((IWrite2) writer).setOutputFieldList(fieldList);
		}
	}

	/**
	 * Sets the error output fields.
	 * 
	 * @param fieldList
	 *            the new error output fields
	 */
	public void setErrorOutputFields(List<Field> fieldList) {
		if (writer instanceof IWrite) {
			throw new UnsupportedOperationException(
					"IWrite does not support the API : setErrorOutputFields");
		} else {
			((IWrite2) writer).setErrorOutputFieldList(fieldList);
		}
	}

	/**
	 * Sets the error output buffer.
	 * 
	 * @param dataBuffer
	 *            the new error output buffer
	 */
	public void setErrorOutputBuffer(IOutputDataBuffer dataBuffer) {
		if (writer instanceof IWrite) {
			throw new UnsupportedOperationException(
					"IWrite does not support the API : setErrorOutputBuffer");
		} else {
			((IWrite2) writer).setErrorGroupBuffer(dataBuffer);
		}
	}

	/**
	 * Sets the output buffer.
	 * 
	 * @param dataBuffer
	 *            the new output buffer
	 */
	public void setOutputBuffer(IOutputDataBuffer dataBuffer) {
		if (writer instanceof IWrite) {
			throw new UnsupportedOperationException(
					"IWrite does not support the API : setOutputBuffer");
		} else {
			((IWrite2) writer).setOutputGroupBuffer(dataBuffer);
		}
	}

	/**
	 * Deinit.
	 * 
	 * @param logger
	 *            the logger
	 * @return the list
	 * @throws IllegalArgumentException
	 *             the illegal argument exception
	 * @throws IllegalAccessException
	 *             the illegal access exception
	 * @throws InvocationTargetException
	 *             the invocation target exception
	 * @throws ConnectionFailedException
	 *             the connection failed exception
	 * @throws ReflectiveOperationException
	 *             the reflective operation exception
	 * @throws WriteException
	 *             the write exception
	 * @throws DataConversionException
	 *             the data conversion exception
	 * @throws FatalRuntimeException
	 *             the fatal runtime exception
	 */
	public List<SessionStats> deinit(Logger logger)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			WriteException, DataConversionException, FatalRuntimeException {
		// An IWrite writer's deinit is located by reflection, while IWrite2 declares deinit
		// directly and returns its statistics as they are.
		if (writer instanceof IWrite) {
			// A null here means no deinit method was found, and the wrapper returns null without
			// invoking anything.
			Method deinit = Utils.findDeinitMethod(writer);
			if (deinit != null) {
				// Dispatch uses the exact declared return type. A method declared to return
				// ArrayList, or a subclass of SessionStats, matches neither this branch nor the
				// List one.
				if (deinit.getReturnType() == SessionStats.class) {
					// A null result from deinit gives an empty list, not null.
					List<SessionStats> sessionStatsList = new ArrayList<SessionStats>();
					// The method is invoked with no arguments. An exception thrown inside it
					// arrives wrapped in InvocationTargetException.
					Object obj = deinit.invoke(writer);
					if (obj != null && obj instanceof SessionStats)
						sessionStatsList.add((SessionStats) obj);
					return sessionStatsList;
				} else if (deinit.getReturnType() == List.class) {
					// Elements are copied without a type check. A list holding objects other than
					// SessionStats only fails when a caller reads an element as SessionStats.
					List<SessionStats> sessionStatsList = new ArrayList<SessionStats>();
					Object obj = deinit.invoke(writer);
					if (obj != null && obj instanceof List)
						sessionStatsList.addAll((List) obj);
					return sessionStatsList;
				} else if (deinit.getReturnType() == void.class) {
					// A void deinit still runs, but it yields no statistics, so null is returned.
					deinit.invoke(writer);
					return null;
				} else {
					logger.info("WRITER- deinitialization method defined in the writer implementation invoked");
				}
			}
			return null;
		} else {
			return ((IWrite2) writer).deinit();
		}
	}
}
