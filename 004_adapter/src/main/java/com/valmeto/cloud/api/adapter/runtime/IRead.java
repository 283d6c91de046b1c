package com.valmeto.cloud.api.adapter.runtime;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.metadata.AdvancedFilterInfo;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.FilterInfo;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.ReadException;
import com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer;

import java.util.List;

/**
 * <p/>
 * The IRead provides support for reading from an endpoint (eg database table, 
 * flat file, web service etc.). The read request read data from an endpoint. IRead receives 
 * the field list, configuration information and filter options.
 */
public interface IRead extends IDataOperation {

	/**
	 * Sets pre-fetched related records that the plugin may help retrieve the data of
	 * @param relatedRecords List of related records.
	 */
	public void setRelatedRecords(List<RecordInfo> relatedRecords);

	/**
	 * Reads the data from the endpoint and fills the data into the given buffer.
	 *
	 * @param outputBuffer OutputDataBuffer
	 * @return boolean true if there is more data, false if end of read is reached.
	 * @throws ConnectionFailedException when the operation fails due to Connection issues.
	 * @throws com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException when the
	 *         validation of record fails due to failure from the plug-in reflection operations
	 * @throws ReadException when the reading of the data fails from the plugin.
	 * @throws DataConversionException when the method fails to convert the data from plugin
	 *         compatible format and java compatible format.
	 * @throws FatalRuntimeException when the method fails due to an exception that is
	 *         not caught by the application using this interface.
	 */
	public boolean read(IOutputDataBuffer outputBuffer) throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException,
			ReadException,
			DataConversionException,
			FatalRuntimeException;

	/**
	 * Sets the list of fields on the primary object which need be read.
	 * @param fields list of Fields
	 */
	public void setFieldList(List<Field> fields);


	/**
	 * Sets the list of filters, from the where clause, on top of which the read will be performed.
	 * @param colFilters A list of filters.
	 */
	public void setFilters(List<FilterInfo> colFilters);

	/**
	 * Sets the advanced filters on top of which the read will be performed.
	 * @param advFilter advanced Filters
	 */
	public void setAdvancedFilters(AdvancedFilterInfo advFilter);
}
