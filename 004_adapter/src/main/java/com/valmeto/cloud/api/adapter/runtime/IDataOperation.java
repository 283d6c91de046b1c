package com.valmeto.cloud.api.adapter.runtime;

import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.PluginVersion;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;

import java.util.List;
import java.util.Map;

/**
 * <p/>
 * IDataOperation specifies the common interface that both reader and writers will need. 
 * An object of class that implements IDataOperation will be fetched by the plugin 
 * in methods explained in the Plugin interface. IDataOperations object is used to 
 * define parameters that will be required by the reader and writer while performing 
 * their operations.
 */
public interface IDataOperation {

	/**
	 * Initialize the IDataOperation instance, and checks if the operation parameters are valid.
	 * @throws InitializationException when the method fails to perform required validations and initialize
	 *         the instance of IDataOperation to move ahead.
	 */
	public void initializeAndValidate() throws InitializationException;

	/**
	 * Sets the plugin version of which the metadata was fetched.
	 * @param version plugin version
	 */
	public void setMetadataVersion(PluginVersion version);

	/**
	 * Sets any specific record metadata required to perform the operation.
	 * @param recordInfo Information about the object for which the operation is desired
	 * @param attributes A map of attributes retrieved while fetching metadata.
	 */
	public void setRecordAttributes(RecordInfo recordInfo, Map<String, String> attributes);

	/**
	 * Defined additional run time attribute(s) to perform the data operations.
	 * @param customAttributes A map of run time attributes.
	 */
	public void setOperationAttributes(Map<String, String> customAttributes);

	/**
	 * Specifies the primary object on which the operation is to be performed
	 * @param primaryRecord object on which the operation is to be performed
	 */
	public void setPrimaryRecord(RecordInfo primaryRecord);

	/**
	 * Sets the list of objects that the Reader or Writer should understand (in their plugin-specific way).
	 * @param relatedRecords A list of only related records participating in the current operation.
	 */
	public void setChildRecords(List<RecordInfo> relatedRecords);

}
